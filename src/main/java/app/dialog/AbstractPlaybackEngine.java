/*
 * Drives one media player behind a common base class: subclasses supply the actual playback calls,
 * and this class holds the shared stream state (URLs, flags, overridden surface size, aspect mode)
 * and the logic built on those calls. A play request goes through startPlayback into
 * prepareSource, which records the URL and either trims it for direct playback or hands `.m3u`
 * URLs to a background BuildM3uAsyncTask. Track choice in selectTrack and the label helpers read
 * the subclass's track lists and rewrite raw labels with localized strings from contextRef, so
 * contextRef and settings must be set before these are used. updateAspectRatio turns aspectMode
 * and the surface size into layout params and then calls back into resizeSurface, fitToScreen or
 * updateSurfaceZoom. Player events pass through notifyEvent, which tags, filters and remaps them
 * before they reach the PlayerLogger.
 */
package app.dialog;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.common.util.Size;

import app.exo.player.ExoMediaPlayer;
import app.ui.BuildM3uAsyncTask;
import de.zenrotec.dreamepg.leanback.AsyncWorker;
import de.zenrotec.dvbc.tv.player.R;
import vlc.VlcPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses implement every abstract playback operation. The Media3 Player.Listener callbacks all
 * have default bodies, so a subclass overrides only the ones it needs.
 */
public abstract class AbstractPlaybackEngine implements Player.Listener {

    /**
     * Shared by every engine instance. savePosition fills it, keyed by the URL that resolveUrl
     * returns, with the Float playback position as the value.
     */
    public static final HashMap savedPositions = new HashMap<>();
    public PlayerSettings settings;
    public WeakReference<Context> contextRef;

    /**
     * prepareSource sets this to 1 at the start of every new source.
     */
    public int state;
    /**
     * notifyEvent sets this on ERROR and clears it on PLAYING. While it is set, a STOPPED event is
     * dropped instead of forwarded.
     */
    public boolean inError;
    /**
     * Both stay null until setVideoSize is first called. From then on they take priority over the
     * settings values in getSurfaceWidth and getSurfaceHeight.
     */
    public Integer overrideWidth;
    public Integer overrideHeight;
    /**
     * Stored by prepareSource with the other per-source values.
     */
    public int startOffset;

    /**
     * mediaUrl starts as the URL passed to prepareSource. It may then be trimmed there and
     * rewritten in place by resolveUrl, so it can differ from baseUrl.
     */
    public String mediaUrl;
    /**
     * Keeps the URL exactly as passed to prepareSource. buildIndexedUrl derives its numbered
     * sibling names from this value.
     */
    public String baseUrl;
    public String streamId;

    /**
     * These mode flags choose the log tag in notifyEvent and how events are forwarded.
     * isSubtitleOnly also turns savePosition into a no-op.
     */
    public boolean isLiveTimeshift;
    public boolean isTimeshift;
    public boolean isLive;
    public boolean isSubtitleOnly;
    public String label;
    public boolean isPip;

    /**
     * Selects a branch in updateAspectRatio. 0 fits the video ratio to the surface, and values 1
     * through 13 each get their own sizing. Any other value keeps the video's own size unless that
     * equals the surface size.
     */
    public int aspectMode = 0;
    /**
     * Holds the background playlist build started by prepareSource, so that a newer request can
     * cancel it first.
     */
    public BuildM3uAsyncTask playlistTask;
    /**
     * The same instance lives as long as the engine and is passed to every BuildM3uAsyncTask.
     * prepareSource empties its entries and resets resolved whenever a source does not come from a
     * playlist.
     */
    public final M3uLoadState webClient = new M3uLoadState();

    public PlayerLogger logger;
    public PlaylistEntry mediaTask;
    /**
     * stopMedia treats a non-null value as a stop already in progress. It starts a new AsyncWorker
     * only when this is null, and its wait loop ends once this is null again.
     */
    public AsyncWorker mediaLoader;

    public AbstractPlaybackEngine(BasePlayerActivity host) {
        if (host != null) {
            new WeakReference<>(host);
        }
    }

    public abstract long getDuration();

    public abstract void setRate(float f);

    public abstract float getPosition();

    public abstract float getRate();

    public abstract void showVideoSurface();

    /**
     * Called at the end of updateAspectRatio for mode 7, and for mode 9 on a surface wider than
     * tall.
     */
    public abstract void updateSurfaceZoom();

    public abstract String getStateInfo();

    public abstract String getFileSystemInfo();

    public abstract long getAudioDelay();

    public abstract int getCurrentSeconds();

    public abstract String getResolution();

    public abstract String getAudioCodec();

    public abstract String getVideoCodec();

    public abstract String getAudioTrackName();

    public abstract void activatePiP();

    public abstract void initialize(Context context, PlayerSettings playerSettings, PlayerLogger playerLogger, boolean isPipMode, boolean isTimeshift, boolean isLiveTimeshift, boolean isSubtitleOnly);

    /**
     * updateAspectRatio calls this last with the computed frame size. In PiP mode it is called
     * with the full surface size and nothing else is done.
     */
    public abstract void resizeSurface(int frameX, int frameY);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isMediaReady();

    public abstract int getNetworkCaching();

    public abstract void setSurfaceVisible(boolean isMuted);

    /**
     * Receives the frame size plus the fixed X/Y zoom factors of aspect modes 10 to 13 from
     * updateAspectRatio.
     */
    public abstract void fitToScreen(int frameX, int frameY, double screenScaleX, double screenScaleY);

    public abstract void startStream();

    public abstract void hideVideoSurface();

    public abstract void seekToPosition(long millis, float speed);

    public abstract void setAudioDelay(long millis);

