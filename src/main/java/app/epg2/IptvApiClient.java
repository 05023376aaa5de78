/*
 * Fetches category, live channel, series and VOD lists from a player_api.php JSON endpoint, and
 * answers most receiver operations inherited from DreamEpgConnection with fixed stub results. Each
 * list method builds a URL from the base address, the URL-encoded credentials and an action name.
 * It passes that URL and a TypedJsonParser in a given mode to callUrlAndGetObjects. That method
 * opens the request through openConnection3, parses the body leniently and returns the parsed
 * list, or null on any failure with the message kept in lastError2. A single shared instance lives
 * in DreamEpgConnection.instance and is handed out by getInstance.
 */
package app.epg2;

import android.content.Context;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.database.DatabaseHelper;
import app.json.parser.TypedJsonParser;
import app.model.LiveChannel;
import app.model2.Category2;
import app.model2.EpgEvent2;
import app.model2.LocationList;
import app.model2.Network;
import app.model2.Service2;


public final class IptvApiClient extends DreamEpgConnection {
    /**
     * Armed by openConnection3 just before it installs a CredentialAuthenticator, and cleared by
     * that authenticator the first time it answers, so a challenge gets credentials at most once
     * per arming.
     */
    public boolean credentialsPending;
    /**
     * Holds "exception class + message" from the most recent failed callUrlAndGetObjects, or null
     * after a call that got past the reset; getLastError returns it.
     */
    public String lastError2;

    /**
     * Returns the shared instance, creating it when none exists or when the shared slot holds a
     * different DreamEpgConnection subclass; returns null if anything throws.
     */
    public static IptvApiClient getInstance(Context context) {
        try {
            AppController.getInstanceWithContext(context);
            // When neither premium mode nor the IPTV backend flag is set, this only logs an error
            // and still goes on to return an instance.
            if (!AppController.isPremiumMode()) {
                AppController.getInstanceWithContext(context);
                if (!AppController.isIptvBackend) {
                    AppController.logError("!!! ERROR !!! no IPTV app");
                }
            }
            if (DreamEpgConnection.instance == null || !(DreamEpgConnection.instance instanceof IptvApiClient)) {
                DreamEpgConnection.instance = new IptvApiClient();
            }
            return (IptvApiClient) DreamEpgConnection.instance;
        } catch (Exception e) {
            AppController.logException("Exception in getInstance", e);
            return null;
        }
    }

    /**
     * All category lookups share this path; categoryType becomes the action parameter verbatim.
     * Returns null both when the parser yields no list and when building the URL or calling
     * throws, for example on a null base URL or credentials.
     */
    public final List getCategories(String liveStreamUrl, String username, String password, String categoryType) {
        List list = null;
        try {
            AppController.log("Getting categories for " + categoryType, false, false, false);
            // A trailing slash is added only when missing, so a base ending in "/" and one without
            // both lead to exactly one "/" before player_api.php. Parser mode 5 is used for
            // categories.
            list = callUrlAndGetObjects((!liveStreamUrl.endsWith("/") ? liveStreamUrl + "/" : liveStreamUrl) + "player_api.php?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=" + categoryType, new TypedJsonParser(5), username, password);
            if (list != null) {
                AppController.log("Categories found: " + list.size(), false, false, false);
            } else {
                AppController.logError("No categories found");
            }
            return list;
        } catch (Exception e) {
            AppController.logException("Exception getting categories for type " + categoryType, e);
            return null;
        }
    }

    @Override
    public final List getBouquets(Context context, boolean yeah) {
        return null;
    }

    public final List getLiveCategories(String liveStreamUrl, String username, String password) {
        return getCategories(liveStreamUrl, username, password, "get_live_categories");
    }

    public final List getSeriesCategories(String liveStreamUrl, String username, String password) {
        return getCategories(liveStreamUrl, username, password, "get_series_categories");
    }

    @Override
    public final Category2 getDeviceAbout() {
        return null;
    }

    public final List getVodCategories(String liveStreamUrl, String username, String password) {
        return getCategories(liveStreamUrl, username, password, "get_vod_categories");
    }

