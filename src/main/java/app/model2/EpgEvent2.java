/*
 * Holds one EPG event, recording, timer or home-screen card as public fields that parsers and the
 * database fill, with accessors that fall back between related fields when one is missing. Text
 * setters pass receiver text through normalizeText. The time setters keep startTime, endTime and
 * the duration fields in step, so setting a start, an end or a duration recomputes the others once
 * both inputs are known. Status checks such as isCurrent and isPast compare against
 * AppController's server time, and loadDetails asks the app database for the event that follows.
 * The copy constructor duplicates the instance fields by reflection.
 */
package app.model2;

import android.graphics.Bitmap;

import app.database.DatabaseHelper;
import app.epg2.AppController;

import java.util.Date;

/**
 * One EPG entry: an event of a channel, a recording (file set), a timer (isTimer set) or a home-screen card
 * (kind set, such as "CHANNELLIST#"). Bouquet and Service2 extend it. Times are local Dates, durations in
 * seconds unless the name says otherwise.
 */
public class EpgEvent2 {
    public String title;
    public String description;
    public String descriptionExtended;
    public String serviceRef;
    public String serviceName;
    public String path;
    public String eventId;
    public String eventIdText;
    public String id;
    public String name;
    public String kind;
    public String bouquet;
    public String bouquetId;
    public String bouquetKey;
    public String bouquetName;
    public String bouquetTitle;
    public String channel;
    public String channelName;
    public String currentTime;
    public String currentTimeText;
    public String startText;
    public String displayDate;
    public String details;
    public String infoText;
    public String nextTitle;
    public String pendingTitle;
    public String subtitle;
    public String tags;
    public String location;
    public String seriesName;
    public String cacheKey;
    public String favoriteFlag;
    public String sortIndex;
    public String serviceId;
    public String serverId;
    public String sourceId;
    public String status;
    public String streamType;
    public String reference;
    public String servicePath;
    public String genreText;
    public String url;
    public String movieKey;
    public String file;
    public String serviceRefFile;
    public String filePath;

    public Date startTime;
    public Date endTime;
    public Date rangeStart;
    /** Duration in seconds. */
    public int duration;
    /**
     * Milliseconds. calculateDuration and calculateEndTime keep this and durationMinutes in step
     * with duration, but setDuration alone leaves them unchanged when no start is set.
     */
    public long durationMs;
    public int durationMinutes;
    public int length;
    public int elapsedMinutes;
    public int channelNumber;
    public int position;
    public int movieCount;
    public int movieFlag;
    public int movingState;
    public int seenSeconds;
    public Integer progressSeconds;
    public int timerState;
    public int timer;
    public int playPositionMinutes;
    public int startOffset;
    public Integer genre;
    public Integer resultCode;
    public Integer genreId;
    public Integer seen;
    public Integer afterOffset;
    public Integer beforeOffset;
    public Float progress;
    public Float progressPercent;
    public Long size;
    public Long sizeBytes;
    public long margin;

    /**
     * The following event on the same channel, filled by loadDetails or setNextEvent.
     */
    public EpgEvent2 nextEvent;
    /**
     * When set, getService returns this as it is; otherwise getService builds a new Service2 on
     * every call.
     */
    public Service2 linkedService;
    public Bitmap cover;
    public Bitmap cachedBitmap;

    public boolean movie;
    public boolean placeholder;
    public boolean hidden;
    public boolean radio;
    public boolean isRadio;
    public boolean isLive;
    public boolean live;
    public boolean noEpg;
    public boolean hasTimer;
    public boolean hasAutoTimer;
    public boolean hasService;
    public boolean hasStream;
    public boolean hasArchive;
    public boolean hasDuration;
    public boolean hasPlayPosition;
    public boolean matched;
    public boolean recorded;
    public boolean download;
    public boolean localFile;
    public boolean localPlayback;
    public boolean fromRecording;
    public boolean offline;
    public boolean conflict;
    /**
     * Starts true; isDisabled treats a false value here the same as the receiver's disabled flag
     * "1".
     */
    public boolean enabled = true;
    public boolean isTimer;
    public boolean isSilent;
    public boolean paused;