    public abstract void skipPosition(int videoType, boolean isList, long time);

    /**
     * When this returns null, updateAspectRatio returns after logging and changes no layout.
     */
    public abstract SurfaceView getSurfaceView();

    public abstract View getVideoView();

    public abstract void replaceMedia();

    public abstract void releasePlayer();

    public abstract void stopMedia(boolean isRunning);

    public abstract void seekToSeconds(int index);

    public abstract void play();

    public abstract boolean setSubtitleTrack(int subtitleTrackID);

    public abstract boolean setAudioTrack(int audioTrackID);

    public abstract Integer getSubtitleTrackId();

    public abstract Integer getCurrentAudioTrack();

    public abstract void setVolume(int offset);

    public abstract int getSubtitleTrack();

    public abstract float getVolumeLevel();

    public abstract void releaseMedia(boolean isMuted);

    public abstract int getAudioTrackId();

    public abstract boolean setTeletextEnabled(boolean isDown);

    /**
     * updateAspectRatio uses this as the video ratio for modes 0, 1 and 2, and for modes 8 and 9
     * on a surface that is not wider than tall.
     */
    public abstract double getAspectRatio();

    public abstract int getVolume();

    public abstract boolean hasTeletext();

    public abstract boolean isSavePositionEnabled();

    public abstract boolean isEnded();

    public abstract boolean isReplacing();

    public abstract boolean isBuffering();

    public abstract String getVersion();

    /**
     * selectTrack casts each element to PageLabel and reads its label and code from these lists.
     */
    public abstract ArrayList getSubtitleTracks();

    public abstract ArrayList getAudioTracks();

    /**
     * resolveUrl substitutes this value for both the {APP_DOMAIN} and {APP_NAME} placeholders.
     */
    public abstract String getName();

    public abstract void logDebug(String msg);

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract float getFrameRate();

    public abstract Size getSurfaceSize();