    /**
     * Same request pattern as getCategories with action get_live_streams and parser mode 6;
     * bouquetRef is appended as category_id exactly as given, without encoding.
     */
    public final List getChannels(String liveStreamUrl, String username, String password, String bouquetRef, Integer currentEventNumberInBouquet) {
        List list = null;
        try {
            AppController.log("Getting channels for " + bouquetRef, false, false, false);
            list = callUrlAndGetObjects((!liveStreamUrl.endsWith("/") ? liveStreamUrl + "/" : liveStreamUrl) + "player_api.php?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_live_streams&category_id=" + bouquetRef, new TypedJsonParser(6), username, password);
            if (list != null) {
                AppController.log("Channels found: " + list.size(), false, false, false);
                // Every returned channel gets the same num value, overwriting whatever the parser
                // set; a null currentEventNumberInBouquet is stored as null.
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ((LiveChannel) iterator.next()).num = currentEventNumberInBouquet;
                }
            } else {
                AppController.logError("No Channels found");
            }
            return list;
        } catch (Exception e) {
            AppController.logException("Exception getting Channels for category " + bouquetRef, e);
            return null;
        }
    }

    @Override
    public final Network queryDeviceInfo(String urlserver, String username, String password, String ws_timeout, boolean https) {
        return null;
    }

    /**
     * Series lookup with action get_series and parser mode 7; the id is appended unencoded, and
     * null is returned on failure.
     */
    public final List getSeries(String liveStreamUrl, String username, String password, String seriesId_categoryId) {
        List list = null;
        try {
            AppController.log("Getting Series for " + seriesId_categoryId, false, false, false);
            list = callUrlAndGetObjects((!liveStreamUrl.endsWith("/") ? liveStreamUrl + "/" : liveStreamUrl) + "player_api.php?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_series&category_id=" + seriesId_categoryId, new TypedJsonParser(7), username, password);
            if (list != null) {
                AppController.log("Series found: " + list.size(), false, false, false);
            } else {
                AppController.logError("No Series found");
            }
            return list;
        } catch (Exception e) {
            AppController.logException("Exception getting Series for category " + seriesId_categoryId, e);
            return null;
        }
    }

    /**
     * VOD lookup with action get_vod_streams and parser mode 8, otherwise identical to getSeries.
     */
    public final List getVodStreams(String liveStreamUrl, String username, String password, String seriesId_categoryId) {
        List list = null;
        try {
            AppController.log("Getting VOD for " + seriesId_categoryId, false, false, false);
            list = callUrlAndGetObjects((!liveStreamUrl.endsWith("/") ? liveStreamUrl + "/" : liveStreamUrl) + "player_api.php?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=get_vod_streams&category_id=" + seriesId_categoryId, new TypedJsonParser(8), username, password);
            if (list != null) {
                AppController.log("VOD found: " + list.size(), false, false, false);
            } else {
                AppController.logError("No VOD found");
            }
            return list;
        } catch (Exception e) {
            AppController.logException("Exception getting VOD for category " + seriesId_categoryId, e);
            return null;
        }
    }

    /**
     * Unlike most stubs here this returns an empty mutable list rather than null, so callers can
     * iterate without a null check.
     */
    @Override
    public final List getEventList(Service2 service, boolean floowstoredoreneredEpg, boolean recoredorstreamurl) {
        return new ArrayList();
    }

    @Override
    public final String getLastError() {
        return this.lastError2;
    }

    /**
     * The argument is ignored; the inherited getLocations result is returned.
     */
    @Override
    public final LocationList getFtpLocations(String fhm) {
        return getLocations();
    }

    @Override
    public final List getMovies(String sidUserMovies, boolean addTimeinfo) {
        return null;
    }

    @Override
    public final int getPowerState(int navcurrentbquet) {
        return 0;
    }

    @Override
    public final String getStreamUrl(String sref, String stitle, String url, boolean addParams, boolean urlParamsEncoded) {
        return null;
    }

    @Override
    public final List getTimers(boolean addNotexistingTimers, boolean addTimerTitles) {
        return null;
    }

    @Override
    public final boolean addTimer(EpgEvent2 etimer, Context context, EpgEvent2 old, boolean rstoredir, boolean ficheInformations) {
        return false;
    }

    /**
     * Always reports standby for this backend.
     */
    @Override
    public final boolean isInStandby() {
        return true;
    }

    @Override
    public final boolean deleteMovie(String sref) {
        return false;
    }

    @Override
    public final void deleteTimer(EpgEvent2 etimer) {
    }

    @Override
    public final void downloadPicons(HashMap piconmap, Context context, int count, DatabaseHelper chdb) {
    }

    @Override
    public final Network getDeviceInfo() {
        return null;
    }

    @Override
    public final void updatePiconsFromReceiver(HashMap piconmap, Context context, int count, DatabaseHelper chdb) {
    }

    /**
     * Returns an empty list, not null, like getEventList.
     */
    @Override
    public final List getAutoTimers() {
        return new ArrayList();
    }

    @Override
    public final boolean zap(Service2 creference) {
        return false;
    }

    /**
     * Opens, reads and closes one request and returns the list built by the given parser. It
     * returns null on any exception, including an HTTP error status, because getInputStream then
     * throws. The finally block always tries to close, disconnect and log the duration, even on
     * failure.
     */
    public final List callUrlAndGetObjects(String url, TypedJsonParser listener, String username, String password) {
        // Reset first so a stale error from an earlier call is not reported for this one.
        this.lastError2 = null;
        long time = android.support.v4.media.g_2.c();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = openConnection3(username, password, url);
            // Forces the request to be sent and the status read before anything is logged or
            // streamed.
            httpURLConnection.getResponseCode();
            // Username then password are replaced with *** in the logged URL; the URL carries
            // URL-encoded forms, so masking applies where those match the raw strings.
            AppController.log("Calling URL: " + url.replace(username, "***").replace(password, "***"), false, false, false);
            InputStream bufferedInputStream = null;
            List list;
            try {
                bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_8);
                JsonReader jsonReader = new JsonReader(inputStreamReader);
                // Lenient mode lets the reader accept JSON that strict parsing would reject, such
                // as unquoted names or top-level non-object values.
                jsonReader.setLenient(true);
                try {
                    list = listener.parse(jsonReader);
                } finally {
                    // Closing the reader also closes the buffered stream beneath it; the second
                    // close at the outer finally is then redundant and its exceptions are
                    // swallowed.
                    inputStreamReader.close();
                    jsonReader.close();
                }
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception e2) {
                    }
                }
            }
            return list;
        } catch (Exception e) {
            // Recorded before logging so getLastError reflects this failure even if logging
            // throws.
            this.lastError2 = e.getClass() + " " + e.getMessage();
            String replaceUrl = url.replace(username, "***").replace(password, "***");
            AppController.logException("Error while handling answer " + e.getClass() + " " + e.getMessage() + " URL: " + replaceUrl, e);
            return null;
        } finally {
            if (httpURLConnection != null) {
                try {
                    // getInputStream is called again here; on an error response it throws, which
                    // is caught and logged so disconnect still runs.
                    if (httpURLConnection.getInputStream() != null) {
                        httpURLConnection.getInputStream().close();
                    }
                } catch (Exception e6) {
                    AppController.logException("Error", e6);
                }
                httpURLConnection.disconnect();
            }
            // Integer division truncates to whole units, for example a difference of 2500 gives 2.
            long ellapsed = (new Date().getTime() - time) / 1000;
            String replaceUrl2 = url.replace(username, "***");
            AppController.log("callURLAndGetObjectsInternal finished: " + replaceUrl2.replace(password, "***") + " [Duration: " + ellapsed + "]", false, false, false);
        }
    }

    /**
     * Builds the connection without connecting, with both a preemptive Basic header and a default
     * Authenticator carrying the same credentials.
     */
    public final HttpURLConnection openConnection3(String username, String password, String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection localHttpURLConnection = (HttpURLConnection) url.openConnection();
        // A 5000 ms connect timeout fails fast on unreachable hosts, while the 90000 ms read
        // timeout leaves room for large list responses.
        localHttpURLConnection.setConnectTimeout(5000);
        localHttpURLConnection.setReadTimeout(90000);
        // getBytes uses the platform default charset, so non-ASCII credentials are encoded with
        // whatever that charset is.
        byte[] bh = (username + ":" + password).getBytes();
        // NO_WRAP keeps the Base64 text on one line, since a line break would corrupt the header
        // value.
        String encodedString = new String(android.util.Base64.encode(bh, android.util.Base64.NO_WRAP));
        // Must be set before the authenticator is installed, or its first callback would return
        // null.
        this.credentialsPending = true;
        // setDefault is global, so this replaces the authenticator for every HttpURLConnection in
        // the process until the next call.
        Authenticator.setDefault(new CredentialAuthenticator(this, username, password, 1));
        String fullBase64Str = "Basic " + encodedString;
        // Sending the header up front lets the first request authenticate without waiting for a
        // 401 challenge.
        localHttpURLConnection.setRequestProperty("Authorization", fullBase64Str);
        return localHttpURLConnection;
    }
}
