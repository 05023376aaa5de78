/*
 * Streams a timer list response with android.util.JsonReader: parse walks the top object, reads
 * each entry of the "timers" array through readTimer, and skips every other key. readTimer maps
 * each known key onto a TimerItem field, using readDate and readInt to turn the inherited number
 * reads into Date and int values. Any failure ends parsing and keeps the timers read so far.
 */
package app.json.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.timers.TimerItem;

/**
 * Reads OpenWebif's /api/timerlist: each entry of "timers" becomes a TimerItem, its values stored
 * in the same fields the e2timer XML reader fills. parsed tells whether a "timers" list was read.
 */
public final class TimerJsonHandler extends BaseJsonParser {
    /**
     * Set as soon as the array is reached, even if reading it fails later, so true with a short
     * list can mean a partial read.
     */
    public boolean parsed;

    @Override
    public final List parse(JsonReader reader) {
        List timers = new ArrayList();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // The name is read before peek, and a "timers" key whose value is not an array
                // goes to skipValue, which keeps the reader in step.
                if ("timers".equals(reader.nextName()) && JsonToken.BEGIN_ARRAY.equals(reader.peek())) {
                    parsed = true;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        timers.add(readTimer(reader));
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            AppController.logException("JSON Exception timerlist", e);
        }
        return timers;
    }

    /**
     * Values are epoch seconds, and the long multiplier avoids int overflow: 3,000,000 seconds
     * times 1000 exceeds the int range but fits in a long. A missing value yields null.
     */
    private static Date readDate(JsonReader reader) {
        Integer seconds = readInteger(reader);
        return seconds == null ? null : new Date(seconds * 1000L);
    }

    /**
     * A missing value becomes 0.
     */
    private static int readInt(JsonReader reader) {
        Integer value = readInteger(reader);
        return value == null ? 0 : value;
    }

    public static TimerItem readTimer(JsonReader reader) throws java.io.IOException {
        TimerItem timer = new TimerItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "eit": timer.serviceId = readText(reader); break;
                case "disabled": timer.beforeMinutes = readInt(reader); break;
                // startTime is set first because durationMs is derived from it by
                // TimerItem.toMinuteMillis. The same order holds for endTime and margin.
                case "begin": timer.startTime = readDate(reader); timer.durationMs = TimerItem.toMinuteMillis(timer.startTime); break;
                case "end": timer.endTime = readDate(reader); timer.margin = TimerItem.toMinuteMillis(timer.endTime); break;
                case "startprepare": timer.createdDate = readDate(reader); break;
                case "justplay": timer.priorityLevel = readInt(reader); break;
                case "always_zap": timer.sortOrder = readInt(reader); break;
                case "afterevent": timer.hourValue = readInt(reader); break;
                // Integer division by 60 drops the remainder, so 5400 gives 90 and 125 gives 2.
                case "duration": timer.lengthHours = readInt(reader) / 60; break;
                case "name": timer.title = EpgEvent2.normalizeText(readText(reader)); break;
                case "description": timer.setDescription(readText(reader)); break;
                case "descriptionextended": timer.setExtendedDescription(readText(reader)); break;
                case "servicename": timer.dayNames = EpgEvent2.normalizeText(readText(reader)); break;
                case "serviceref": timer.daysSpec = readText(reader); break;
                // The text None, in any letter case, is stored as an empty string, and anything
                // else is stored as read.
                case "location": String location = readText(reader); timer.location = "None".equalsIgnoreCase(location) ? "" : location; break;
                case "tags": timer.channelName = readText(reader); break;
                case "filename": timer.sourceId = readText(reader); break;
                case "nextactivation": timer.sourceName = readText(reader); break;
                case "state": timer.setStatus(readText(reader)); break;
                case "repeated": timer.repeatMode = readInt(reader); break;
                case "dontsave": timer.flags = readInt(reader); break;
                case "cancelled": timer.weekdays = readBoolOrString(reader); break;
                case "toggledisabled": timer.repeatCount = readInt(reader); break;
                case "vpsplugin_enabled": timer.setPaused(readBoolOrString(reader)); break;
                case "vpsplugin_overwrite": timer.setSilent(readBoolOrString(reader)); break;
                case "vpsplugin_time":
                    Date vpsTime = readDate(reader);
                    // A zero or missing time leaves rangeStart as it was.
                    if (vpsTime != null && vpsTime.getTime() > 0) {
                        timer.rangeStart = vpsTime;
                    }
                    break;
                // Unknown keys are skipped together with their values, so extra fields in the
                // response do not break the read.
                default: reader.skipValue(); break;
            }
        }
        // Reading must end on endObject so that the caller's loop lands on the next array entry.
        reader.endObject();
        return timer;
    }
}