    // Timer values as the receiver sends them
    public String eit;
    public String justPlay;
    public String afterEvent;
    public String alwaysZap;
    public String repeated;
    public String disabled;
    public String additionalInfo;
    public String beforeMinutes;
    public String priority;
    public String sortOrder;
    public String repeatMode;
    public String hourText;
    public String dayNames;
    public String daysSpec;

    public EpgEvent2() {
    }

    /** A copy of the other event's values. */
    public EpgEvent2(EpgEvent2 other) {
        for (java.lang.reflect.Field field : EpgEvent2.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    field.set(this, field.get(other));
                } catch (IllegalAccessException e) {
                    AppController.logException("EpgEvent2 copy", e);
                }
            }
        }
    }

    /**
     * Text as it comes from the receiver, without the control characters Enigma2 puts around emphasised
     * parts (0x86, 0x87, 0x8A) and without surrounding blanks. Null stays null.
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u008a') {
                sb.append('\n');
            } else if (c == '\n' || c == '\t' || !(Character.isISOControl(c))) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    public static String formatDate(Date date) {
        // Null for a null date; otherwise the date is formatted with DatabaseHelper's SQL date
        // format.
        return date == null ? null : DatabaseHelper.getSqlDateFormat().format(date);
    }

    /** A marker entry of a bouquet list (service type 64) separates groups and cannot be played. */
    public static boolean isMarkerService(String serviceRef, String serviceName) {
        // Decides by the reference prefix alone; a null reference is never a marker.
        return serviceRef != null && serviceRef.startsWith("1:64:");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        // Stored already normalized, whereas setName stores its value unchanged.
        title = normalizeText(value);
    }

    public String getName() {
        // Falls back to the title when no name was set.
        return name != null ? name : getTitle();
    }

    public void setName(String value) {
        name = value;
    }

    public String getDisplayTitle() {
        // An empty seriesName counts as missing.
        return seriesName != null && seriesName.length() > 0 ? seriesName : getTitle();
    }

    public String getDisplayName() {
        // An entry without a title shows its file reference instead; the result is null when both
        // are missing.
        return getTitle() != null && getTitle().length() > 0 ? getTitle() : file;
    }

    public String getAlternativeTitle() {
        return description != null && description.length() > 0 ? description : getTitle();
    }

    public String getDescription(boolean withExtended) {
        String text = description == null ? "" : description;
        // The extended text is appended only when it adds something. With description "News" and
        // extended "News" the result is "News"; with extended "Weather" it is "News\nWeather". The
        // result is never null.
        if (withExtended && descriptionExtended != null && descriptionExtended.length() > 0 && !descriptionExtended.equals(text)) {
            text = text.length() > 0 ? text + "\n" + descriptionExtended : descriptionExtended;
        }
        return text;
    }

    public String getShortDescription() {
        return description == null ? "" : description;
    }

    public String getExtendedDescription(boolean fallbackToShort) {
        if (descriptionExtended != null && descriptionExtended.length() > 0) {
            return descriptionExtended;
        }
        return fallbackToShort ? getShortDescription() : "";
    }

    public boolean hasExtraDescription() {
        return descriptionExtended != null && descriptionExtended.length() > 0;
    }

    public String getSummary() {
        // Returns the short description when it is not empty, otherwise the extended one with no
        // further fallback, so the result is "" when both are empty.
        return getDescription(false).length() > 0 ? getDescription(false) : getExtendedDescription(false);
    }

    public String getEpgText() {
        return getTitle() == null ? "" : getTitle();
    }

    public String formatText(boolean withTimes) {
        StringBuilder sb = new StringBuilder();
        // The start, in the date-time format and followed by a space, is added only when asked for
        // and known; a missing title adds nothing.
        if (withTimes && startTime != null) {
            sb.append(DatabaseHelper.getDateTimeFormat().format(startTime)).append(' ');
        }
        sb.append(getTitle() == null ? "" : getTitle());
        return sb.toString();
    }

    public void setDescription(String value) {
        description = normalizeText(value);
    }

    public void setDescriptionExtended(String value) {
        descriptionExtended = normalizeText(value);
    }

    public String getSubtitle() {
        return subtitle != null ? subtitle : getShortDescription();
    }

    public String getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(String value) {
        serviceRef = value;
    }

    /** The reference with an IPTV URL or a file path left in place. */
    public String getFullServiceRef() {
        return serviceRef;
    }

    public String getChannelRef() {
        return getServiceRef() == null ? "" : getServiceRef();
    }

    public String getEventRef() {
        return getServiceRef();
    }

    public String getPiconRef() {
        // A recording's own service reference wins when it starts with "1:"; otherwise this
        // returns serviceRef, which may be null.
        return serviceRefFile != null && serviceRefFile.startsWith("1:") ? serviceRefFile : getServiceRef();
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String value) {
        serviceName = normalizeText(value);
    }

    public void setServicePath(String value) {
        path = value;
    }

    public String getChannelName() {
        // An empty service name falls back to path, which may be null.
        if (serviceName != null && serviceName.length() > 0) {
            return serviceName;
        }
        return path;
    }

    public void setChannelName(String value) {
        // Unlike setServiceName, stores the value without passing it through normalizeText.
        serviceName = value;
    }

    public String getChannelId() {
        return getServiceRef();
    }

    public Service2 getService() {
        if (linkedService != null) {
            return linkedService;
        }
        // Built fresh on each call from serviceRef and from path (or the service name when path is
        // null), so changes made to it do not reach this event.
        Service2 service = new Service2();
        service.setServiceRef(getServiceRef());
        service.path = getPath() != null ? getPath() : serviceName;
        return service;
    }

    public Service2 getChannel() {
        return getService();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        path = value;
    }

    public String getFolderPath() {
        return location;
    }

    public void setLocation(String value) {
        location = value;
    }

    public String getKey() {
        return getKind();
    }

    /** The card marker: kind, or the title of a sentinel row such as "TIMELINE#". */
    public String getKind() {
        // kind wins when set. Otherwise a title ending in "#" serves as the marker: title
        // "TIMELINE#" gives "TIMELINE#", and title "News" gives null.
        return kind != null || title == null || !title.endsWith("#") ? kind : title;
    }

    public String getTag() {
        return getKind();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        status = value;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventKey() {
        // Without an event id, the formatted start time serves as the key; the result is null when
        // neither is set.
        return eventId != null ? eventId : formatDate(startTime);
    }

    public String getId() {
        return id;
    }

    public void setId(int value) {
        id = String.valueOf(value);
    }

    public String getRecordingId() {
        return file;
    }

    public String getTimerId() {
        // Prefers the server-side id and falls back to the event id.
        return serverId != null ? serverId : eventId;
    }

    public String getTimerInfo() {
        return additionalInfo != null ? additionalInfo : getTitle();
    }

    public String getLabel() {
        // Appends the start's date only, in the zoned date format; without a start the label is
        // just the title.
        if (startTime != null) {
            return getTitle() + " (" + DatabaseHelper.getDateOnlyFormatZoned().format(startTime) + ")";
        }
        return getTitle();
    }

    public String getTags() {
        return tags == null ? "" : tags;
    }

    public int getFlags() {
        // Builds a bit set of timer 1, paused 2, silent 4 and hidden 8; a hidden, paused timer
        // gives 1|2|8 = 11.
        return (isTimer ? 1 : 0) | (paused ? 2 : 0) | (isSilent ? 4 : 0) | (hidden ? 8 : 0);
    }

    /** A timer's channel name, as TimerItem keeps it; an event's own channel name otherwise. */
    public String getDayNames() {
        return dayNames != null ? dayNames : getServiceName();
    }

    public void setDayNames(String value) {
        dayNames = value;
        // Also writes serviceName through setServiceName, so the value is normalized there while
        // dayNames keeps it raw.
        setServiceName(value);
    }

    /** A timer's channel reference, as TimerItem keeps it; an event's own reference otherwise. */
    public String getDaysSpec() {
        return daysSpec != null ? daysSpec : serviceRef;
    }

    public void setDaysSpec(String value) {
        daysSpec = value;
        // Also replaces serviceRef, which drives isMarker, isStreamable, isPlayable and canRecord.
        setServiceRef(value);
    }

    public String getHourValue() {
        return hourText;
    }

    public String getPriorityLevel() {
        return priority;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDisabled() {
        // The entry counts as disabled when the receiver's flag is "1" or when enabled was
        // cleared.
        return "1".equals(disabled) || !enabled;
    }

    public boolean isTimer() {
        return isTimer;
    }

    public boolean isMarker() {
        return isMarkerService(getServiceRef(), getServiceName());
    }

    public boolean isHeader() {
        // Any pendingTitle, even an empty one, makes the entry a header.
        return pendingTitle != null;
    }

    public boolean isEmpty() {
        return getTitle() == null || getTitle().length() == 0;
    }

    public boolean isValid() {
        // Needs both times and a non-empty title.
        return startTime != null && endTime != null && !isEmpty();
    }

    public boolean isInvalid() {
        return !isValid();
    }

    public boolean isVisible() {
        return !hidden && !isMarker();
    }

    /** A recording on the receiver or a downloaded file, as opposed to a live event. */
    public boolean isMovie() {
        // Any one of the file reference, the recording's service reference or the local-file flag
        // marks a recording.
        return file != null || serviceRefFile != null || localFile;
    }

    public boolean isRecording() {
        return isMovie();
    }

    public boolean isFileEvent() {
        return isMovie();
    }

    public boolean isStreamable() {
        return getServiceRef() != null && !isMarker();
    }

    public boolean isPlayable() {
        // Cards carry a kind and are never playable, even when they have a reference.
        return getKind() == null && (isMovie() || getServiceRef() != null);
    }

    public boolean isProtected() {
        return false;
    }

    public boolean isFinished() {
        // Measured against the device clock, whereas isPast and isCurrent use AppController's
        // server time, so the two can disagree when those clocks differ.
        return endTime != null && endTime.getTime() < System.currentTimeMillis();
    }

    public boolean isPast() {
        return endTime != null && endTime.getTime() < AppController.getServerTime().getTime();
    }

    public boolean isOver() {
        return isPast();
    }

    public boolean isActive() {
        return isCurrent();
    }

    public boolean isCurrent() {
        long now = AppController.getServerTime().getTime();
        // The interval is half-open: true from the start millisecond up to, but not including, the
        // end millisecond.
        return startTime != null && endTime != null && startTime.getTime() <= now && endTime.getTime() > now;
    }

    public boolean canRecord() {
        // Needs a live event that has not ended and that has a reference.
        return !isMovie() && !isPast() && getServiceRef() != null;
    }

    public boolean overlapsTime(Date date, long windowMillis) {
        if (startTime == null || endTime == null || date == null) {
            return false;
        }
        long from = date.getTime();
        // The +1 makes the end of the window inclusive. With date at 20:00 and a window of 3600000
        // ms, an event starting exactly at 21:00 overlaps, while one ending exactly at 20:00 does
        // not.
        return startTime.getTime() < from + windowMillis + 1 && endTime.getTime() > from;
    }

    /** The same entry: the same channel and the same start. */
    public boolean sameEntry(EpgEvent2 other) {
        // Starts are compared to the millisecond, and a missing start counts as 0, so two entries
        // without a start on the same channel match.
        return other != null && equalStrings(getServiceRef(), other.getServiceRef()) && getStartMillis() == other.getStartMillis();
    }

    /** The same broadcast: the same channel and title, starting at the same minute. */
    public boolean sameEvent(EpgEvent2 other) {
        return sameEntry(other) && equalStrings(getTitle(), other.getTitle());
    }

    public boolean isSameEvent(EpgEvent2 other) {
        // Identity short-circuits the field comparison.
        return other != null && (this == other || sameEvent(other));
    }

    public boolean isSameAs(EpgEvent2 other) {
        return isSameEvent(other);
    }

    private static boolean equalStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public long getStartMillis() {
        return startTime == null ? 0L : startTime.getTime();
    }

    public long getEndMillis() {
        return endTime == null ? 0L : endTime.getTime();
    }

    public long getBeginSeconds() {
        return getStartMillis() / 1000L;
    }

    public long getEndSeconds() {
        return getEndMillis() / 1000L;
    }

    /** 1 when the timer only switches to the channel instead of recording. */
    public String getJustPlay() {
        return justPlay == null ? "0" : justPlay;
    }

    /** What the receiver does after the recording; 3 lets it decide. */
    public String getAfterEvent() {
        return afterEvent == null ? "3" : afterEvent;
    }

    /** Whether the player may offer the paid features for this event. */
    public boolean getPremium() {
        return AppController.isPremiumMode();
    }

    public long getStartValue() {
        return getStartMillis();
    }

    public long getEndValue() {
        return getEndMillis();
    }

    public int getDuration() {
        return duration;
    }

    public Date getTime() {
        return startTime;
    }

    public Date getReferenceTime() {
        // Falls back to the current device time when no start is known, as a new Date on each
        // call.
        return startTime != null ? startTime : new Date();
    }

    public String getDisplayDate() {
        // Formatted once and cached in displayDate: a later setStart does not refresh it, and only
        // setDisplayDate replaces it.
        if (displayDate == null && startTime != null) {
            displayDate = DatabaseHelper.getDateFormat().format(startTime);
        }
        return displayDate;
    }

    public void setDisplayDate(String value) {
        displayDate = value;
    }

    public void setStart(Date value) {
        // All start setters end here. When an end is already set, the duration fields are
        // recomputed; otherwise they keep their values.
        startTime = value;
        calculateDuration();
    }

    public void setStartTime(Date value) {
        setStart(value);
    }

    public void setStartDate(Date value) {
        setStart(value);
    }

    public void setTime(Date value) {
        setStart(value);
    }

    /** Seconds since 1970, as the web interface and the app's own web server send them. */
    public void setStartTime(String epochSeconds) {
        try {
            // Multiplies the seconds by 1000 as a long, so "90" gives a start 90000 ms after the
            // epoch. Null, blank or non-numeric text is logged and leaves the start unchanged.
            setStart(new Date(Long.parseLong(epochSeconds.trim()) * 1000L));
        } catch (Exception e) {
            AppController.log("Invalid start " + epochSeconds, false, false, false);
        }
    }

    public void setStartText(String epochSeconds) {
        setStartTime(epochSeconds);
    }

    public void setEnd(Date value) {
        // As with setStart, the duration follows only when both times are known.
        endTime = value;
        calculateDuration();
    }

    public void setEndTime(Date value) {
        setEnd(value);
    }

    public void setEndDate(Date value) {
        setEnd(value);
    }

    /** The duration in minutes, as the database's duration column keeps it. The end follows from the start. */
    public void setDuration(String minutes) {
        try {
            // Converts minutes to seconds: "90" gives 5400 seconds and, with a start set, an end
            // 90 minutes later. Text that fails to parse is logged and changes nothing.
            setDuration(Integer.parseInt(minutes.trim()) * 60);
        } catch (Exception e) {
            AppController.log("Invalid duration " + minutes, false, false, false);
        }
    }

    public void setDuration(int seconds) {
        duration = seconds;
        // A zero or negative value counts as no duration.
        hasDuration = seconds > 0;
        // Moves the end, not the start; without a start the end stays as it was.
        calculateEndTime();
    }

    public void setDurationSeconds(int seconds) {
        setDuration(seconds);
    }

    public void setDurationMinutes(int minutes) {
        // Stores only the minute field, leaving duration and the end untouched.
        durationMinutes = minutes;
    }

    public int computeDurationMinutes() {
        return duration / 60;
    }

    private void calculateDuration() {
        if (startTime != null && endTime != null) {
            // A start of 20:00 and an end of 21:30 give duration 5400, durationMs 5400000 and
            // durationMinutes 90. An end before the start gives a negative duration and
            // hasDuration false.
            duration = (int) ((endTime.getTime() - startTime.getTime()) / 1000L);
            durationMs = endTime.getTime() - startTime.getTime();
            durationMinutes = duration / 60;
            hasDuration = duration > 0;
        }
    }

    /** Sets the end from the start and the duration. */
    public void calculateEndTime() {
        if (startTime != null) {
            // duration * 1000L widens to long before multiplying, so a large duration does not
            // overflow int; nothing happens without a start.
            endTime = new Date(startTime.getTime() + duration * 1000L);
            durationMs = duration * 1000L;
            durationMinutes = duration / 60;
        }
    }

    public void computeEnd() {
        calculateEndTime();
    }

    public Date computeEndTime() {
        // Returns a new end without storing it. A positive length (in seconds) wins over duration,
        // so length 3600 ends one hour after the start.
        return startTime == null ? null : new Date(startTime.getTime() + (length > 0 ? length : duration) * 1000L);
    }

    /**
     * Fills the times that are missing: without any, a recording of length seconds ends now; with a start
     * only, the end follows from the duration.
     */
    public void updateTimes() {
        // With only an end set, nothing changes. A length of 1800 and no times gives an end of now
        // and a start 30 minutes earlier.
        if (startTime == null && endTime == null) {
            endTime = new Date();
            startTime = new Date(endTime.getTime() - length * 1000L);
            duration = length;
            hasDuration = length > 0;
        } else if (endTime == null) {
            calculateEndTime();
        }
    }

    /** The values the lists show that follow from the others: duration from the length, minutes seen. */
    public void computeDerived() {
        // Fills duration only while it is still 0, so a duration already derived from the times is
        // kept.
        if (length > 0 && duration == 0) {
            duration = length;
            hasDuration = true;
        }
        if (seen != null) {
            seenSeconds = seen;
        }
    }

    public void finishLoading() {
        // Derived values come first; then an end is computed only when none was loaded, and
        // computeEndTime prefers length over duration.
        computeDerived();
        if (endTime == null) {
            endTime = computeEndTime();
        }
    }

    public void loadDetails(boolean force) {
        // A known next event is kept unless force is set.
        if (nextEvent == null || force) {
            String ref = getServiceRef();
            // Recordings and entries without a reference or a start are skipped.
            if (ref != null && startTime != null && !isMovie()) {
                EpgEvent2 next = AppController.getInstance().database.getNowPlayingEvent(ref, getServiceName(), getTitle(), false);
                // The database's now-playing event is taken only when it starts after this one, so
                // getting back the current event itself leaves nextEvent unchanged.
                if (next != null && next.getStartMillis() > getStartMillis()) {
                    nextEvent = next;
                }
            }
        }
    }

    public void setNextTitle(String value) {
        nextTitle = value;
    }

    public boolean hasArchive() {
        return hasArchive;
    }

    public void setNextEvent(EpgEvent2 value) {
        nextEvent = value;
    }

    /** A live event whose bouquet is not known yet; playing it needs one loaded first. */
    public boolean needsBouquet() {
        return !isMovie() && (bouquetName == null || bouquetName.length() == 0);
    }

    public void setBouquetReference(String value) {
        bouquetKey = value;
    }

    public void setBouquetTitle(String value) {
        // Writes bouquetName too, which needsBouquet reads.
        bouquetTitle = value;
        bouquetName = value;
    }

    public void setMovieServiceRef(String value) {
        serviceRefFile = value;
    }

    public void setMovieFileRef(String value) {
        file = value;
    }

    public void setSeen(Integer value) {
        seen = value;
    }

    public void setSeenPercent(Float value) {
        // Both percent fields end up holding the same Float.
        progress = value;
        progressPercent = value;
    }

    public void setSeenPercent(float value) {
        setSeenPercent(Float.valueOf(value));
    }

    public void setProgress(float value) {
        setSeenPercent(value);
    }

    public void markConflict() {
        conflict = true;
    }

    public String describe() {
        // Also writes the text to the app log on each call; a missing title or time appears as
        // "null".
        String text = getTitle() + " " + formatDate(startTime) + " - " + formatDate(endTime);
        AppController.log("Event: " + text, false, false, false);
        return text;
    }

    @Override
    public String toString() {
        // Never null: an entry without a title gives an empty string.
        return getTitle() == null ? "" : getTitle();
    }
}