    public abstract void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);

    /**
     * Matches case-insensitively on either substring anywhere in the name. A null name gives
     * false.
     */
    public static boolean isZdfChannel(String channelName) {
        return channelName != null && (channelName.toLowerCase().contains("zdf") || channelName.toLowerCase().contains("3sat"));
    }

    /**
     * A null originalString or an empty list gives false. Every element of matchParts must be
     * non-null, because each is lower-cased. Example: "Deutsch AC3" with the parts german and
     * deutsch returns true on the second part.
     */
    public static boolean containsAnyOf(String originalString, ArrayList<String> matchParts) {
        Iterator it = matchParts.iterator();
        while (it.hasNext()) {
            String currentPart = (String) it.next();
            if (originalString != null && originalString.toLowerCase().contains(currentPart.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loading is reported the same way as buffering.
     */
    public boolean isLoading() {
        return isBuffering();
    }

    /**
     * Only the ExoMediaPlayer branch maps bracketed language codes; the other branch rewrites
     * English words. A null label comes back unchanged.
     */
    public final String localizeSubtitleLabel(String stringValue) {
        if (stringValue == null) {
            return stringValue;
        }
        boolean isExoModule = this instanceof ExoMediaPlayer;
        if (isExoModule) {
            String trackLabel = localizeLanguageCodes(stringValue);
            // A CEA-608 caption track loses its whole label, language included, and gets the
            // localized teletext subtitle string.
            if (trackLabel.contains("(cea-608)")) {
                trackLabel = ((Context) this.contextRef.get()).getString(R.string.teletext_subtitles);
            }
            return trackLabel.replace("(dvbsubs)", "DVB").replace("- (", "(").replace("(id3)", ((Context) this.contextRef.get()).getString(R.string.subtitles));
        }
        // Square brackets become parentheses here, and "???" markers, with or without parentheses,
        // are removed.
        String trackLabel = stringValue.replace("subtitles", ((Context) this.contextRef.get()).getString(R.string.subtitles)).replace("hearing impaired", "SDH").replace("Disable", ((Context) this.contextRef.get()).getString(R.string.disable_subtitles)).replace("German", ((Context) this.contextRef.get()).getString(R.string.audio_german)).replace("English", ((Context) this.contextRef.get()).getString(R.string.audio_english)).replace("French", ((Context) this.contextRef.get()).getString(R.string.audio_french)).replace("Portuguese", ((Context) this.contextRef.get()).getString(R.string.audio_portuguese)).replace("Polish", ((Context) this.contextRef.get()).getString(R.string.audio_polish)).replace("[", "(").replace("]", ")").replace("(???)", "").replace("???", "");
        // Cutting at lastIndexOf("-") - 1 also drops the character before the dash. Example:
        // "Deutsch -" becomes "Deutsch".
        if (trackLabel.trim().endsWith("-")) {
            trackLabel = trackLabel.substring(0, trackLabel.lastIndexOf("-") - 1);
        }
        if (trackLabel.contains("Teletext")) {
            // Only the part from the last dash onward is kept after the localized teletext name.
            // Example: "Teletext - Deutsch" becomes that name followed by " - Deutsch".
            if (trackLabel.contains("-")) {
                trackLabel = ((Context) this.contextRef.get()).getString(R.string.teletext_subtitles) + " " + trackLabel.substring(trackLabel.lastIndexOf("-"));
            } else {
                trackLabel = ((Context) this.contextRef.get()).getString(R.string.teletext_subtitles);
            }
        }
        return trackLabel.replace("- (", "(");
    }

    /**
     * Nothing is stored without a logger, for subtitle-only engines, or at position 0. Because
     * resolveUrl rewrites mediaUrl in place, the URL it returns for the log line and for the map
     * key is the same.
     */
    public final void savePosition() {
        if (this.logger != null && !this.isSubtitleOnly && getPosition() != 0.0f) {
            logDebug("POS: Saving movie position " + getPosition() + " for " + resolveUrl());
            savedPositions.put(resolveUrl(), Float.valueOf(getPosition()));
            PlayerLogger playerLogger = this.logger;
            float position = getPosition();
            getNetworkCaching();
            playerLogger.onProgress(position);
        }
    }

    /**
     * The English keywords are matched case-insensitively and the localized strings
     * case-sensitively. str must be non-null.
     */
    public final boolean isAudioImpaired(String str) {
        return str.toLowerCase().contains("nar") || str.toLowerCase().contains("impaired") || str.toLowerCase().contains("audio description") || str.contains(((Context) this.contextRef.get()).getString(R.string.audio_impaired)) || str.contains(((Context) this.contextRef.get()).getString(R.string.audio_clear_voice));
    }

    /**
     * Forwards to prepareSource, whose parameters come in a different order, and discards its
     * result.
     */
    public final void startPlayback(String url, String streamId, boolean fromPlaylist, int startOffset, boolean live) {
        prepareSource(url, fromPlaylist, streamId, live, startOffset);
    }

    /**
     * The frame rate as shown in the stream details, e.g. "25 fps"; "" while it is unknown.
     */
    public final String getFrameRateText() {
        // Rounds to two decimals through float math. Example: 23.976 becomes 2397.6, rounds to
        // 2398, and prints as "23.98 fps"; 25.0 prints as "25.0 fps".
        float frameRate = getFrameRate();
        return frameRate > 0.0f ? Math.round(frameRate * 100.0f) / 100.0f + " fps" : "";
    }

    /**
     * Compares the sizes from getSurfaceWidth and getSurfaceHeight, so an earlier setVideoSize
     * changes the answer.
     */
    public final boolean isDisplayWider() {
        return getSurfaceWidth() > getSurfaceHeight();
    }

    /**
     * Each random value lies between 10000000 and 109999998, and the two placeholders get
     * independent draws. The result is written back into mediaUrl, so once a placeholder is
     * filled, later calls return the same URL. A null mediaUrl stays null.
     */
    public final String resolveUrl() {
        if (this.mediaUrl != null) {
            this.mediaUrl = this.mediaUrl.replace("{PSID}", String.valueOf(new Random().nextInt(99999999) + 10000000)).replace("{TARGETOPT}", String.valueOf(new Random().nextInt(99999999) + 10000000)).replace("{APP_DOMAIN}", getName()).replace("{APP_NAME}", getName());
        }
        return this.mediaUrl;
    }

    /**
     * Every token includes its brackets, so "[de]" cannot match inside "[deu]". Codes not listed
     * stay in the label as they are, and "[null]" is removed. value must be non-null.
     */
    public final String localizeLanguageCodes(String value) {
        return value.replace("[deu]", ((Context) this.contextRef.get()).getString(R.string.audio_german))
                .replace("[de]", ((Context) this.contextRef.get()).getString(R.string.audio_german))
                .replace("[ger]", ((Context) this.contextRef.get()).getString(R.string.audio_german))
                .replace("[eng]", ((Context) this.contextRef.get()).getString(R.string.audio_english))
                .replace("[en]", ((Context) this.contextRef.get()).getString(R.string.audio_english))
                .replace("[nar]", ((Context) this.contextRef.get()).getString(R.string.audio_impaired))
                .replace("[mis]", ((Context) this.contextRef.get()).getString(R.string.audio_impaired))
                .replace("[mul]", ((Context) this.contextRef.get()).getString(R.string.audio_multi))
                .replace("[und]", ((Context) this.contextRef.get()).getString(R.string.audio_multi))
                .replace("[???]", ((Context) this.contextRef.get()).getString(R.string.audio_multi))
                .replace("[fre]", ((Context) this.contextRef.get()).getString(R.string.audio_french))
                .replace("[fr]", ((Context) this.contextRef.get()).getString(R.string.audio_french))
                .replace("[fra]", ((Context) this.contextRef.get()).getString(R.string.audio_french))
                .replace("[pol]", ((Context) this.contextRef.get()).getString(R.string.audio_polish))
                .replace("[pl]", ((Context) this.contextRef.get()).getString(R.string.audio_polish))
                .replace("[por]", ((Context) this.contextRef.get()).getString(R.string.audio_portuguese))
                .replace("[pt]", ((Context) this.contextRef.get()).getString(R.string.audio_portuguese))
                .replace("[spa]", ((Context) this.contextRef.get()).getString(R.string.audio_spanish))
                .replace("[es]", ((Context) this.contextRef.get()).getString(R.string.audio_spanish))
                .replace("[cze]", ((Context) this.contextRef.get()).getString(R.string.audio_czech))
                .replace("[cz]", ((Context) this.contextRef.get()).getString(R.string.audio_czech))
                .replace("[slo]", ((Context) this.contextRef.get()).getString(R.string.audio_slovak))
                .replace("[sl]", ((Context) this.contextRef.get()).getString(R.string.audio_slovak))
                .replace("[slk]", ((Context) this.contextRef.get()).getString(R.string.audio_slovak))
                .replace("[fin]", ((Context) this.contextRef.get()).getString(R.string.audio_finish))
                .replace("[fin]", ((Context) this.contextRef.get()).getString(R.string.audio_finish))
                .replace("[fi]", ((Context) this.contextRef.get()).getString(R.string.audio_finish))
                .replace("[mk]", ((Context) this.contextRef.get()).getString(R.string.audio_macedonian))
                .replace("[hbs-hrv]", ((Context) this.contextRef.get()).getString(R.string.audio_croatian))
                .replace("[sv]", ((Context) this.contextRef.get()).getString(R.string.audio_swedish))
                .replace("[da]", ((Context) this.contextRef.get()).getString(R.string.audio_danish))
                .replace("[no]", ((Context) this.contextRef.get()).getString(R.string.audio_norwegian))
                .replace("[ro]", ((Context) this.contextRef.get()).getString(R.string.audio_romenian))
                .replace("[org]", ((Context) this.contextRef.get()).getString(R.string.audio_original))
                .replace("[qaa]", ((Context) this.contextRef.get()).getString(R.string.audio_original))
                .replace("[el]", ((Context) this.contextRef.get()).getString(R.string.audio_greek))
                .replace("[et]", ((Context) this.contextRef.get()).getString(R.string.audio_estonian))
                .replace("[null]", "");
    }

    /**
     * Returns the code of the chosen audio or subtitle track, or -1. preferredLanguage 0 accepts
     * any label; 1 to 15 each pick a set of label substrings; any other value leaves the list
     * empty, so only the passes that ignore language can choose. Example: preferredLanguage 1,
     * requiresAc3 set, tracks "English AC3", "Deutsch", "Deutsch AC3": the AC3 language pass
     * returns the third track.
     */
    public final int selectTrack(int preferredLanguage, boolean skipAudioImpaired, boolean requiresAc3, boolean useSubtitle, boolean allowVoiceClarity) {
        ArrayList keywords = new ArrayList();
        if (preferredLanguage == 1) {
            keywords.add("german");
            keywords.add("deutsch");
            keywords.add("allem");
        } else if (preferredLanguage == 2) {
            keywords.add("english");
            keywords.add("englisch");
            keywords.add("anglais");
            keywords.add("orig");
            keywords.add("org");
            keywords.add("original");
        } else if (preferredLanguage == 3) {
            keywords.add("fran");
            keywords.add("fra");
            keywords.add("french");
        } else if (preferredLanguage == 4) {
            keywords.add("ita");
        } else if (preferredLanguage == 5) {
            keywords.add("fin");
        } else if (preferredLanguage == 6) {
            keywords.add("pol");
        } else if (preferredLanguage == 7) {
            keywords.add("span");
            keywords.add("es");
        } else if (preferredLanguage == 8) {
            keywords.add("ces");
            keywords.add("cze");
            keywords.add("cz");
        } else if (preferredLanguage == 9) {
            keywords.add("ron");
            keywords.add("rum");
        } else if (preferredLanguage == 10) {
            keywords.add("rus");
            keywords.add("ru");
        } else if (preferredLanguage == 11) {
            keywords.add("nor");
            keywords.add("nno");
        } else if (preferredLanguage == 12) {
            keywords.add("hun");
            keywords.add("hu");
            keywords.add("hup");
        } else if (preferredLanguage == 13) {
            keywords.add("dan");
            keywords.add("da");
            keywords.add("dansk");
        } else if (preferredLanguage == 14) {
            keywords.add("por");
        } else if (preferredLanguage == 15) {
            keywords.add("gr");
        }
        // For subtitles this ends up holding the code of the last matching track, which is the
        // fallback when no track is returned inside the loop.
        int codeVal = -1;
        String textualContent;
        if (useSubtitle) {
            Iterator it = getSubtitleTracks().iterator();
            while (it.hasNext()) {
                PageLabel trackLabel = (PageLabel) it.next();
                textualContent = trackLabel.label;
                if (textualContent != null && (preferredLanguage == 0 || containsAnyOf(textualContent, keywords))) {
                    textualContent = trackLabel.label;
                    codeVal = trackLabel.code;
                    // Without requiresAc3, the first subtitle track that matches the language
                    // wins.
                    if (!requiresAc3) {
                        logDebug("Subtitle track default: " + textualContent + " ID: " + codeVal);
                        return codeVal;
                    }
                    // With the DVB preference only a DVB subtitle track is taken directly
                    if (textualContent.toUpperCase().contains("DVB")) {
                        logDebug("Subtitle track default DVB: " + textualContent + " ID: " + codeVal);
                        return codeVal;
                    }
                }
            }
            // Reached with -1 when no label matched. With requiresAc3 set, it is also reached with
            // the last match when none of the matches was DVB.
            logDebug("Subtitle track default fallback: " + codeVal);
            return codeVal;
        }
        // A clear-voice track, marked "qks" or by the localized clear-voice string, wins over
        // every language rule. The labels here must be non-null.
        if (allowVoiceClarity) {
            Iterator it2 = getAudioTracks().iterator();
            while (it2.hasNext()) {
                PageLabel trackLabel = (PageLabel) it2.next();
                if (trackLabel.label.toLowerCase().contains("qks") || trackLabel.label.contains(((Context) this.contextRef.get()).getString(R.string.audio_clear_voice))) {
                    logDebug("Audio track Clear voice: " + trackLabel.label);
                    return trackLabel.code;
                }
            }
        }
        // Runs only when the track now playing is itself audio-impaired and such tracks are not
        // being skipped. The first track in the list is never chosen here.
        if (!skipAudioImpaired) {
            String trackLanguage = getAudioTrackName();
            if (trackLanguage != null && isAudioImpaired(trackLanguage)) {
                // The current track is an audio description; look for another one beyond the first track
                Iterator it3 = getAudioTracks().iterator();
                int index = 0;
                while (it3.hasNext()) {
                    PageLabel trackLabel = (PageLabel) it3.next();
                    // With requiresAc3, an impaired track that also says AC3 is tried first. The
                    // second loop then accepts any impaired track.
                    if (requiresAc3 && index > 0) {
                        String textValue = trackLabel.label;
                        if (textValue != null && textValue.contains("AC3") && isAudioImpaired(textValue)) {
                            logDebug("Audio track NAR AC3: " + textValue);
                            return trackLabel.code;
                        }
                    }
                    index++;
                }
                Iterator it4 = getAudioTracks().iterator();
                int position = 0;
                while (it4.hasNext()) {
                    PageLabel trackLabel = (PageLabel) it4.next();
                    if (position > 0) {
                        String textValue = trackLabel.label;
                        if (textValue != null && isAudioImpaired(textValue)) {
                            logDebug("Audio track NAR: " + trackLabel.label);
                            return trackLabel.code;
                        }
                    }
                    position++;
                }
            }
        }
        // Audio passes from here run in order: AC3 in the wanted language, any codec in the wanted
        // language, then any AC3. Tracks with code -1 or a null label are never chosen. With
        // skipAudioImpaired, impaired tracks are passed over.
        Iterator it5 = getAudioTracks().iterator();
        while (it5.hasNext()) {
            PageLabel trackLabel = (PageLabel) it5.next();
            textualContent = trackLabel.label;
            if (trackLabel.code != -1 && requiresAc3 && textualContent != null && textualContent.contains("AC3") && (preferredLanguage == 0 || containsAnyOf(textualContent, keywords))) {
                if (!skipAudioImpaired || !isAudioImpaired(textualContent)) {
                    logDebug("Audio track default: AC3: " + textualContent);
                    return trackLabel.code;
                }
            }
        }
        Iterator it6 = getAudioTracks().iterator();
        while (it6.hasNext()) {
            PageLabel trackLabel = (PageLabel) it6.next();
            textualContent = trackLabel.label;
            if (trackLabel.code != -1 && textualContent != null && (preferredLanguage == 0 || containsAnyOf(textualContent, keywords))) {
                if (!skipAudioImpaired || !isAudioImpaired(textualContent)) {
                    logDebug("Audio track default: " + textualContent);
                    return trackLabel.code;
                }
            }
        }
        Iterator it7 = getAudioTracks().iterator();
        while (it7.hasNext()) {
            PageLabel trackLabel = (PageLabel) it7.next();
            textualContent = trackLabel.label;
            if (trackLabel.code != -1 && requiresAc3 && textualContent != null && textualContent.contains("AC3") && (!skipAudioImpaired || !isAudioImpaired(textualContent))) {
                logDebug("Audio track default: AC3: " + textualContent);
                return trackLabel.code;
            }
        }
        // As a last resort when skipping impaired tracks, the first track that is not impaired is
        // taken, whatever its language.
        if (skipAudioImpaired) {
            Iterator it8 = getAudioTracks().iterator();
            while (it8.hasNext()) {
                PageLabel trackLabel = (PageLabel) it8.next();
                if (!isAudioImpaired(trackLabel.label)) {
                    logDebug("Audio track default: " + trackLabel.label);
                    return trackLabel.code;
                }
            }
        }
        // -1 means no track was chosen.
        return -1;
    }

    /**
     * Returns {fromPlaylist, urlChange}. Both are true only when a playlist build was started, and
     * urlChange is false otherwise.
     */
    public final boolean[] prepareSource(String url, boolean fromPlaylist, String streamId, boolean live, int startOffset) {
        logInfo("Media URL: " + url + " - " + fromPlaylist + " - " + streamId + " - " + live + " - " + startOffset);
        boolean urlChange = false;
        this.mediaUrl = url;
        this.baseUrl = url;
        this.state = 1;
        this.isLive = live;
        this.startOffset = startOffset;
        this.streamId = streamId;
        // A direct source drops any entries and resolved state left from an earlier playlist.
        if (!fromPlaylist) {
            this.webClient.entries.clear();
            this.webClient.resolved = false;
        }
        boolean isExo = this instanceof ExoMediaPlayer;
        // The lower-case ".m3u" test also matches ".m3u8" URLs. ExoMediaPlayer and sources that
        // already come from a playlist skip this branch.
        if (!fromPlaylist && this.mediaUrl != null && this.mediaUrl.toLowerCase().contains(".m3u") && !isExo) {
            // Playlists are resolved in the background before playback starts
            if (this.playlistTask != null) {
                this.playlistTask.cancel(true);
            }
            this.playlistTask = new BuildM3uAsyncTask(this, this.webClient, this.mediaUrl, streamId, 0);
            // Every build gets a fresh executor from newWorkerExecutor.
            this.playlistTask.executeOnExecutor(newWorkerExecutor(), new Void[0]);
            urlChange = true;
            fromPlaylist = true;
        } else {
            if (this.mediaUrl == null || this.mediaUrl.length() == 0) {
                this.mediaUrl = url;
            }
            if (this.mediaUrl != null && this.mediaUrl.toLowerCase().contains(".ts:")) {
                this.mediaUrl = this.mediaUrl.substring(0, this.mediaUrl.toLowerCase().lastIndexOf(".ts:") + 3);
            }
            if (streamId != null && this.mediaUrl != null && this.mediaUrl.endsWith(":" + streamId)) {
                this.mediaUrl = this.mediaUrl.substring(0, this.mediaUrl.lastIndexOf(":" + streamId));
            }
        }
        return new boolean[]{fromPlaylist, urlChange};
    }

    /**
     * Computes a frame size from aspectMode, the surface size and the video ratio. It applies that
     * size as centered layout params to the surface and to the video view if one exists. It then
     * hands the size to fitToScreen, updateSurfaceZoom or resizeSurface.
     */
    public void updateAspectRatio() {
        logDebug("ASPECT: Current Ratio: " + this.aspectMode + " PiP: " + this.isPip);
        View mediaSurfaceView = getSurfaceView();
        if (mediaSurfaceView == null) {
            return;
        }
        int frontWidth = getVideoWidth();
        int frontHeight = getVideoHeight();
        int targetWidth = getSurfaceWidth();
        int targetHeight = getSurfaceHeight();
        double screenWidth = targetWidth;
        double screenHeight = targetHeight;
        // The surface's own ratio, from getSurfaceWidth and getSurfaceHeight (or their overrides),
        // not the video's.
        double screenRatio = screenWidth / screenHeight;
        double displayRatio = getAspectRatio();
        logDebug("ASPECT: Display Aspect Ratio: " + screenRatio);
        logDebug("ASPECT: Display Screen Width: " + targetWidth);
        logDebug("ASPECT: Display Screen Height: " + targetHeight);
        logDebug("ASPECT: Display Width: " + frontWidth);
        logDebug("ASPECT: Display Height: " + frontHeight);
        if (this.isPip) {
            resizeSurface(targetWidth, targetHeight);
            return;
        }
        boolean matchWidth = false;
        boolean matchHeight = false;
        boolean customScale = false;
        boolean autoFrame = false;
        double screenScaleX = 0.0d;
        double screenScaleY = 0.0d;
        if (this.aspectMode == 0 || (!isDisplayWider() && (this.aspectMode == 8 || this.aspectMode == 9))) {
            // Fit the frame to the display aspect ratio
            if (screenRatio < displayRatio) {
                frontHeight = (int) (screenWidth / displayRatio);
                frontWidth = targetWidth;
                matchWidth = true;
            } else {
                frontWidth = (int) (screenHeight * displayRatio);
                frontHeight = targetHeight;
                matchHeight = true;
            }
            // The width is reduced by one pixel for VlcPlayer only when the settings ask for it.
            if (this.settings.shrinkVlcWidth && this instanceof VlcPlayer) {
                frontWidth--;
            }
        } else if (this.aspectMode == 1) {
            frontHeight = (int) (screenWidth / displayRatio);
            frontWidth = targetWidth;
            matchWidth = true;
        } else if (this.aspectMode == 2) {
            frontWidth = (int) (screenHeight * displayRatio);
            frontHeight = targetHeight;
            matchHeight = true;
        } else if (this.aspectMode == 3 || (isDisplayWider() && this.aspectMode == 8)) {
            frontWidth = targetWidth;
            frontHeight = targetHeight;
            matchWidth = true;
            matchHeight = true;
        } else if (this.aspectMode == 4) {
            // 16:9
            if (screenRatio < 1.7777777777777777d) {
                frontHeight = (int) (screenWidth / 1.7777777777777777d);
                frontWidth = targetWidth;
                matchWidth = true;
            } else {
                frontWidth = (int) (screenHeight * 1.7777777777777777d);
                frontHeight = targetHeight;
                matchHeight = true;
            }
        } else if (this.aspectMode == 5) {
            // 4:3
            if (screenRatio < 1.3333333333333333d) {
                frontHeight = (int) (screenWidth / 1.3333333333333333d);
                boolean isVlc = this instanceof VlcPlayer;
                frontWidth = targetWidth;
                matchWidth = true;
            } else {
                frontWidth = (int) (screenHeight * 1.3333333333333333d);
                boolean isVlc = this instanceof VlcPlayer;
                frontHeight = targetHeight;
                matchHeight = true;
            }
        } else if (this.aspectMode == 6) {
            // The frame takes the video's own pixel size, and neither match flag is set, so the
            // explicit size is used.
            frontWidth = getVideoWidth();
            frontHeight = getVideoHeight();
        } else if (this.aspectMode == 10 || this.aspectMode == 11 || this.aspectMode == 12 || this.aspectMode == 13) {
            // Zoom modes with their own scale factors
            if (this.aspectMode == 10) {
                screenScaleY = 1.33d;
                screenScaleX = 1.0d;
            } else if (this.aspectMode == 11) {
                screenScaleY = 1.32d;
                screenScaleX = 1.32d;
            } else if (this.aspectMode == 12) {
                screenScaleY = 1.0d;
                screenScaleX = 1.32d;
            } else {
                screenScaleY = 1.3d;
                screenScaleX = 1.3d;
            }
            // The frame is the full surface, and the zoom comes only from the factors passed to
            // fitToScreen.
            frontWidth = targetWidth;
            frontHeight = targetHeight;
            customScale = true;
        } else if (this.aspectMode == 7 || (this.aspectMode == 9 && isDisplayWider())) {
            matchWidth = true;
            matchHeight = true;
            autoFrame = true;
        } else if (frontWidth == targetWidth && frontHeight == targetHeight) {
            matchWidth = true;
            matchHeight = true;
        }
        // A zero video height forces a full-surface frame except in modes 1 and 2. In that case
        // the target stays at the surface size instead of the computed one.
        if (getVideoHeight() == 0) {
            if (this.aspectMode != 1 && this.aspectMode != 2) {
                logDebug("Video height was 0. MatchXMatch");
                matchHeight = true;
                matchWidth = true;
            }
        } else {
            targetWidth = frontWidth;
            targetHeight = frontHeight;
        }
        if (matchWidth && matchHeight) {
            logDebug("ASPECT: Setting surface frame to MatchXMatch");
            // -1 is the match-parent size that the log line calls Match. The same params object is
            // also given to the video view so both stay aligned.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            relativeLayoutParams.addRule(13, -1);
            mediaSurfaceView.setLayoutParams(relativeLayoutParams);
            if (getVideoView() != null) {
                getVideoView().setLayoutParams(relativeLayoutParams);
            }
        } else if (matchWidth) {
            logDebug("ASPECT: Setting surface frame to MatchX" + targetHeight);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, targetHeight);
            relativeLayoutParams.addRule(13, -1);
            mediaSurfaceView.setLayoutParams(relativeLayoutParams);
            if (getVideoView() != null) {
                getVideoView().setLayoutParams(relativeLayoutParams);
            }
        } else if (matchHeight) {
            logDebug("ASPECT: Setting surface frame to " + targetWidth + "XMatch");
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(targetWidth, -1);
            relativeLayoutParams.addRule(13, -1);
            mediaSurfaceView.setLayoutParams(relativeLayoutParams);
            if (getVideoView() != null) {
                getVideoView().setLayoutParams(relativeLayoutParams);
            }
        } else {
            logDebug("ASPECT: Setting surface frame to " + targetWidth + "x" + targetHeight);
            // Sets the fields of the existing params first, then replaces the params with fresh
            // centered ones of the same size.
            mediaSurfaceView.getLayoutParams().width = targetWidth;
            mediaSurfaceView.getLayoutParams().height = targetHeight;
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            relativeLayoutParams.addRule(13, -1);
            mediaSurfaceView.setLayoutParams(relativeLayoutParams);
            if (getVideoView() != null) {
                getVideoView().setLayoutParams(relativeLayoutParams);
            }
        }
        // The flags are exclusive: modes 10 to 13 go to fitToScreen, the auto-frame modes go to
        // updateSurfaceZoom, and all others go to resizeSurface.
        if (customScale) {
            fitToScreen(targetWidth, targetHeight, screenScaleX, screenScaleY);
        } else if (autoFrame) {
            updateSurfaceZoom();
        } else {
            resizeSurface(targetWidth, targetHeight);
        }
    }

    /**
     * Relayout runs only when the size changes. The first call always relayouts, because both
     * overrides start null.
     */
    public final void setVideoSize(int width, int height) {
        if (this.overrideWidth == null || this.overrideWidth.intValue() != width || this.overrideHeight == null || this.overrideHeight.intValue() != height) {
            this.overrideWidth = Integer.valueOf(width);
            this.overrideHeight = Integer.valueOf(height);
            updateAspectRatio();
        }
    }

    /**
     * Numbers below 2 give baseUrl itself. Example: 2 gives baseUrl followed by "-[2]".
     */
    public final String buildIndexedUrl(int packageNum) {
        return packageNum < 2 ? this.baseUrl : this.baseUrl + "-[" + packageNum + "]";
    }

    /**
     * The reported video height wins; otherwise settings.screenHeight is used.
     */
    public final int getSurfaceHeight() {
        return this.overrideHeight == null ? this.settings.screenHeight : this.overrideHeight.intValue();
    }

    /**
     * Priority is the reported video width, then settings.screenWidthOverride unless it is -1, then
     * settings.screenWidth.
     */
    public final int getSurfaceWidth() {
        return this.overrideWidth == null ? this.settings.screenWidthOverride == -1 ? this.settings.screenWidth : this.settings.screenWidthOverride : this.overrideWidth.intValue();
    }

    public final boolean hasLocalFile() {
        return this.settings.useLocalParts && this.mediaUrl != null && this.mediaUrl.startsWith("file://") && !buildIndexedUrl(2).equals(this.baseUrl) && new File(buildIndexedUrl(2).replace("file://", "")).exists();
    }

    public final String localizeAudioLabel(String rawLabel, String programName) {
        // Stays true only when the rewritten label ends with "- mul".
        boolean containsStr = true;
        if (rawLabel == null) {
            return rawLabel;
        }
        boolean isExoModule = this instanceof ExoMediaPlayer;
        if (isExoModule) {
            String remappedLabel = rawLabel.replace("(LATM)", "LATM");
            // A "[mul]" track on a channel that isZdfChannel matches is relabelled as clear voice.
            if (remappedLabel.contains("[mul]") && isZdfChannel(programName)) {
                remappedLabel = remappedLabel.replace("[mul]", ((Context) this.contextRef.get()).getString(R.string.audio_clear_voice));
            }
            if (remappedLabel.toLowerCase().contains("[klare sprache]")) {
                remappedLabel = remappedLabel.replace("[klare sprache]", ((Context) this.contextRef.get()).getString(R.string.audio_clear_voice));
            }
            if (remappedLabel.toLowerCase().contains("klare sprache")) {
                remappedLabel = remappedLabel.replace("klare sprache", ((Context) this.contextRef.get()).getString(R.string.audio_clear_voice));
            }
            return localizeLanguageCodes(remappedLabel).replace("mpeg-L2", "MPEG2").replace("ac3", "Dolby Digital AC3").replace("[qks]", ((Context) this.contextRef.get()).getString(R.string.audio_clear_voice));
        }
        // Unlike the subtitle version, square brackets are removed entirely here, and "qab" and
        // "qac" become numbered track names.
        String trackLabel = rawLabel.replace("clean effects - ", "").replace("German", ((Context) this.contextRef.get()).getString(R.string.audio_german)).replace("English", ((Context) this.contextRef.get()).getString(R.string.audio_english)).replace("French", ((Context) this.contextRef.get()).getString(R.string.audio_french)).replace("Polish", ((Context) this.contextRef.get()).getString(R.string.audio_polish)).replace("Portuguese", ((Context) this.contextRef.get()).getString(R.string.audio_portuguese)).replace("[NAR]", ((Context) this.contextRef.get()).getString(R.string.audio_impaired)).replace("[nar]", ((Context) this.contextRef.get()).getString(R.string.audio_impaired)).replace("Audio description for the visually impaired", ((Context) this.contextRef.get()).getString(R.string.audio_impaired)).replace("Clean audio for the hearing impaired", ((Context) this.contextRef.get()).getString(R.string.audio_clear_voice)).replace("Disable", ((Context) this.contextRef.get()).getString(R.string.disable_audio)).replace("Track", ((Context) this.contextRef.get()).getString(R.string.audio_track)).replace("[", "").replace("]", "").replace("qab", ((Context) this.contextRef.get()).getString(R.string.audio_track) + " 1").replace("qac", ((Context) this.contextRef.get()).getString(R.string.audio_track) + " 2").replace("(???)", "").replace("???", "");
        if (!trackLabel.endsWith("- mul")) {
            containsStr = false;
        }
        if (containsStr) {
            // Example: "Deutsch - mul" becomes "Deutsch - multi" on other channels. On channels
            // that isZdfChannel matches, the clear-voice string replaces "mul" instead.
            trackLabel = isZdfChannel(programName) ? trackLabel.replace("- mul", " - " + ((Context) this.contextRef.get()).getString(R.string.audio_clear_voice)) : trackLabel.replace("- mul", "- multi");
        }
        // Same trailing-dash cut as in localizeSubtitleLabel: the dash and the character before it
        // go.
        return trackLabel.trim().endsWith("-") ? trackLabel.substring(0, trackLabel.lastIndexOf("-") - 1) : trackLabel;
    }

    /**
     * Does nothing while no logger is set, as does logError.
     */
    public void logInfo(String str) {
        if (this.logger != null) {
            this.logger.info(str);
        }
    }

    public void logError(String str) {
        if (this.logger != null) {
            this.logger.error(str);
        }
    }

    /**
     * One core thread, at most two, a one-minute keep-alive and a fair queue of two. Because the
     * core thread may time out, an idle executor ends its thread, and each caller gets its own
     * executor.
     */
    static ThreadPoolExecutor newWorkerExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(2, true));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Nothing happens without a logger. The STOPPED filter applies to every mode before
     * forwarding. Timeshift modes forward every event. PiP maps ERROR and END_REACHED to
     * ERROR_PIP, PLAYING to PLAYING_PIP and RELEASE_COMPLETE to RELEASE_COMPLETE_PIP, and drops
     * the rest. Subtitle-only engines forward only PLAYING, as PLAYING_SUBTITLES.
     */
    public final void notifyEvent(PlayerEvent event) {
        if (this.logger != null) {
            if (this.isPip) {
                logDebug("------- mediaPlayer PiP EVENT: " + event + " ------------------");
            } else {
                if (this.isTimeshift) {
                    logDebug("------- mediaPlayer Timeshift EVENT: " + event + " ------------------");
                } else {
                    if (this.isLiveTimeshift) {
                        logDebug("------- mediaPlayer Timeshift EVENT: " + event + " ------------------");
                    } else {
                        if (this.isSubtitleOnly) {
                            logDebug("------- mediaPlayer Subtitles EVENT: " + event + " ------------------");
                        } else {
                            logDebug("------- mediaPlayer EVENT: " + event + " ------------------");
                        }
                    }
                }
            }
            // inError stays set across events until the next PLAYING.
            if (PlayerEvent.ERROR.equals(event)) {
                this.inError = true;
            } else if (PlayerEvent.PLAYING.equals(event)) {
                this.inError = false;
            } else if (PlayerEvent.STOPPED.equals(event) && this.inError) {
                // A stop after an error is not forwarded
                return;
            }
            if (this.isTimeshift || this.isLiveTimeshift) {
                this.logger.onEvent(event);
            } else if (this.isPip) {
                if (PlayerEvent.ERROR.equals(event) || PlayerEvent.END_REACHED.equals(event)) {
                    this.logger.onEvent(PlayerEvent.ERROR_PIP);
                } else if (PlayerEvent.PLAYING.equals(event)) {
                    this.logger.onEvent(PlayerEvent.PLAYING_PIP);
                } else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
                    this.logger.onEvent(PlayerEvent.RELEASE_COMPLETE_PIP);
                }
            } else if (this.isSubtitleOnly) {
                if (PlayerEvent.PLAYING.equals(event)) {
                    this.logger.onEvent(PlayerEvent.PLAYING_SUBTITLES);
                }
            } else if (this.logger != null) {
                this.logger.onEvent(event);
            }
        }
    }

    /**
     * ExoMediaPlayer stops synchronously on the calling thread. Off the main thread it only logs
     * an error before going on, and it always ends by notifying RELEASE_COMPLETE. Other engines
     * start an AsyncWorker only when no stop is pending, so a second call during a stop does
     * nothing.
     */
    public final void stopMedia(boolean muteAudio, boolean immediateClear, boolean silentStop) {
        if (this instanceof ExoMediaPlayer) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                logError("stopMediaAsync for ExoPlayer not in UI thread");
            }
            stopMedia(false);
            if (muteAudio) {
                // The Exo path always passes true here, whatever silentStop is.
                releaseMedia(true);
            }
            notifyEvent(PlayerEvent.RELEASE_COMPLETE);
            return;
        }
        if (this.mediaLoader == null) {
            this.mediaLoader = new AsyncWorker(this);
            this.mediaLoader.executeOnExecutor(newWorkerExecutor(), new Void[0]);
            if (immediateClear) {
                // Wait up to three seconds for the background stop to finish
                int attempts = 30;
                // Polls every 100 ms for up to 30 tries, roughly 3 seconds, until mediaLoader is
                // null. An interrupt only cuts one sleep short, and the loop goes on.
                while (this.mediaLoader != null && attempts > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                    attempts--;
                }
                // Release runs after the wait even if the stop has not finished. Without
                // immediateClear, muteAudio has no effect in this path.
                if (muteAudio) {
                    releaseMedia(silentStop);
                }
            }
        }
    }
}
