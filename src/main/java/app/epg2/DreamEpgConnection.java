package app.epg2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.JsonReader;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import de.zenrotec.dvbc.tv.player.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.auth.DigestAuthenticator;
import app.auth.DigestCredentials;
import app.database.DatabaseHelper;
import app.json.parser.TypedJsonParser;
import app.json.parser.BaseJsonParser;
import app.json.parser.MovieListParser;
import app.json.parser.TimerJsonHandler;
import app.logging.Logger2;
import app.model2.Bouquet;
import app.model2.Category2;
import app.model2.Network;
import app.model2.EpgEvent2;
import app.model2.LocationList;
import app.model2.Route;
import app.model2.Label;
import app.model2.ResponseParser;
import app.model2.Service2;
import app.model2.Tag;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import app.enigma2.xml.AboutXmlHandler;
import app.enigma2.xml.BouquetXmlHandler;
import app.enigma2.xml.TimerXmlHandler;
import app.enigma2.xml.ServiceXmlHandler;
import app.enigma2.xml.DeviceInfoHandler;
import app.enigma2.xml.EventListHandler;
import app.enigma2.xml.TypedHandler;
import app.enigma2.xml.MovieHandler;
import app.enigma2.xml.SessionInfo;
import app.enigma2.xml.ResultState;
import app.enigma2.xml.BaseXmlHandler;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class DreamEpgConnection {
    public static DreamEpgConnection instance;
    public static String currentPiconDir = "";
    public static int piconCount;
    // URL-encoded "user:password@" part, masked in log output
    public static String credentialsPrefix;
    public Resources resources;
    public boolean basicAuthUsed;
    public Network deviceInfo;
    public String lastError = "Unknown";
    public String connectionError = "Unknown";
    public StringBuilder sshOutput = new StringBuilder();
    public SAXParser saxParser = null;

    public DreamEpgConnection() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // Do not resolve external entities in device responses
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e1) {}
        try {
            saxParser = factory.newSAXParser();
        } catch (ParserConfigurationException | SAXException e1) {}
    }

    public static ArrayList getDirsRecursive(String dir, FTPClient ftp) {
        ArrayList list = new ArrayList<>();
        if (!dir.endsWith("/") && !dir.endsWith("\\")) {
            dir = dir.concat("/");
        }
        list.add(dir);
        try {
            for (FTPFile file : ftp.listFiles(dir)) {
                if (file.getType() == 1 && !file.getName().equalsIgnoreCase(".") && !file.getName().equalsIgnoreCase("..")) {
                    list.addAll(getDirsRecursive(dir + file.getName(), ftp));
                }
            }
        } catch (Exception e1) {
            AppController.logError("Exception in getDirsRecursive " + dir, e1);
        }
        return list;
    }

    public static String getLocalIpAddress() {
        ArrayList list = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        list.add(address);
                    }
                }
            }
            if (list.size() == 1) {
                return ((InetAddress) list.get(0)).getHostAddress();
            }
            if (list.size() > 0) {
                for (InetAddress address : (ArrayList<InetAddress>) list) {
                    if (!address.getHostAddress().equals("192.168.1.49")
                            && !address.getHostAddress().equals("192.168.49.1")) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e1) {}
        return null;
    }

    public static String getIptvUrl(String ref, String name) {
        if (ref != null) {
            try {
                if (ref.startsWith("4097")) {
                    ref = URLDecoder.decode(ref.substring(23), "UTF-8");
                } else {
                    ref = URLDecoder.decode(ref, "UTF-8");
                }
                if (ref.contains(":http")) {
                    ref = ref.substring(ref.indexOf(":http") + 1);
                } else if (ref.contains(":rts")) {
                    ref = ref.substring(ref.indexOf(":rts") + 1);
                }
                if (ref.contains(".ts:")) {
                    ref = ref.substring(0, ref.lastIndexOf(".ts:") + 3);
                }
                if (name != null && ref.endsWith(":".concat(name))) {
                    ref = ref.substring(0, ref.lastIndexOf(":".concat(name)));
                }
            } catch (Exception e1) {
                Logger2.logException(e1, new StringBuilder("getIPTVURL Error"), false, false, false);
            }
        }
        return ref;
    }

    public static DreamEpgConnection getInstance() {
        if (instance == null) {
            instance = new DreamEpgConnection();
        }
        return instance;
    }

    public static String getPiconFileName(String ref, boolean secondType, boolean trimName) {
        String[] parts = ref.split(":");
        StringBuilder builder = new StringBuilder();
        if (parts != null && parts.length > 2) {
            int i = 0;
            for (String part : parts) {
                // The third field is replaced by the service type
                if (i == 2) {
                    if (secondType) {
                        builder.append("2");
                    } else {
                        builder.append("1");
                    }
                } else {
                    builder.append(part);
                }
                if (i < parts.length - 1) {
                    builder.append(":");
                }
                i++;
            }
        }
        String name = builder.toString();
        return (trimName && name.contains("::") ? name.substring(0, name.indexOf("::")) : name).replace(":", "_") + ".png";
    }

    public static Bitmap getSafeBitmap(InputStream stream, FTPClient ftp, String path, int width, boolean exact,
            int maxWidth) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            int outWidth = options.outWidth;
            // The stream is consumed by reading the bounds, so the file is fetched again
            if (outWidth > width) {
                options.inSampleSize = calculateInSampleSize(options, width, options.outHeight / (outWidth / width),
                        exact, maxWidth);
                options.inJustDecodeBounds = false;
                ftp.completePendingCommand();
                stream.close();
                stream = ftp.retrieveFileStream(path);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } else {
                options.inJustDecodeBounds = false;
                ftp.completePendingCommand();
                stream.close();
                stream = ftp.retrieveFileStream(path);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
            if (bitmap == null) {
                AppController.log("Error in getSafeBitmap, result was null, using fallback " + path, false, false, false);
                ftp.completePendingCommand();
                stream.close();
                stream = ftp.retrieveFileStream(path);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception e1) {
            AppController.logError("Error getSafeBitmap", e1);
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }

    // Replaces umlauts with their UTF-8 bytes read as single-byte characters
    public static String encodeUmlauts(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\u00e4", "\u00c3\u00a4").replace("\u00fc", "\u00c3\u00bc").replace("\u00f6", "\u00c3\u00b6")
                .replace("\u00df", "\u00c3\u0178").replace("\u00c4", "\u00c3\u201e").replace("\u00dc", "\u00c3\u0153")
                .replace("\u00d6", "\u00c3\u2013");
    }

    public static String getStreamContent(BufferedInputStream stream) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return builder.toString();
                }
                builder.append(line);
                builder.append('\n');
            }
        } catch (OutOfMemoryError e1) {
            AppController.log("Exception getStreamContent: Out of memory", false, false, false);
            return "";
        }
    }

    public static void addStreamExtras(Intent intent, String title, String serviceRef, String file, EpgEvent2 event,
            String url, boolean iptv, boolean premium) {
        if (intent != null) {
            if (title != null) {
                intent.putExtra("title", title);
            }
            if (url != null) {
                intent.putExtra("url", url);
            }
            if (serviceRef != null) {
                intent.putExtra("svcRef", serviceRef);
                AppController.log("Stream intent sRef ".concat(serviceRef), false, false, false);
            } else if (event != null && event.getServiceRef() != null) {
                intent.putExtra("svcRef", event.getServiceRef());
                AppController.log("Stream intent sRef2 " + event.getServiceRef(), false, false, false);
            }
            if (file != null) {
                intent.putExtra("file", file);
            }
            if (event != null && event.duration / 60 > 0) {
                intent.putExtra("duration", "" + event.duration / 60);
            }
            if (event != null && event.getStartMillis() > 0L) {
                intent.putExtra("start", "" + event.getStartMillis());
            }
            if (event != null && event.getEndMillis() > 0L) {
                intent.putExtra("end", "" + event.getEndMillis());
            }
            if (event != null && event.getServiceName() != null) {
                intent.putExtra("svcName", event.getServiceName());
            }
            if (event != null) {
                EpgEvent2 next = event.nextEvent;
                if (next != null) {
                    intent.putExtra("title_next", next.getTitle());
                }
            }
            if (event != null && event.progress > 0) {
                intent.putExtra("progress", "" + event.progress);
            }
            if (event != null && event.progressSeconds != null) {
                intent.putExtra("progress_seconds", "" + event.progressSeconds);
            }
            if (iptv) {
                intent.putExtra("iptv", "1");
            }
            if (premium && event != null) {
                intent.putExtra("premium", event.getPremium());
            }
            if (event != null) {
                String bouquetName = event.bouquetName;
                if (bouquetName != null) {
                    intent.putExtra("bq", bouquetName);
                    Logger2.log(new StringBuilder("Stream intent bouquet "), event.bouquetName, false, false, false);
                } else {
                    Bouquet bouquet = AppController.getInstance(null).getBouquetById(event.bouquetId);
                    if (bouquet != null) {
                        intent.putExtra("bq", bouquet.name);
                        Logger2.log(new StringBuilder("Stream intent 2 "), bouquet.name, false, false, false);
                    }
                }
            }
        }
    }

    public static String getAuthPrefix(Context context, boolean transcode, boolean movie) {
        String prefix = "";
        if (transcode && ProfilePreferences.getInstance().getBoolean2("transcoding_enabled", false)) {
            if (ProfilePreferences.getInstanceFor(context)
                    .getBoolean2("check_useauthentication_transcode",
                    ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_internal", false))
                    && !AppController.getInstance(context).isM3uMode()) {
                String user = ProfilePreferences.getInstanceFor(context)
                        .getString2("edittext_user_transcode",
                        ProfilePreferences.getInstanceFor(context).getString2("edittext_user_internal", "root"));
                String password = ProfilePreferences.getInstanceFor(context)
                        .getString2("edittext_password_transcode",
                        ProfilePreferences.getInstanceFor(context).getString2("edittext_password_internal", ""));
                prefix = urlEncode(user) + ":" + urlEncode(password) + "@";
                credentialsPrefix = prefix;
            }
        } else if (movie) {
            if ((ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_internal", false)
                    || ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_stream", false))
                    && !AppController.getInstance(context).isM3uMode()) {
                String user;
                String password;
                if (ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_stream", false)) {
                    user = ProfilePreferences.getInstanceFor(context).getString2("edittext_user_stream",
                            ProfilePreferences.getInstanceFor(context).getString2("edittext_user_internal", "root"));
                    password = ProfilePreferences.getInstanceFor(context).getString2("edittext_password_stream",
                            ProfilePreferences.getInstanceFor(context).getString2("edittext_password_internal", ""));
                } else {
                    user = ProfilePreferences.getInstanceFor(context).getString2("edittext_user_internal", "root");
                    password = ProfilePreferences.getInstanceFor(context).getString2("edittext_password_internal", "");
                }
                prefix = credentialsPrefix = urlEncode(user) + ":" + urlEncode(password) + "@";
            }
        } else if (ProfilePreferences.getInstanceFor(context)
                .getBoolean2("check_useauthentication_stream",
                ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_internal", false))
                && !AppController.getInstance(context).isM3uMode()) {
            String user = ProfilePreferences.getInstanceFor(context).getString2("edittext_user_stream",
                    ProfilePreferences.getInstanceFor(context).getString2("edittext_user_internal", "root"));
            String password = ProfilePreferences.getInstanceFor(context).getString2("edittext_password_stream",
                    ProfilePreferences.getInstanceFor(context).getString2("edittext_password_internal", ""));
            prefix = urlEncode(user) + ":" + urlEncode(password) + "@";
            credentialsPrefix = prefix;
        }
        return prefix;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean exact,
            int maxWidth) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int sampleSize = 1;
        // Known picon sizes map directly to a sample size
        if (reqWidth == 220) {
            if (outWidth <= 220) {
                return 1;
            }
            if (outWidth == 300) {
                return 1;
            }
            if (outWidth == 400) {
                return 1;
            }
            if (outWidth == 800) {
                return 2;
            }
        }
        if (reqWidth == 100) {
            if (outWidth <= 100) {
                return 1;
            }
            if (outWidth == 220) {
                return 2;
            }
            if (outWidth == 400) {
                return 4;
            }
            if (outWidth == 800) {
                return 8;
            }
        }
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            for (; halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth; sampleSize *= 2) {}
            if (exact && halfWidth / sampleSize != reqWidth) {
                sampleSize *= 2;
            }
        }
        return outWidth / sampleSize > maxWidth ? sampleSize * 2 : sampleSize;
    }

    public static boolean isIptvUrl(String ref) {
        return ref != null && (ref.startsWith("4097") || ref.startsWith("http") || ref.startsWith("rts")
                || ref.startsWith("rtm") || ref.startsWith("rtp") || ref.contains(":http") || ref.contains(":rts"));
    }

    public static String normalizeMac(String mac) {
        String[] parts = splitMac(mac);
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (int i1 = 0; i1 < 6; i1++) {
            buffer.append(parts[i1]);
        }
        String joined = buffer.toString();
        boolean mixedCase = !joined.toLowerCase().equals(joined) && !joined.toUpperCase().equals(joined);
        StringBuffer result = new StringBuffer();
        for (; i < 6; i++) {
            if (mixedCase) {
                result.append(parts[i].toLowerCase());
            } else {
                result.append(parts[i]);
            }
            if (i < 5) {
                result.append(':');
            }
        }
        return result.toString();
    }

    public static List downloadJSONAndGetObjects(String url, TypedJsonParser handler) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                JsonReader jsonReader = new JsonReader(reader);
                jsonReader.setLenient(true);
                try {
                    return handler.parse(jsonReader);
                } finally {
                    reader.close();
                    jsonReader.close();
                }
            }
            AppController.log("Unexpected response code: " + responseCode + " for " + url, false, false, false);
        } catch (Exception e1) {
            AppController.logError("Exception in downloadJSONAndGetObjects", e1);
        }
        return null;
    }

    public static boolean startStream(Intent intent, Activity activity, String title, String url, String serviceRef,
            String file, EpgEvent2 event, boolean transcode, String bouquetRef, String serviceName, boolean iptv) {
        Intent target = intent;
        try {
            String player = ProfilePreferences.getInstanceFor(activity).getString2("global_player", "Internal");
            boolean notInstalled = !AppController.getInstance(activity).isPackageInstalled(player);
            if (("Internal".equals(player) || "EXO".equals(player) || "SOFTWARE".equals(player) || notInstalled)
                    && !"Ask".equals(player) && !"System".equals(player)) {
                String duration;
                String start;
                String end;
                String nextTitle;
                if (event != null) {
                    duration = "" + event.duration / 60;
                    start = "" + event.getStartMillis();
                    end = "" + event.getEndMillis();
                    EpgEvent2 next = event.nextEvent;
                    if (next != null) {
                        nextTitle = next.getTitle();
                    } else {
                        nextTitle = "";
                    }
                } else {
                    duration = "";
                    start = "";
                    end = "";
                    nextTitle = "";
                }
                String bouquetName;
                if (event != null) {
                    bouquetName = event.bouquetName;
                    if (bouquetName == null) {
                        Bouquet bouquet = AppController.getInstance(activity).getBouquetById(event.bouquetId);
                        if (bouquet != null) {
                            bouquetName = bouquet.name;
                        } else {
                            bouquetName = "";
                        }
                    }
                } else if (bouquetRef != null) {
                    Bouquet bouquet = AppController.getInstance(activity).getBouquetByRef(bouquetRef, false);
                    if (bouquet != null) {
                        bouquetName = bouquet.name;
                    } else {
                        bouquetName = "";
                    }
                } else {
                    bouquetName = "";
                }
                String progress;
                String progressSeconds;
                if (event != null) {
                    progress = "" + event.progress;
                    progressSeconds = "" + event.progressSeconds;
                } else {
                    progress = "0";
                    progressSeconds = "0";
                }
                if (file != null && file.length() > 0) {
                    AppController.getInstance(activity)
                            .runDeferred(Arrays.asList(new String[]{title, url, "movie", file, serviceName, duration,
                            start, end, nextTitle, bouquetName, Boolean.valueOf(transcode).toString(), bouquetRef,
                            progress, progressSeconds}), "STREAM_PLAYER");
                } else if (serviceRef != null) {
                    AppController.getInstance(activity)
                            .runDeferred(Arrays.asList(new String[]{title, url, "svc", serviceRef, serviceName,
                            duration, start, end, nextTitle, bouquetName, Boolean.valueOf(transcode).toString(),
                            bouquetRef, progress, progressSeconds}), "STREAM_PLAYER");
                } else {
                    AppController.getInstance(activity)
                            .runDeferred(Arrays.asList(new String[]{title, url, "iptv", null, serviceName, duration,
                            start, end, nextTitle, bouquetName, Boolean.valueOf(transcode).toString(), bouquetRef,
                            progress, progressSeconds}), "STREAM_PLAYER");
                }
                return true;
            }
            addStreamExtras(intent, title, serviceRef, file, event, url, iptv,
                    !AppController.getInstance(activity).isLiteVersion());
            if (!"System".equals(player)) {
                if ("Ask".equals(player)) {
                    target = Intent.createChooser(intent, activity.getString(R.string.stream_with));
                } else if (player != null && player.length() > 0
                        && AppController.getInstance(activity).isPackageInstalled(player)) {
                    intent.setPackage(player);
                } else {
                    target = Intent.createChooser(intent, activity.getString(R.string.stream_with));
                }
            }
            addStreamExtras(target, title, serviceRef, file, event, url, iptv,
                    !AppController.getInstance(activity).isLiteVersion());
            if (activity != null && target != null) {
                activity.startActivity(target);
            }
            return true;
        } catch (Exception e1) {
            try {
                Intent chooser = Intent.createChooser(target, activity.getString(R.string.stream_with));
                addStreamExtras(chooser, title, serviceRef, file, event, url, iptv,
                        !AppController.getInstance(activity).isLiteVersion());
                activity.startActivity(chooser);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char charAt = s.charAt(i);
            if (charAt >= 'A' && charAt <= 'Z' || charAt >= 'a' && charAt <= 'z' || charAt >= '0' && charAt <= '9'
                    || charAt == '-' || charAt == '.' || charAt == '_' || charAt == '~' || charAt == ':') {
                builder.append(charAt);
            } else {
                for (byte b1 : ("" + charAt).getBytes(StandardCharsets.UTF_8)) {
                    builder.append('%');
                    String high = Integer.toHexString(b1 >> 4 & 0xf);
                    Locale locale = Locale.US;
                    builder.append(high.toUpperCase(locale));
                    builder.append(Integer.toHexString(b1 & 0xf).toUpperCase(locale));
                }
            }
        }
        return builder.toString();
    }

    public static String readAvailable(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        while (stream.available() > 0) {
            builder.append((char) stream.read());
        }
        return builder.toString();
    }

    public static boolean containsTag(List list, Tag tag) {
        for (Tag item : (List<Tag>) list) {
            if (item.name.equals(tag.name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    public static String[] splitMac(String mac) {
        String s1 = mac.replace(";", ":");
        StringBuilder builder = new StringBuilder();
        if (s1.matches("([a-zA-Z0-9]){12}")) {
            for (int i = 0; i < s1.length(); i++) {
                if (i > 1 && i % 2 == 0) {
                    builder.append(":");
                }
                builder.append(s1.charAt(i));
            }
        } else {
            builder = new StringBuilder(s1);
        }
        Matcher matcher = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})").matcher(builder.toString());
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid MAC address");
        }
        return matcher.group().split("(\\:|\\-)");
    }

    public static boolean sendWakeOnLan(String ip, String mac) {
        AppController.log("Sending wake on LAN to IP " + ip + " MAC " + mac, false, false, false);
        if (ip != null && ip.contains(".")) {
            ip = ip.substring(0, ip.lastIndexOf(".")) + ".255";
        }
        try {
            String normalized = normalizeMac(mac);
            String[] parts = splitMac(normalized);
            byte[] macBytes = new byte[6];
            for (int i = 0; i < 6; i++) {
                macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            // Magic packet: six 0xFF bytes followed by the MAC repeated 16 times
            byte[] packetBytes = new byte[102];
            for (int i = 0; i < 6; i++) {
                packetBytes[i] = -1;
            }
            for (int i = 6; i < 102; i += 6) {
                System.arraycopy(macBytes, 0, packetBytes, i, 6);
            }
            InetAddress byName = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(packetBytes, 102, byName, 9);
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();
            AppController.log("Sent WOL to IP " + ip + " MAC: " + normalized, false, false, false);
            return true;
        } catch (Exception e1) {
            Logger2.logException(e1, new StringBuilder("Exception sending WOL "), false, false, false);
            return false;
        }
    }

    public static String getBaseUrl() {
        boolean https = ProfilePreferences.getInstance().getBoolean2("check_https_internal", false);
        return buildBaseUrl(ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_port_internal", ""), https);
    }

    public static String buildBaseUrl(String host, String port, boolean https) {
        if (https) {
            if (host.toLowerCase().startsWith("http://")) {
                host = host.replace("http://", "https://");
            } else if (!host.toLowerCase().startsWith("https://")) {
                host = "https://".concat(host);
            }
        } else if (!host.toLowerCase().startsWith("http://")) {
            host = "http://".concat(host);
        }
        return https ? android.support.v4.media.g_2.D(host, ":", port.length() == 0 ? "443" : port)
                : android.support.v4.media.g_2.D(host, ":", port);
    }

    public final String getBouquetEditorPath() {
        if (isOpenWebif()) {
            return "/bouqueteditor/api/";
        }
        return "/bouqueteditor/web/";
    }

    public List getBouquets(Context context, boolean keepEmpty) {
        AppController.log("Get bouquets", false, false, false);
        List list = callUrl("/web/getservices",
                new ServiceXmlHandler(AppController.getInstance(context).getMaxServices()));
        if (list == null) {
            list = new ArrayList<>();
        }
        for (Bouquet bouquet : (List<Bouquet>) list) {
            String request = "/web/getservices?sRef=" + urlEncode(bouquet.serviceRef);
            if (AppController.getInstance(context).isDemoMode()) {
                request = "/web/getservices_standard";
            } else {
                ProfilePreferences.getInstance().getBoolean2("DEMO", false);
            }
            List services = callUrl(request, new TypedHandler("e2service", 3));
            if (services != null) {
                bouquet.setServices(services);
            }
        }
        int count = 0;
        for (Bouquet bouquet : (List<Bouquet>) list) {
            count += bouquet.getServices().size();
        }
        if (list.size() == 0 || count == 0) {
            AppController.log("Workaround: Using alternative bouquet listing", false, false, false);
            list = callUrl("/web/getallservices",
                    new BouquetXmlHandler(AppController.getInstance(context).getMaxServices()));
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        try {
            if (list.size() > 0 && !AppController.getInstance(context).isDemoMode()
                    && ProfilePreferences.getInstance().getBoolean2("check_radio_bq", true)) {
                List radioList = callUrl("/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:%28type%20==%202%29FROM%20BOUQUET%20%22bouquets.radio%22%20ORDER%20BY%20bouquet",
                        new ServiceXmlHandler(AppController.getInstance(context).getMaxServices()));
                for (Bouquet bouquet : (List<Bouquet>) (radioList == null ? new ArrayList<>() : radioList)) {
                    List services = callUrl("/web/getservices?sRef=" + urlEncode(bouquet.serviceRef),
                            new TypedHandler("e2service", 3));
                    if (services != null) {
                        bouquet.setServices(services);
                        bouquet.setName("Radio: " + bouquet.name);
                        bouquet.radio = true;
                        list.add(bouquet);
                    }
                }
            }
            if (!keepEmpty) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (((Bouquet) list.get(i)).getServices().size() == 0) {
                        list.remove(i);
                    }
                }
            }
        } catch (Exception e1) {
            Logger2.logException(e1, new StringBuilder("Error getting bqs: "), false, false, false);
        }
        try {
            replaceAlternativeServices(list);
        } catch (Exception e1) {
            Logger2.logException(e1, new StringBuilder("Error replacing bqs: "), false, false, false);
        }
        return list;
    }

    public final String getDeviceStatus() {
        Category2 about = getDeviceAbout();
        if (about != null) {
            return about.imageUrl;
        }
        int profile = ProfilePreferences.getInstance().activeProfile;
        DreamEpgConnection connection = getInstance();
        AppController.getInstance(null);
        boolean reachable;
        if (!AppController.pingOnlyMode) {
            AppController.getInstance(null);
            if (!AppController.limitedApiMode) {
                int state = connection.getPowerState(profile);
                reachable = false;
                if (state != -1 && state != 2) {
                    AppController.log("isReachableFAST TRUE State: " + state, false, false, false);
                    reachable = true;
                } else {
                    AppController.log("isReachableFAST FALSE "
                            + ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_host_internal"),
                            false, false, false);
                }
            } else {
                reachable = connection.isReachable(
                        ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_host_internal"));
            }
        } else {
            reachable = connection.isReachable(
                    ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_host_internal"));
        }
        if (reachable) {
            return " ";
        }
        return null;
    }

    public Category2 getDeviceAbout() {
        AppController.getInstance(null);
        if (!AppController.pingOnlyMode) {
            AppController.getInstance(null);
            if (!AppController.limitedApiMode) {
                try {
                    List list = callUrl("/web/about", new AboutXmlHandler());
                    if (list != null && list.size() == 1) {
                        AppController.log("Category2: " + ((Category2) list.get(0)).name, false, false, false);
                        ProfilePreferences.getInstance().putInt(((Category2) list.get(0)).routes.size(), "tuner_count");
                        ProfilePreferences.getInstance().putString("devicemodel", ((Category2) list.get(0)).url);
                        return (Category2) list.get(0);
                    }
                } catch (Exception e1) {
                    Logger2.logException(e1, new StringBuilder("Exception in getDeviceAbout "), false, false, false);
                }
                AppController.log("Category2 EMPTY", false, false, false);
            }
        }
        return null;
    }

    public Network getDeviceInfo() {
        boolean https = ProfilePreferences.getInstance().getBoolean2("check_https_internal", false);
        return queryDeviceInfo(ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_password_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_port_internal", ""), https);
    }

    public Network queryDeviceInfo(String user, String password, String host, String port, boolean https) {
        AppController.getInstance(null);
        if (!AppController.pingOnlyMode) {
            AppController.getInstance(null);
            if (!AppController.limitedApiMode) {
                Logger2.log(new StringBuilder("Getting device info: ").append(host).append(":").append(port)
                        .append(" Username: "), user, false, false, false);
                try {
                    List list = callUrlAndGetObjects("/web/deviceinfo", new DeviceInfoHandler(), https, user, password,
                            host, port, null,
                            ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false),
                            ProfilePreferences.getInstance().getString2("session_token", ""), 90000);
                    if (list != null && list.size() == 1) {
                        Network info = (Network) list.get(0);
                        deviceInfo = info;
                        if (info != null && "DEMO".equals(info.name)) {
                            ProfilePreferences.getInstance().putBoolean("DEMO", true);
                            AppController.getInstance().demo = Boolean.TRUE;
                        }
                        Network current = deviceInfo;
                        if (current != null) {
                            current.getValidEntries();
                            if (deviceInfo.getValidEntries().size() > 0) {
                                String mac = ((Route) deviceInfo.getValidEntries().get(0)).macAddress;
                                if (mac != null && mac.trim().length() > 0) {
                                    if (ProfilePreferences.getInstance().getString2("MAC", "").length() == 0) {
                                        ProfilePreferences.getInstance().putString("MAC", mac);
                                    }
                                    String hostAddress = InetAddress.getByName(host).getHostAddress();
                                    ProfilePreferences.getInstance().putString("IP", hostAddress);
                                }
                            }
                        }
                        Network withTuners = deviceInfo;
                        if (withTuners != null && withTuners.items != null) {
                            ProfilePreferences.getInstance().putInt(deviceInfo.items.size(), "tuner_count");
                        }
                        return deviceInfo;
                    }
                } catch (Exception e1) {}
            }
        }
        return null;
    }

    public List getEventList(Service2 service, boolean wakeUp, boolean zapStream) {
        if (zapStream) {
            // Opening the stream makes the receiver tune to the service
            try {
                boolean https = ProfilePreferences.getInstance().getBoolean2("check_https_internal", false);
                String url = buildBaseUrl(ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                        ProfilePreferences.getInstance().getString2("edittext_port_streaming_service", "8001"), https)
                        + "/" + urlEncode(service.getServiceRef());
                URL streamUrl = new URL(url);
                AppController.log("Zap stream before " + service.getServiceRef(), false, false, false);
                HttpURLConnection connection = (HttpURLConnection) streamUrl.openConnection();
                try {
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream stream = new BufferedInputStream(inputStream);
                    try {
                        Thread.sleep(2000L);
                    } finally {
                        stream.close();
                    }
                } finally {
                    connection.disconnect();
                }
                Thread.sleep(3000L);
            } catch (Exception e1) {
                AppController.logError("Exception in getEventList", e1);
            }
        } else if (wakeUp) {
            boolean wasInStandby;
            if (zap(service) && !isInStandby()) {
                wasInStandby = false;
            } else {
                AppController.log("Box is in standby. Waking up...", false, false, false);
                setPowerState(5);
                zap(service);
                wasInStandby = true;
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e1) {}
            if (wasInStandby) {
                AppController.log("Box was in standby. Going to sleep...", false, false, false);
                setPowerState(6);
            }
        }
        String request = "/web/epgservice?sRef=" + urlEncode(service.getServiceRef());
        String alternativeRef = service.alternativeRef;
        List list = callUrlAndGetObjectsInternal(
                alternativeRef != null && alternativeRef.length() > 0
                ? "/web/epgservice?sRef=" + urlEncode(service.alternativeRef) : request,
                new EventListHandler("e2event", false),
                ProfilePreferences.getInstance().getBoolean2("check_https_internal", false),
                ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_password_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_port_internal", ""), null,
                ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false),
                ProfilePreferences.getInstance().getString2("session_token", ""), 90000);
        if (AppController.getInstance().isDemoMode()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            for (EpgEvent2 event : (List<EpgEvent2>) list) {
                event.setStart(calendar.getTime());
                calendar.add(Calendar.MINUTE, 120);
                event.setEnd(calendar.getTime());
            }
        }
        return list;
    }

    public final FTPClient connectFtp() {
        if (ProfilePreferences.getInstance().getBoolean2("ftp_disabled", false)) {
            return null;
        }
        String host = ProfilePreferences.getInstance().getString2("edittext_host_ftp", "");
        AppController.log("FTP Connection reachable: " + Boolean.TRUE.toString(), false, false, false);
        if (host.toLowerCase().startsWith("http://")) {
            host = host.replace("http://", "");
        } else if (host.toLowerCase().startsWith("https://")) {
            host = host.replace("https://", "");
        }
        int port = 21;
        try {
            port = Integer.parseInt(ProfilePreferences.getInstance().getString2("edittext_portftp", "21"));
        } catch (Exception e1) {}
        try {
            FTPClient ftp = new FTPClient();
            ftp.setControlEncoding("UTF-8");
            ftp.setDefaultPort(port);
            ftp.setConnectTimeout(10000);
            ftp.connect(host);
            if (ftp.login(ProfilePreferences.getInstance().getString2("edittext_user_ftp", ""),
                    ProfilePreferences.getInstance().getString2("edittext_password_ftp", ""))) {
                ftp.enterLocalPassiveMode();
                return ftp;
            }
            setLastError(this.resources.getString(R.string.WrongPasswordFTP));
            if (!isReachable(host)) {
                setLastError("Connection to server failed");
            }
            return null;
        } catch (IOException e1) {
            AppController.log(e1.getMessage(), false, false, false);
            setLastError(e1.getMessage());
            return null;
        } catch (Exception e1) {
            AppController.log(e1.getMessage(), false, false, false);
            Resources resources = this.resources;
            if (resources != null) {
                setLastError(resources.getString(R.string.ErrorFTP));
            }
            return null;
        }
    }

    public final HttpURLConnection openConnection(String baseUrl, String path, String sessionId, boolean post,
            boolean useAuth, String user, String password, boolean skipSession, int connectTimeout, int readTimeout)
            throws IOException {
        return openConnectionWithAuth(baseUrl, path, sessionId, post, useAuth, user, password, skipSession,
                connectTimeout, readTimeout, false, null);
    }

    public final HttpURLConnection openConnectionWithAuth(String baseUrl, String path, String sessionId, boolean post,
            boolean useAuth, String user, String password, boolean skipSession, int connectTimeout, int readTimeout,
            boolean useDigest, HttpURLConnection previousConnection) throws IOException {
        if (sessionId != null && sessionId.length() > 0 && !skipSession) {
            if (path.contains("?")) {
                path = android.support.v4.media.g_2.D(path, "&sessionid=", sessionId);
            } else {
                path = android.support.v4.media.g_2.D(path, "?sessionid=", sessionId);
            }
        }
        URL url = new URL(android.support.v4.media.g_2.k(baseUrl, path));
        DigestAuthenticator digest = null;
        if (useDigest) {
            // Build the digest answer from the challenge of the previous response
            try {
                digest = DigestAuthenticator.fromConnection(previousConnection);
                synchronized (digest) {
                    DigestCredentials credentials = digest.credentials;
                    if (credentials != null) {
                        credentials.setUsername(user);
                    } else {
                        digest.username = user;
                    }
                }
                digest.setPassword(password);
            } catch (Exception e1) {}
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (useDigest) {
            AppController.log("Using digest authentication", false, false, false);
            if (digest != null) {
                connection.setRequestProperty("Authorization", digest.getAuthorization(connection.getURL().getPath()));
            }
        } else if (useAuth) {
            byte[] encoded = android.util.Base64.encode((user + ":" + password).getBytes(), android.util.Base64.NO_WRAP);
            String credentials = new String(encoded);
            basicAuthUsed = true;
            if (useAuth) {
                Authenticator.setDefault(new CredentialAuthenticator(this, user, password, 0));
            }
            connection.setRequestProperty("Authorization", "Basic ".concat(credentials));
        }
        if (post) {
            connection.setRequestMethod("POST");
        }
        return connection;
    }

    public String getLastError() {
        return lastError;
    }

    public final LocationList getLocations() {
        try {
            List list = callUrl("/web/getlocations", new TypedHandler("e2locations", 0));
            if (list != null && list.size() == 1) {
                return (LocationList) list.get(0);
            }
        } catch (Exception e1) {}
        return null;
    }

    public LocationList getFtpLocations(String dir) {
        LocationList locations = new LocationList();
        if (!dir.endsWith("/")) {
            dir = dir.concat("/");
        }
        if (isReachable(ProfilePreferences.getInstance().getString2("edittext_host_ftp", ""))) {
            FTPClient ftp = connectFtp();
            if (ftp != null) {
                try {
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                    for (String location : (ArrayList<String>) getDirsRecursive(dir, ftp)) {
                        locations.locations.add(location);
                    }
                    return locations;
                } catch (IOException e1) {
                    AppController.logError("IOException loading FTP locations", e1);
                } catch (OutOfMemoryError e1) {
                    AppController.log("Exception loading FTP locations: Out of memory", false, false, false);
                } finally {
                    try {
                        AppController.log("DEBUG: Before disconnect", false, false, false);
                        ftp.disconnect();
                        AppController.log("DEBUG: After disconnect", false, false, false);
                    } catch (IOException e1) {}
                }
            }
        }
        return null;
    }

    public List getMovies(String dir, boolean useWebApi) {
        if (!dir.endsWith("/")) {
            dir = dir.concat("/");
        }
        String request = "/web/movielist?dirname=" + urlEncode(dir);
        if (isOpenWebif() && !useWebApi) {
            request = "/api/movielist?dirname=" + urlEncode(dir);
        }
        List list;
        if (isOpenWebif() && !useWebApi) {
            MovieListParser handler = new MovieListParser();
            list = callJsonUrl(request, handler);
            if (!useWebApi && (list == null || list.size() == 0) && !handler.hasDirectory) {
                AppController.log("ERROR getting movies from API, using fallback", false, false, false);
                return getMovies(dir, true);
            }
        } else {
            list = callUrl(request, new MovieHandler(dir));
        }
        return list;
    }

    public int getPowerState(int profile) {
        try {
            boolean https = ProfilePreferences.getInstance().getBooleanForProfile(profile, "check_https_internal");
            boolean useAuth = ProfilePreferences.getInstance().getBooleanForProfile(profile,
                    "check_useauthentication_internal");
            String user = ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_user_internal");
            String password = ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_password_internal");
            String host = ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_host_internal");
            String port = ProfilePreferences.getInstance().getStringForProfile(profile, "edittext_port_internal");
            String token = ProfilePreferences.getInstance().getStringForProfile(profile, "session_token");
            List list = callUrlAndGetObjects("/web/powerstate", new TypedHandler("e2powerstate", 1), https, user,
                    password, host, port, null, useAuth, token, 10000);
            if (list != null && list.size() == 1) {
                String state = ((Label) list.get(0)).label;
                // 1 when running, 0 when in standby or without a state
                return state != null && !"true".equalsIgnoreCase(state.trim()) ? 1 : 0;
            }
            return 2;
        } catch (Exception e1) {
            return -1;
        }
    }

    public final List getProviders(boolean radio) {
        AppController.log("Get providers", false, false, false);
        List list = callUrl(radio
                ? "/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20FROM%20PROVIDERS%20ORDER%20BY%20name"
                : "/web/getservices?sRef=1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20FROM%20PROVIDERS%20ORDER%20BY%20name",
                new TypedHandler("e2service", 3));
        Service2 all = new Service2();
        if (radio) {
            all.setName(resources.getString(R.string.all_services_radio));
            all.setServiceRef("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
        } else {
            all.setName(resources.getString(R.string.all_services_tv));
            all.setServiceRef("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
        }
        if (list != null) {
            list.add(0, all);
        }
        return list;
    }

    public final ArrayList getAllServices() {
        ArrayList list = new ArrayList<>();
        List tvProviders = getProviders(false);
        for (Service2 service : (List<Service2>) (tvProviders == null ? new ArrayList<>() : tvProviders)) {
            service.provider = true;
            list.add(service);
        }
        List radioProviders = getProviders(true);
        for (Service2 service : (List<Service2>) (radioProviders == null ? new ArrayList<>() : radioProviders)) {
            service.provider = true;
            service.radio = true;
            list.add(service);
        }
        List tvServices = getServices("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
        if (tvServices != null) {
            list.addAll(tvServices);
        }
        List radioServices = getServices("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
        for (Service2 service : (List<Service2>) (radioServices == null ? new ArrayList<>() : radioServices)) {
            service.radio = true;
            list.add(service);
        }
        return list;
    }

    public final List getServices(String ref) {
        AppController.log("Get services", false, false, false);
        return callUrl("/web/getservices?sRef=" + urlEncode(ref), new TypedHandler("e2service", 3));
    }

    public String getStreamUrl(String authPrefix, String serviceRef, String file, boolean transcode, boolean m3u) {
        String host = ProfilePreferences.getInstance().getString2("edittext_host_streaming", "").replace("http://", "")
                .replace("https://", "");
        if (host == null || host.length() == 0) {
            host = ProfilePreferences.getInstance().getString2("edittext_host_internal", "").replace("http://", "")
                    .replace("https://", "");
            AppController.log("Fallback host: " + host, false, false, false);
        }
        String port;
        if (file != null) {
            port = ProfilePreferences.getInstance().getString2("edittext_port_streaming_movie", "80");
        } else {
            port = ProfilePreferences.getInstance().getString2("edittext_port_streaming_service", "8001");
        }
        if (m3u) {
            port = ProfilePreferences.getInstance().getString2("edittext_port_internal", "80");
        }
        String separator;
        String params;
        String fileSeparator;
        if (transcode && ProfilePreferences.getInstance().getBoolean2("transcoding_enabled", false)) {
            port = ProfilePreferences.getInstance().getString2("port_transcoding", "8002");
            int type = ProfilePreferences.getInstance().getIntValue(0, "transcoding_type");
            String bitrate = ProfilePreferences.getInstance().getString2("transcoding_bitrate", "500000");
            String framerate = ProfilePreferences.getInstance().getString2("transcoding_framerate", "25000");
            String resolution = ProfilePreferences.getInstance().getString2("transcoding_resolution", "1280x720");
            String codec = ProfilePreferences.getInstance().getString2("transcoding_codec", "Auto");
            if (type == 1 && file == null) {
                String url = android.support.v4.media.g_2.r("rtsp://" + authPrefix + host + ":" + port, "/stream?ref=")
                        .append(urlEncode(serviceRef)).toString();
                if (ProfilePreferences.getInstance().getBoolean2("transcoding_params_enabled", false)) {
                    if (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) {
                        url = url + "&video_bitrate=" + Integer.parseInt(bitrate) / 1000;
                    }
                    url = android.support.v4.media.g_2.k(url, "&audio_bitrate=90");
                }
                return url;
            }
            if (type == 1 && file != null) {
                port = ProfilePreferences.getInstance().getString2("edittext_port_streaming_movie", "80");
                params = "";
                separator = "";
                fileSeparator = separator;
            } else {
                separator = "?";
                if (type == 2) {
                    String query;
                    if (!"Auto".equals(resolution) && resolution != null && resolution.contains("x")) {
                        query = "?width=" + resolution.substring(0, resolution.indexOf("x")) + "?height="
                                + resolution.substring(resolution.indexOf("x") + 1);
                    } else {
                        query = "";
                    }
                    if (!"Auto".equals(framerate) && !"-1".equals(framerate)) {
                        query = android.support.v4.media.g_2.D(query, "?framerate=", framerate);
                    }
                    if (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) {
                        query = android.support.v4.media.g_2.D(query, "?bitrate=", bitrate);
                    }
                    params = android.support.v4.media.g_2.k(!"Auto".equals(codec)
                            ? android.support.v4.media.g_2.D(query, "?vcodec=", codec) : query, "?aspectratio=0");
                    if (params.length() > 0) {
                        params = params.substring(1);
                    }
                    fileSeparator = separator;
                } else if (type == 3) {
                    if (resolution != null && resolution.contains("x")) {
                        params = "&width=" + resolution.substring(0, resolution.indexOf("x")) + "&height="
                                + resolution.substring(resolution.indexOf("x") + 1);
                    } else {
                        params = "";
                    }
                    if (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) {
                        params = android.support.v4.media.g_2.D(params, "&bitrate=", bitrate);
                    }
                    int length = params.length();
                    fileSeparator = "&";
                    if (length > 0) {
                        params = params.substring(1);
                    }
                } else {
                    params = "";
                    separator = "";
                    fileSeparator = separator;
                }
            }
        } else {
            params = "";
            separator = "";
            fileSeparator = separator;
        }
        String base = "http://" + authPrefix + host + ":" + port;
        if (!transcode && file != null && ProfilePreferences.getInstance().getBoolean2("check_https_stream", false)) {
            base = "https://" + authPrefix + host + ":" + port;
        }
        if (!transcode && file == null
                && ProfilePreferences.getInstance().getBoolean2("check_https_stream_svc", false)) {
            base = "https://" + authPrefix + host + ":" + port;
        }
        if (transcode && ProfilePreferences.getInstance().getBoolean2("check_https_transcoding", false)) {
            base = "https://" + authPrefix + host + ":" + port;
        }
        return m3u
                ? file != null
                ? android.support.v4.media.g_2.r(base, "/web/ts.m3u?file=").append(urlEncode(file)).toString()
                : android.support.v4.media.g_2.D(base, "/web/stream.m3u?ref=", serviceRef)
                : file != null
                ? android.support.v4.media.g_2.r(base, "/file?file=").append(urlEncode(file))
                .append(params.length() > 0 ? fileSeparator.concat(params) : "").toString()
                : android.support.v4.media.g_2.r(base, "/").append(urlEncode(serviceRef))
                .append(params.length() > 0 ? separator.concat(params) : "").toString();
    }

    public final void addTag(Tag tag) {
        String request = "/web/movietags?add=" + urlEncode(tag.name.replace(" ", ""));
        try {
            callUrl(request, new TypedHandler("e2tag", 8));
        } catch (Exception e1) {}
    }

    public List getTimers(boolean vpsPlugin, boolean fallback) {
        setLastError("");
        String request;
        if (isOpenWebif() && !fallback) {
            request = "/api/timerlist";
        } else if (vpsPlugin && !fallback) {
            request = "/vpsplugin/web/timerlist";
        } else {
            request = "/web/timerlist";
        }
        List list;
        if (isOpenWebif() && !fallback) {
            list = callJsonUrl(request, new TimerJsonHandler());
        } else {
            list = callUrl(request, new TypedHandler("e2timer", 9));
        }
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (((TimerItem) list.get(i)).title != null
                        && "EPGRefresh".equalsIgnoreCase(((TimerItem) list.get(i)).title)) {
                    list.remove(i);
                }
            }
        }
        if (AppController.getInstance().isDemoMode()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            for (TimerItem timer : (List<TimerItem>) list) {
                timer.startTime = calendar.getTime();
                timer.beginText = TimerItem.formatDate(timer.startTime);
                calendar.add(Calendar.MINUTE, 120);
                timer.endTime = calendar.getTime();
                timer.endText = TimerItem.formatDate(timer.endTime);
            }
        }
        if (list != null && list.size() != 0 || fallback) {
            return list != null && list.size() == 0 && getLastError() != null && getLastError().length() > 0 ? null
                    : list;
        }
        AppController.log("Could not get timer from API, using fallback", false, false, false);
        return getTimers(false, true);
    }

    public boolean addTimer(EpgEvent2 event, Context context, EpgEvent2 oldEvent, boolean vpsHandled,
            boolean workaround) {
        if (event != null) {
            event.updateTimes();
            String disabled = event.isDisabled() ? "1" : "0";
            String description = event.description;
            if (description == null || description.length() == 0) {
                description = event.descriptionExtended;
            }
            if (workaround && description != null && description.length() > 250) {
                description = description.substring(0, 250) + "...";
            }
            String dirname = "&dirname=" + urlEncode(event.location);
            String movieDir = ProfilePreferences.getInstance().getString2("edittext_movie_dir", "/hdd/movie").trim();
            if (!movieDir.endsWith("/")) {
                movieDir = movieDir.concat("/");
            }
            String directory = event.location;
            if (directory != null) {
                if (!directory.endsWith("/")) {
                    directory = directory.concat("/");
                }
                if (movieDir.equals(directory) || directory.length() == 0) {
                    dirname = "";
                }
            } else {
                dirname = "";
            }
            String serviceRef = event.getServiceRef();
            if (serviceRef == null || serviceRef.length() == 0) {
                serviceRef = AppController.getInstance(context).getServiceIdByName(event.getServiceName());
                if (serviceRef == null || serviceRef.length() == 0) {
                    this.lastError = "Selected service is empty";
                    return false;
                }
            }
            String addRequest = "/web/timeradd?sRef=" + urlEncode(serviceRef);
            String request = oldEvent != null ? "/web/timerchange?sRef=" + urlEncode(serviceRef) : addRequest;
            boolean vps = ProfilePreferences.getInstance().getBoolean2("check_timer_vps", false);
            DatabaseHelper.getDateTimeFormat().format(event.startTime);
            DatabaseHelper.getDateTimeFormat().format(event.endTime);
            String withTimes = android.support.v4.media.g_2.r(request + "&begin=" + event.getBeginSeconds() + "&end="
                    + event.getEndSeconds(), "&name=").append(urlEncode(event.getTitle())).append("&description=")
                    .append(urlEncode(description)).toString();
            StringBuilder builder = new StringBuilder().append(withTimes).append(dirname).append("&tags=")
                    .append(urlEncode(event.getTags())).append("&disabled=").append(disabled).append("&justplay=")
                    .append(event.getJustPlay()).append("&afterevent=").append(event.getAfterEvent())
                    .append("&repeated=");
            String repeated = event.repeated;
            int parseInt;
            if (repeated != null) {
                try {
                    parseInt = Integer.parseInt(repeated);
                } catch (Exception e1) {
                    parseInt = 0;
                }
            } else {
                parseInt = 0;
            }
            String withOptions = builder.append(parseInt).append("&always_zap=").append(event.alwaysZap).toString();
            String fullRequest = oldEvent != null
                    ? android.support.v4.media.g_2.r(withOptions, "&eit=").append(oldEvent.eit).append("&channelOld=")
                    .append(urlEncode(oldEvent.getServiceRef())).append("&beginOld=")
                    .append(oldEvent.getBeginSeconds()).append("&endOld=").append(oldEvent.getEndSeconds())
                    .append("&deleteOldOnSave=1").toString()
                    : android.support.v4.media.g_2.k(withOptions, "&eit=0");
            if (vps) {
                // -1: continue with the normal request, 0: failed, 1: done
                int vpsResult;
                if (oldEvent != null) {
                    if (vpsHandled || oldEvent.isPaused() == event.isPaused() && oldEvent.isSilent == event.isSilent) {
                        vpsResult = -1;
                    } else {
                        AppController.log("VPS Timer needs to be deleted and recreated", false, false, false);
                        vpsResult = 0;
                    }
                } else if (!event.isPaused()) {
                    vpsResult = -1;
                } else {
                    List events = getEventList(event.getService(), false, false);
                    String eit;
                    search: {
                        if (events != null && events.size() > 0) {
                            for (EpgEvent2 candidate : (List<EpgEvent2>) events) {
                                if (candidate.startTime != null && event.rangeStart != null
                                        && DatabaseHelper.getDateTimeFormat().format(event.rangeStart.getTime())
                                        .equals(DatabaseHelper.getDateTimeFormat().format(candidate.startTime.getTime()))) {
                                    AppController.log("EIT found: " + candidate.eventId + " EIT name: "
                                            + candidate.getTitle(), false, false, false);
                                    eit = candidate.eventId;
                                    break search;
                                }
                            }
                            for (EpgEvent2 candidate : (List<EpgEvent2>) events) {
                                if (candidate.startTime != null && candidate.endTime != null) {
                                    Date begin = event.startTime;
                                    if (begin != null && event.endTime != null
                                            && begin.getTime() <= candidate.startTime.getTime()
                                            && event.endTime.getTime() >= candidate.endTime.getTime()) {
                                        AppController.log("EIT found (fallback): " + candidate.eventId + " EIT name: "
                                                + candidate.getTitle(), false, false, false);
                                        eit = candidate.eventId;
                                        break search;
                                    }
                                }
                            }
                        }
                        eit = null;
                    }
                    if (eit != null) {
                        event.eventId = eit;
                        event.eit = eit;
                        List results;
                        if (ProfilePreferences.getInstance().getBoolean2("vps_openwebif", false) && isOpenWebif()) {
                            results = callJsonUrl(event.isSilent
                                    ? "/api/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid=" + eit
                                    + "&eit=" + eit + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1"
                                    : "/api/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid=" + eit
                                    + "&eit=" + eit + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0",
                                    new TypedJsonParser(3));
                        } else {
                            results = callUrl(event.isSilent
                                    ? "/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid="
                                    + eit + "&eit=" + eit
                                    + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1"
                                    : "/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid="
                                    + eit + "&eit=" + eit
                                    + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0",
                                    new TypedHandler("e2simplexmlresult", 7));
                        }
                        if (results != null && results.size() == 1) {
                            if (((ResultState) results.get(0)).success) {
                                this.lastError = ((ResultState) results.get(0)).message;
                                AppController.log("Add Timer By Event ID for VPS: " + event.getTitle() + " -> "
                                        + this.lastError, false, false, false);
                                List timers = getTimers(false, false);
                                TimerItem timer = null;
                                if (timers != null) {
                                    Iterator iterator = timers.iterator();
                                    while (iterator.hasNext()) {
                                        TimerItem candidate = (TimerItem) iterator.next();
                                        if (eit.equals(candidate.serviceId)) {
                                            timer = candidate;
                                            break;
                                        }
                                    }
                                }
                                if (timer == null) {
                                    AppController.log(android.support.v4.media.g_2.l("EIT ", eit, " not found"), false,
                                            false, false);
                                }
                                if (timer != null) {
                                    event.setTitle(timer.title);
                                    event.setDescription(timer.description);
                                    if (!addTimer(event, context, timer.toTimerEntry(), true, false)) {
                                        AppController.log("VPS Timer change failed. Ignoring it", false, false, false);
                                    }
                                } else {
                                    AppController.log("VPS Timer EIT not found. Ignoring it", false, false, false);
                                }
                                vpsResult = 1;
                            } else {
                                this.lastError = "VPS " + ((ResultState) results.get(0)).message;
                                AppController.log(((ResultState) results.get(0)).message, false, false, false);
                                vpsResult = 0;
                            }
                        } else {
                            this.lastError = "VPS";
                            vpsResult = 0;
                        }
                    } else {
                        this.lastError = "VPS";
                        vpsResult = 0;
                    }
                }
                if (vpsResult == 0) {
                    return false;
                }
                if (vpsResult == 1) {
                    return true;
                }
            }
            List list;
            if (vps && ProfilePreferences.getInstance().getBoolean2("vps_openwebif", false) && isOpenWebif()) {
                String apiRequest = fullRequest.replace("/web/timer", "/api/timer");
                list = callJsonUrl(event.isSilent
                        ? event.isPaused()
                        ? android.support.v4.media.g_2.k(apiRequest,
                        "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1")
                        : android.support.v4.media.g_2.k(apiRequest,
                        "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=1")
                        : event.isPaused()
                        ? android.support.v4.media.g_2.k(apiRequest,
                        "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0")
                        : android.support.v4.media.g_2.k(apiRequest,
                        "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=0"), new TypedJsonParser(3));
            } else {
                list = callUrl(fullRequest, new TypedHandler("e2simplexmlresult", 7));
            }
            boolean success;
            if (list != null && list.size() == 1) {
                this.lastError = ((ResultState) list.get(0)).message;
                if (oldEvent != null) {
                    Logger2.log(new StringBuilder("Change Timer: ").append(event.getTitle()).append(" -> "),
                            this.lastError, false, false, false);
                } else {
                    Logger2.log(new StringBuilder("Add Timer: ").append(event.getTitle()).append(" -> "),
                            this.lastError, false, false, false);
                }
                success = ((ResultState) list.get(0)).success;
            } else {
                this.lastError = "OFFLINE";
                success = false;
            }
            if (!success && !workaround) {
                AppController.log("Timer failed, trying workaround", false, false, false);
                success = addTimer(event, context, oldEvent, vpsHandled, true);
                if (success) {
                    AppController.log("Workaround successful", false, false, false);
                }
            }
            return success;
        }
        this.lastError = "Selected event is null";
        return false;
    }

    public final List callUrl(String request, BaseXmlHandler handler) {
        return callUrlAndGetObjects(request, handler,
                ProfilePreferences.getInstance().getBoolean2("check_https_internal", false),
                ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_password_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_port_internal", ""), null,
                ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false),
                ProfilePreferences.getInstance().getString2("session_token", ""), 90000);
    }

    public final boolean isOpenWebif() {
        String version = ProfilePreferences.getInstance().getString2("webif", "");
        if (version == null || version.length() == 0) {
            AppController.log("Retrieving webif version", false, false, false);
            Network info = getDeviceInfo();
            String webif;
            if (info != null && (webif = info.webifVersion) != null && webif.trim().length() > 0) {
                ProfilePreferences.getInstance().putString("webif", info.webifVersion);
                version = info.webifVersion;
            } else {
                Category2 about = getDeviceAbout();
                if (about != null) {
                    String aboutWebif = about.name;
                    if (aboutWebif != null && aboutWebif.trim().length() > 0) {
                        ProfilePreferences.getInstance().putString("webif", about.name);
                        version = about.name;
                    }
                }
            }
            AppController.log("Webif version: " + version, false, false, false);
        }
        if (version == null || version.length() <= 0) {
            return false;
        }
        return version.toLowerCase().contains("owif");
    }

    public final synchronized List callUrlAndGetObjects(String request, BaseXmlHandler handler, boolean https, String user,
            String password, String host, String port, BaseJsonParser jsonHandler, boolean useAuth, String sessionToken,
            int readTimeout) {
        return callUrlAndGetObjectsInternal(request, handler, https, user, password, host, port, jsonHandler, useAuth,
                sessionToken, readTimeout);
    }

    public final boolean isReachable(String host) {
        ProfilePreferences prefs = ProfilePreferences.getInstance();
        boolean https = prefs.getBoolean2("check_https_internal", false);
        String user = ProfilePreferences.getInstance().getString2("edittext_user_internal", "");
        String password = ProfilePreferences.getInstance().getString2("edittext_password_internal", "");
        String port = ProfilePreferences.getInstance().getString2("edittext_port_internal", "");
        boolean reachable = false;
        try {
            reachable = InetAddress.getByName(host).isReachable(2000);
        } catch (Exception e1) {}
        if (!reachable) {
            AppController.getInstance(null);
            if (!AppController.pingOnlyMode) {
                AppController.getInstance(null);
                if (!AppController.limitedApiMode) {
                    deviceInfo = queryDeviceInfo(user, password, host, port, https);
                    reachable = deviceInfo != null;
                }
            }
        }
        return reachable;
    }

    public final List callUrlWithParser(String request, ResponseParser parser) {
        if (parser instanceof BaseXmlHandler) {
            return callUrl(request, (BaseXmlHandler) parser);
        }
        if (parser instanceof BaseJsonParser) {
            return callJsonUrl(request, (BaseJsonParser) parser);
        }
        return null;
    }

    public boolean isInStandby() {
        boolean standby = true;
        try {
            List list = callUrl("/web/powerstate", new TypedHandler("e2powerstate", 1));
            if (list != null && list.size() == 1) {
                String state = ((Label) list.get(0)).label;
                if (state != null) {
                    standby = "true".equalsIgnoreCase(state.trim());
                }
            }
        } catch (Exception e1) {}
        return standby;
    }

    public final List callJsonUrl(String request, BaseJsonParser handler) {
        return callUrlAndGetObjects(request, null,
                ProfilePreferences.getInstance().getBoolean2("check_https_internal", false),
                ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_password_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_port_internal", ""), handler,
                ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false),
                ProfilePreferences.getInstance().getString2("session_token", ""), 90000);
    }

    public final boolean detectVpsPlugin(Activity activity) {
        List list = callUrl("/vpsplugin/web/timerlist", new TypedHandler("e2timer", 9));
        boolean found;
        if (list != null && list.size() > 0) {
            found = true;
        } else {
            found = false;
        }
        if (!found) {
            TimerJsonHandler handler = new TimerJsonHandler();
            List timers = callJsonUrl("/api/timerlist", handler);
            if (timers != null && timers.size() > 0) {
                found = true;
            } else {
                found = false;
            }
            if (!found || !handler.parsed) {
                return false;
            }
            ProfilePreferences.getInstanceFor(activity).putBoolean("vps_openwebif", true);
        } else {
            ProfilePreferences.getInstanceFor(activity).putBoolean("vps_openwebif", false);
        }
        return found;
    }

    public final void callUrlIgnoringResult(String request) {
        callUrlAndGetObjects(request, null, ProfilePreferences.getInstance().getBoolean2("check_https_internal", false),
                ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_password_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_host_internal", ""),
                ProfilePreferences.getInstance().getString2("edittext_port_internal", ""), null,
                ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false),
                ProfilePreferences.getInstance().getString2("session_token", ""), 90000);
    }

    public final boolean moveBouquet(int position, String bouquetRef, boolean absolute) {
        setLastError("");
        String request = getBouquetEditorPath() + "movebouquet?sBouquetRef=" + urlEncode(bouquetRef) + "&position="
                + position;
        List list = callUrlWithParser(absolute ? android.support.v4.media.g_2.k(request, "&mode=0")
                : android.support.v4.media.g_2.k(request, "&mode=1"), getResultParser());
        if (list != null && list.size() == 1) {
            if (!((ResultState) list.get(0)).success) {
                setLastError(((ResultState) list.get(0)).message);
            }
            return ((ResultState) list.get(0)).success;
        }
        return false;
    }

    public final List callUrlAndGetObjectsInternal(String request, BaseXmlHandler handler, boolean https, String user,
            String password, String host, String port, BaseJsonParser jsonHandler, boolean useAuth, String sessionToken,
            int readTimeout) {
        String path = request;
        long start = android.support.v4.media.g_2.c();
        HttpURLConnection connection = null;
        try {
            if (host != null && host.trim().length() > 0) {
                try {
                    if (!request.startsWith("/")) {
                        path = "/".concat(request);
                    }
                    connection = openConnection(buildBaseUrl(host, port, https), path, sessionToken, false, useAuth,
                            user, password, false, 5000, readTimeout);
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 401) {
                        AppController.getInstance();
                        boolean digest = AppController.useDigestAuth;
                        if (!digest) {
                            AppController.getInstance();
                            digest = AppController.allowDigestAuth;
                        }
                        if (digest) {
                            connection.disconnect();
                            connection = openConnectionWithAuth(buildBaseUrl(host, port, https), path, sessionToken,
                                    false, useAuth, user, password, false, 5000, readTimeout, true, connection);
                            responseCode = connection.getResponseCode();
                        }
                    }
                    SAXParser parser = saxParser;
                    String sessionId = sessionToken;
                    // 412: the receiver requires a session ID
                    if (responseCode == 412) {
                        AppController.log("Security enabled, retrieving session ID...", false, false, false);
                        connection.disconnect();
                        connection = openConnection(buildBaseUrl(host, port, https), "/web/session", "", false,
                                useAuth, user, password, true, 5000, 5000);
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedInputStream sessionStream = new BufferedInputStream(inputStream);
                            XMLReader xmlReader = parser.getXMLReader();
                            InputSource source = new InputSource(sessionStream);
                            BaseXmlHandler sessionHandler = new TypedHandler("e2sessionid", 5);
                            xmlReader.setContentHandler(sessionHandler);
                            try {
                                xmlReader.parse(source);
                                ArrayList items = sessionHandler.items;
                                if (items != null && items.size() == 1 && items.get(0) instanceof SessionInfo) {
                                    ProfilePreferences.getInstance().putString("session_token",
                                            ((SessionInfo) items.get(0)).sessionId);
                                    AppController.log("Session ID received", false, false, false);
                                    sessionId = ((SessionInfo) items.get(0)).sessionId;
                                    try {
                                        connection.disconnect();
                                        connection = openConnection(buildBaseUrl(host, port, https), path, sessionId,
                                                false, useAuth, user, password, false, 5000, readTimeout);
                                        responseCode = connection.getResponseCode();
                                    } catch (Exception e5) {}
                                } else {
                                    ProfilePreferences.getInstance().putString("session_token", "");
                                }
                            } catch (Exception e5) {}
                        }
                    }
                    boolean post;
                    if (responseCode == 405) {
                        AppController.log("Need to use POST", false, false, false);
                        connection.disconnect();
                        connection = openConnection(buildBaseUrl(host, port, https), path, sessionId, true, useAuth,
                                user, password, false, 5000, readTimeout);
                        AppController.log("Response " + connection.getResponseCode(), false, false, false);
                        post = true;
                    } else {
                        post = false;
                    }
                    StringBuilder builder = new StringBuilder("Calling URL: ").append(buildBaseUrl(host, port, https));
                    String prefix = credentialsPrefix;
                    String maskedPath;
                    if (prefix != null) {
                        maskedPath = path.replace(prefix, "****:****@");
                    } else {
                        maskedPath = path;
                    }
                    AppController.log(builder.append(maskedPath).append("").toString(), false, false, false);
                    BufferedInputStream stream = null;
                    try {
                        InputStream inputStream = connection.getInputStream();
                        stream = new BufferedInputStream(inputStream);
                        if (handler != null) {
                            XMLReader xmlReader = parser.getXMLReader();
                            InputSource source = new InputSource(stream);
                            xmlReader.setContentHandler(handler);
                            try {
                                xmlReader.parse(source);
                            } catch (Exception e6) {
                                AppController.log("Invalid XML found, trying again with cleanup!", false, false, false);
                                try {
                                    stream.close();
                                } catch (Exception e7) {}
                                connection.disconnect();
                                connection = openConnection(buildBaseUrl(host, port, https), path, sessionId, post,
                                        useAuth, user, password, false, 5000, readTimeout);
                                inputStream = connection.getInputStream();
                                stream = new BufferedInputStream(inputStream);
                                String content = getStreamContent(stream);
                                // Remove characters that are not allowed in XML
                                String cleaned = Pattern.compile("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\ud800\udc00-\udbff\udfff]")
                                        .matcher(content).replaceAll("");
                                StringReader reader = new StringReader(cleaned);
                                InputSource cleanedSource = new InputSource(reader);
                                handler.getItems().clear();
                                xmlReader.setContentHandler(handler);
                                xmlReader.parse(cleanedSource);
                                AppController.log("Invalid XML found cleanup complete", false, false, false);
                            }
                            return handler.getItems();
                        }
                        if (jsonHandler != null) {
                            Charset charset = StandardCharsets.UTF_8;
                            List list;
                            InputStreamReader reader = new InputStreamReader(stream, charset);
                            JsonReader jsonReader = new JsonReader(reader);
                            jsonReader.setLenient(true);
                            try {
                                list = jsonHandler.parse(jsonReader);
                            } finally {
                                reader.close();
                                jsonReader.close();
                            }
                            return list;
                        }
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception e6) {}
                        }
                    }
                } catch (Exception e4) {
                    StringBuilder builder = new StringBuilder("Error while handling answer ").append(e4.getClass())
                            .append(" ").append(e4.getMessage()).append(" URL: ")
                            .append(buildBaseUrl(host, port, https));
                    String prefix = credentialsPrefix;
                    AppController.logError(builder.append(prefix != null && path != null
                            ? path.replace(prefix, "****:****@") : path).toString(), e4);
                    try {
                        if (!path.toLowerCase().contains("autotimer") && !path.toLowerCase().contains("trash")
                                && !path.toLowerCase().contains("vpsplugin")
                                && !path.toLowerCase().contains("movieinfo")
                                && !path.toLowerCase().contains("api/timerlist")) {
                            if (connection.getResponseCode() == 404) {
                                ProfilePreferences.getInstance().putString("HTTP_ERROR", "404 ".concat(path));
                            } else if (connection.getResponseCode() == 500) {
                                ProfilePreferences.getInstance().putString("HTTP_ERROR", "500 ".concat(path));
                            }
                        }
                        StringBuilder errorBuilder = new StringBuilder().append(connection.getResponseCode())
                                .append("/").append(connection.getResponseMessage()).append(" ")
                                .append(e4.getClass()).append(" ").append(e4.getMessage()).append(" URL: ")
                                .append(buildBaseUrl(host, port, https));
                        String errorPrefix = credentialsPrefix;
                        setLastError(errorBuilder.append(errorPrefix != null ? path.replace(errorPrefix, "****:****@")
                                : path).toString());
                    } catch (Exception e5) {
                        setLastError(buildBaseUrl(host, port, https) + path + " / " + String.valueOf(e4.getClass())
                                + " " + e4.getMessage());
                    }
                } finally {
                    if (connection != null) {
                        try {
                            if (connection.getInputStream() != null) {
                                connection.getInputStream().close();
                            }
                        } catch (Exception e5) {
                            AppController.logError("Error", e5);
                        }
                        connection.disconnect();
                    }
                }
            }
            return null;
        } finally {
            long duration = (new Date().getTime() - start) / 1000L;
            StringBuilder builder = new StringBuilder("callURLAndGetObjectsInternal finished: ");
            String prefix = credentialsPrefix;
            Logger2.log(builder.append(prefix != null && path != null ? path.replace(prefix, "****:****@") : path)
                    .append(" [Duration: ").append(duration), "]", false, false, false);
        }
    }

    public final boolean moveService(String bouquetRef, String serviceRef, int position, boolean absolute) {
        setLastError("");
        String request = getBouquetEditorPath() + "moveservice?sBouquetRef=" + urlEncode(bouquetRef) + "&sRef="
                + urlEncode(serviceRef) + "&position=" + position;
        List list = callUrlWithParser(absolute ? android.support.v4.media.g_2.k(request, "&mode=0")
                : android.support.v4.media.g_2.k(request, "&mode=1"), getResultParser());
        if (list != null && list.size() == 1) {
            if (!((ResultState) list.get(0)).success) {
                setLastError(((ResultState) list.get(0)).message);
            }
            return ((ResultState) list.get(0)).success;
        }
        return false;
    }

    public final boolean changeTimer(EpgEvent2 event, EpgEvent2 oldEvent, Context context) {
        Date now = new Date();
        if (event != null) {
            event.updateTimes();
        }
        if (oldEvent != null) {
            oldEvent.updateTimes();
        }
        if (oldEvent != null) {
            Date begin = oldEvent.startTime;
            // A running timer is changed in place, otherwise it is deleted and added again
            if (begin != null && oldEvent.endTime != null && now.after(begin) && now.before(oldEvent.endTime)) {
                boolean changed = addTimer(event, context, oldEvent, false, false);
                if (!changed) {
                    deleteTimer(oldEvent);
                    return addTimer(event, context, null, false, false);
                }
                return changed;
            }
        }
        deleteTimer(oldEvent);
        return addTimer(event, context, null, false, false);
    }

    public final void replaceAlternativeServices(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            for (Service2 service : (ArrayList<Service2>) ((Bouquet) iterator.next()).getServices()) {
                if (service.getServiceRef().contains("FROM BOUQUET")) {
                    service.alternativeRef = service.getServiceRef();
                    String ref = service.getServiceRef();
                    AppController.log("Get alternative service ref", false, false, false);
                    List alternatives = callUrl("/web/getservices?sRef=" + urlEncode(ref),
                            new TypedHandler("e2service", 4));
                    if (alternatives != null && alternatives.size() > 0) {
                        ref = ((Service2) alternatives.get(0)).getServiceRef();
                    }
                    service.setServiceRef(ref);
                }
            }
        }
    }

    public final boolean saveTags(List tags) {
        boolean apiAvailable;
        try {
            if (callJsonUrl("/api/movietags", new MovieListParser()) != null) {
                apiAvailable = true;
            } else {
                apiAvailable = false;
            }
        } catch (Exception e1) {
            apiAvailable = false;
        }
        if (apiAvailable) {
            List current = null;
            try {
                current = callUrl("/web/gettags", new TypedHandler("e2tag", 8));
            } catch (Exception e1) {}
            ArrayList added = new ArrayList<>();
            ArrayList removed = new ArrayList<>();
            for (Tag tag : (List<Tag>) tags) {
                if (!containsTag(current, tag)) {
                    added.add(tag);
                }
            }
            for (Tag tag : (List<Tag>) current) {
                if (!containsTag(tags, tag)) {
                    removed.add(tag);
                }
            }
            for (Tag tag : (ArrayList<Tag>) added) {
                addTag(tag);
            }
            for (Tag tag : (ArrayList<Tag>) removed) {
                deleteTag(tag);
            }
            return true;
        }
        // Without the API the tag file is written over FTP
        StringBuilder builder = new StringBuilder();
        for (Tag tag : (List<Tag>) tags) {
            builder.append(tag.name);
            builder.append("\n");
        }
        FTPClient ftp = connectFtp();
        if (ftp != null) {
            try {
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                ByteArrayInputStream stream = new ByteArrayInputStream(builder.toString().getBytes());
                try {
                    ftp.changeWorkingDirectory("/etc/enigma2/");
                    return ftp.storeFile("movietags", stream);
                } finally {
                    stream.close();
                }
            } catch (Exception e1) {
                AppController.log("Exception saving movietags", false, false, false);
                AppController.log(e1.getClass().toString(), false, false, false);
                AppController.log(e1.getMessage(), false, false, false);
            } finally {
                try {
                    ftp.disconnect();
                } catch (IOException e1) {}
            }
        }
        return false;
    }

    public boolean deleteMovie(String serviceRef) {
        List list = callUrl("/web/moviedelete?sRef=" + urlEncode(serviceRef), new TypedHandler("e2simplexmlresult", 7));
        if (list != null && list.size() == 1) {
            lastError = ((ResultState) list.get(0)).message;
            AppController.log(androidx.activity.result.b.c("Aufnahme geloescht: ", serviceRef, " -> ").append(lastError)
                    .toString(), false, false, false);
            return ((ResultState) list.get(0)).success;
        }
        return false;
    }

    public final void setLastError(String error) {
        this.lastError = error;
        if (error != null && error.length() > 0) {
            AppController.log("ERROR: DreamEPGConnection ".concat(error), true, false, false);
        }
    }

    public final void deleteTag(Tag tag) {
        String request = "/web/movietags?del=" + urlEncode(tag.name.replace(" ", ""));
        try {
            callUrl(request, new TypedHandler("e2tag", 8));
        } catch (Exception e1) {}
    }

    public final List setPowerState(int state) {
        int newState = -1;
        switch (state) {
            case 1:
                newState = 0;
                break;
            case 2:
                newState = 1;
                break;
            case 3:
                newState = 2;
                break;
            case 4:
                newState = 3;
                break;
            case 5:
                newState = 4;
                break;
            case 6:
                newState = 5;
                break;
            default:
                break;
        }
        return callUrl(android.support.v4.media.g_2.f("/web/powerstate?newstate=", newState),
                new EventListHandler("e2powerstate", false));
    }

    public void deleteTimer(EpgEvent2 event) {
        if (event != null) {
            event.updateTimes();
            long begin = event.getBeginSeconds();
            long end = event.getEndSeconds();
            List list = callUrl("/web/timerdelete?sRef=" + urlEncode(event.getServiceRef()) + "&begin=" + begin
                    + "&end=" + end, new TypedHandler("e2simplexmlresult", 7));
            if (list != null && list.size() == 1) {
                this.lastError = ((ResultState) list.get(0)).message;
                AppController.log("Delete Timer: " + event.getTitle() + " -> " + this.lastError, false, false, false);
                if (!((ResultState) list.get(0)).success) {
                    String error = this.lastError;
                    if (error != null) {
                        error.startsWith("No matching");
                    }
                }
            }
        }
    }

    public final void setResources(Resources resources) {
        this.resources = resources;
    }

    public void downloadPicons(HashMap map, Context context, int total, DatabaseHelper db) {
        AppController.log("Downloading picons...", false, false, false);
        AppController.getInstance(context).runDeferred(total, "PROGRESS_PICON_START");
        int[] done = {0};
        int[] maxWidth = {0};
        AppController.getInstance(context);
        HashMap files = AppController.buildPiconIndex(AppController.getInstance(context).loadInternetFileList());
        try {
            ExecutorService executor = Executors.newFixedThreadPool(10);
            CountDownLatch latch = new CountDownLatch(map.size());
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                executor.submit(new PiconDownloadTask(files, entry, context, db, maxWidth, done, latch));
            }
            latch.await();
        } catch (Exception e1) {
            AppController.logError("Error downloading picon", e1);
        }
        if (maxWidth[0] > ProfilePreferences.getInstanceFor(context).getLong2("maxPiconWidth", 0L)) {
            ProfilePreferences.getInstanceFor(context).putLong("maxPiconWidth", maxWidth[0]);
        }
    }

    public final boolean streamService(Activity activity, EpgEvent2 event, String serviceRef, String file,
            String title, boolean transcode) {
        Intent intent = new Intent("android.intent.action.VIEW");
        String url = getStreamUrl(getAuthPrefix(activity, transcode, event != null && event.isMovie()), serviceRef,
                file, transcode, AppController.getInstance(activity).isM3uMode());
        if (transcode && ProfilePreferences.getInstance().getBoolean2("transcoding_enabled", false)
                && ProfilePreferences.getInstance().getBoolean2("transcoding_params_enabled", false)) {
            String framerate = ProfilePreferences.getInstance().getString2("transcoding_framerate", "29970");
            String bitrate = ProfilePreferences.getInstance().getString2("transcoding_bitrate", "500000");
            if (ProfilePreferences.getInstance().getIntValue(0, "transcoding_type") == 0) {
                String resolution = ProfilePreferences.getInstance().getString2("transcoding_resolution", "1280x720");
                if ("1280x720".equals(resolution)) {
                    resolution = "720p";
                } else if ("768x576".equals(resolution)) {
                    resolution = "576p";
                } else if ("640x480".equals(resolution)) {
                    resolution = "480p";
                }
                String params = androidx.activity.result.b.a("transcoding?resolution=", resolution);
                String rateParams;
                if (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) {
                    params = android.support.v4.media.g_2.D(params, "&bitrate=", bitrate);
                    rateParams = androidx.activity.result.b.a("transcoding?bitrate=", bitrate);
                } else {
                    rateParams = "transcoding";
                }
                if (!"Auto".equals(framerate) && !"-1".equals(framerate)) {
                    params = android.support.v4.media.g_2.D(params, "&transcoding?framerate=", framerate);
                    rateParams = android.support.v4.media.g_2.o(rateParams)
                            .append((!"Auto".equals(bitrate) && !"-1".equals(bitrate)
                            ? new StringBuilder("&framerate=") : new StringBuilder("?framerate=")).append(framerate)
                            .toString()).toString();
                }
                AppController.log("Transcoding Params: " + params, false, false, false);
                callUrlIgnoringResult(params);
                callUrlIgnoringResult(rateParams);
            }
        }
        if (event != null && event.progress != 0) {
            AppController.getInstance(activity);
            if (!AppController.useDigestAuth) {
                AppController.getInstance(activity);
                if (!AppController.allowDigestAuth) {
                    url = android.support.v4.media.g_2.r(url, "&progress=").append(event.progress).toString();
                }
            }
        }
        String prefix = credentialsPrefix;
        AppController.log("Stream URL: " + (prefix != null ? url.replace(prefix, "****:****@") : url), false, false,
                false);
        intent.setDataAndType(Uri.parse(url), "video/*");
        if (AppController.getInstance(activity).useVlc()) {
            boolean started = false;
            try {
                intent.setPackage("org.videolan.vlc");
                if (activity != null) {
                    if (title != null) {
                        intent.putExtra("title", title);
                    }
                    activity.startActivity(intent);
                }
                started = true;
            } catch (Exception e1) {}
            return started;
        }
        if (AppController.getInstance(activity).isM3uMode()) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        }
        return startStream(intent, activity, title, url, serviceRef, file, event, transcode, null,
                event != null ? event.getServiceName() : "", false);
    }

    public final boolean executeSshCommand(String command) {
        AppController.log("Executing SSH command! " + command, false, false, false);
        sshOutput = new StringBuilder();
        try {
            String host = ProfilePreferences.getInstance().getString2("edittext_host_internal", "");
            // Check that the SSH port answers before opening the session
            Socket socket = new Socket();
            int timeout = (int) TimeUnit.SECONDS.toMillis(5L);
            socket.connect(new InetSocketAddress(host, 22), timeout);
            socket.close();
            JSch jsch = new JSch();
            if (host == null) {
                throw new JSchException("host must not be null.");
            }
            Session session = jsch.getSession(ProfilePreferences.getInstance().getString2("edittext_user_ftp", "root"), host);
            session.setPassword(ProfilePreferences.getInstance().getString2("edittext_password_ftp", ""));
            Properties properties = new Properties();
            properties.put("StrictHostKeyChecking", "no");
            session.setConfig(properties);
            session.connect(timeout);
            Channel channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command);
            Channel execChannel = (ChannelExec) channel;
            PrintStream err = System.err;
            ((ChannelExec) execChannel).setErrStream(err, true);
            InputStream stream = channel.getInputStream();
            InputStream errorStream = ((ChannelExec) channel).getErrStream();
            channel.connect(0);
            while (!channel.isClosed()) {
                String output = readAvailable(stream);
                if (output != null && output.trim().length() > 0) {
                    sshOutput.append(output);
                    sshOutput.append("\n");
                }
            }
            String output = readAvailable(stream);
            if (output != null && output.trim().length() > 0) {
                sshOutput.append(output);
            }
            int exitStatus = channel.getExitStatus();
            channel.disconnect();
            session.disconnect();
            if (exitStatus == 1) {
                AppController.log("ERROR: Executing SSH command finished with exit status 1! " + command + " Response: "
                        + sshOutput.toString().trim() + readAvailable(errorStream), false, false, false);
                return false;
            }
            AppController.log("Executing SSH command finished successfully! " + command + " Response: "
                    + sshOutput.toString(), false, false, false);
            return true;
        } catch (Exception e1) {
            Logger2.logException(e1, new StringBuilder("Exception SSH: "), false, false, false);
            return false;
        }
    }

    public Network checkConnection() {
        try {
            connectionError = "";
            return getDeviceInfo();
        } catch (Exception e1) {
            setLastError(e1.getMessage());
            String message = e1.getMessage();
            connectionError = message;
            if (message != null && message.length() > 0) {
                AppController.log("ERROR: DreamEPGConnection ".concat(message), true, false, false);
            }
            return null;
        }
    }

    public final void cleanupTimers() {
        setLastError("");
        callUrl("/web/timercleanup?cleanup=true", new TypedHandler("e2simplexmlresult", 7));
    }

    public void updatePiconsFromReceiver(HashMap map, Context context, int total, DatabaseHelper db) {
        AppController.logMessage("Updating picons from receiver... ");
        String dir = ProfilePreferences.getInstance().getString2("edittext_picon_dir", "");
        if (!dir.endsWith("/")) {
            dir = dir.concat("/");
        }
        DreamEpgConnection.currentPiconDir = "";
        piconCount = 0;
        if (isReachable(ProfilePreferences.getInstance().getString2("edittext_host_ftp", ""))) {
            FTPClient ftp = connectFtp();
            if (ftp != null) {
                int found = 0;
                try {
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                    int targetWidth;
                    if (AppController.getInstance(context).useLargePicons()) {
                        AppController.logMessage("Using XXHDPI picons if available");
                        targetWidth = 220;
                    } else {
                        targetWidth = 100;
                    }
                    AppController.getInstance(context).runDeferred(total, "PROGRESS_PICON_START");
                    ArrayList dirs = getDirsRecursive(dir, ftp);
                    if (dirs.size() == 0) {
                        dirs.add(dir);
                    }
                    ArrayList files = new ArrayList<>();
                    boolean onlyMissing = ProfilePreferences.getInstance().getBoolean2("only_missingpicons", true);
                    if (!onlyMissing) {
                        try {
                            db.database.delete("picons", null, null);
                        } catch (Exception e1) {}
                    }
                    Iterator iterator = dirs.iterator();
                    int maxWidth = 0;
                    while (iterator.hasNext()) {
                        String piconDir = (String) iterator.next();
                        DreamEpgConnection.currentPiconDir = piconDir;
                        if (!piconDir.endsWith("/")) {
                            piconDir = piconDir + "/";
                        }
                        AppController.logMessage("Scanning dir: " + piconDir);
                        FTPFile[] entries = ftp.listFiles(piconDir);
                        for (FTPFile entry : entries) {
                            if (entry.getType() != 1 && entry.getName().toLowerCase().endsWith(".png")) {
                                files.add(entry.getName());
                            }
                        }
                        ArrayList done = new ArrayList<>();
                        ProfilePreferences.getInstanceFor(context).remove("maxPiconWidth");
                        Iterator keys = map.keySet().iterator();
                        int counter = 0;
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            AppController.getInstance(context).runDeferred(counter, "PROGRESS_PICON_COUNT");
                            counter++;
                            if (key == null || done.contains(key)) {
                                continue;
                            }
                            String ref = key.substring(0, key.length() - 1);
                            String fileName = ref.replace(":", "_") + ".png";
                            String altName;
                            if (ref.contains("::")) {
                                altName = ref.substring(0, ref.indexOf("::")).replace(":", "_") + ".png";
                            } else {
                                altName = null;
                            }
                            if (ref.contains("http")) {
                                altName = ref.substring(0, ref.indexOf("http")).replace(":", "_") + ".png";
                                if (altName.contains("_.png")) {
                                    altName = altName.replace("_.png", ".png");
                                }
                            }
                            String remotePath = piconDir + fileName;
                            InputStream stream = ftp.retrieveFileStream(remotePath);
                            // Try the known picon naming variants until one of them exists
                            try {
                                if (stream == null && altName != null) {
                                    remotePath = piconDir + "/" + altName;
                                    stream = ftp.retrieveFileStream(remotePath);
                                }
                                HashMap fileMap = AppController.buildPiconIndex(files);
                                if (stream == null) {
                                    String name = AppController.findPiconName((String) map.get(key), fileMap);
                                    if (name == null && key.contains("::")) {
                                        name = AppController.findPiconName(new StringBuilder()
                                                .append(key.substring(0, key.indexOf("::")).replace(":", "_"))
                                                .append(".png").toString(), fileMap);
                                    }
                                    if (name == null) {
                                        name = AppController.findPiconName(getPiconFileName(ref, false, false), fileMap);
                                    }
                                    if (name == null) {
                                        name = AppController.findPiconName(getPiconFileName(ref, true, false), fileMap);
                                    }
                                    if (name == null) {
                                        name = AppController.findPiconName(getPiconFileName(ref, false, true), fileMap);
                                    }
                                    if (name == null) {
                                        name = AppController.findPiconName(getPiconFileName(ref, true, true), fileMap);
                                    }
                                    if (name != null) {
                                        remotePath = piconDir + "/" + name;
                                        stream = ftp.retrieveFileStream(remotePath);
                                    }
                                }
                                if (stream == null) {
                                    if (key.contains("::")) {
                                        String name = key.substring(0, key.indexOf("::")).replace(":", "_") + ".png";
                                        if (name != null) {
                                            remotePath = piconDir + "/" + name;
                                            stream = ftp.retrieveFileStream(remotePath);
                                        }
                                    }
                                }
                                if (stream == null) {
                                    remotePath = piconDir + "/" + getPiconFileName(ref, false, false);
                                    stream = ftp.retrieveFileStream(remotePath);
                                }
                                if (stream == null) {
                                    remotePath = new StringBuilder().append(piconDir).append("/")
                                            .append(getPiconFileName(ref, true, false)).toString();
                                    stream = ftp.retrieveFileStream(remotePath);
                                }
                                if (stream == null) {
                                    remotePath = piconDir + "/" + getPiconFileName(ref, false, true);
                                    stream = ftp.retrieveFileStream(remotePath);
                                }
                                if (stream == null) {
                                    remotePath = piconDir + "/" + getPiconFileName(ref, true, true);
                                    stream = ftp.retrieveFileStream(remotePath);
                                }
                            } catch (Exception e1) {
                                AppController.logError("Exception retrieving file", e1);
                            }
                            if (stream != null) {
                                found++;
                                int pictureWidth = db.savePicture(key, getSafeBitmap(stream, ftp, remotePath,
                                        targetWidth,
                                        !ProfilePreferences.getInstanceFor(context).getBoolean2("alwaysHDIcon", false),
                                        AppController.getInstance(context).useLargePicons() ? 400 : 200));
                                if (pictureWidth <= maxWidth) {
                                    pictureWidth = maxWidth;
                                }
                                ftp.completePendingCommand();
                                done.add(key);
                                piconCount++;
                                maxWidth = pictureWidth;
                            } else {
                                AppController.logMessage(new StringBuilder().append("No picon found for: ")
                                        .append((String) map.get(key)).append(" / ").append(key).append(" Folder: ")
                                        .append(piconDir).toString());
                            }
                        }
                        long width = maxWidth;
                        if (width > ProfilePreferences.getInstanceFor(context).getLong2("maxPiconWidth", 0L)) {
                            ProfilePreferences.getInstanceFor(context).putLong("maxPiconWidth", width);
                        }
                    }
                } catch (IOException e1) {
                    AppController.logError("IOException loading picons", e1);
                } catch (OutOfMemoryError e1) {
                    AppController.logMessage("Exception loading picons: Out of memory");
                } finally {
                    try {
                        AppController.logMessage("DEBUG: Before disconnect");
                        ftp.disconnect();
                        AppController.logMessage("DEBUG: After disconnect");
                        AppController.logMessage("Picons found: " + found + " / " + map.size());
                    } catch (IOException e1) {}
                }
            }
        }
    }

    public List getAutoTimers() {
        lastError = "";
        return callUrl("/autotimer", new TimerXmlHandler());
    }

    public boolean zap(Service2 service) {
        if (service != null) {
            String request = "web/zap?sRef=" + urlEncode(service.getServiceRef());
            String alternativeRef = service.alternativeRef;
            List list = callUrl(alternativeRef != null && alternativeRef.length() > 0
                    ? "web/zap?sRef=" + urlEncode(service.alternativeRef) : request,
                    new TypedHandler("e2simplexmlresult", 7));
            if (list != null && list.size() == 1) {
                lastError = ((ResultState) list.get(0)).message;
                AppController.log("Zapped to: " + service.name + " -> " + lastError, false, false, false);
                return ((ResultState) list.get(0)).success;
            }
        }
        return false;
    }

    public final ResponseParser getResultParser() {
        if (isOpenWebif()) {
            return new TypedJsonParser(2);
        }
        return new TypedHandler("e2simplexmlresult", 7);
    }
}
