/*
 * Turns several JSON response shapes into model objects, with the integer passed to the
 * constructor choosing the shape in parse. Types 0 to 4 read one top-level object into a single
 * holder: cut positions grouped by type, a key-to-text table, two layouts of success flag plus
 * message, and version strings. Types 5, 6 and 7 read a top-level array of categories, live
 * channels or series, and any other type reads an array of VOD streams, each wrapped in a
 * ListResult. The static read methods each consume exactly one JSON object from the shared reader,
 * which keeps the array loops in parse aligned.
 */
package app.json.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import app.logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.epg2.AppController;

import app.enigma2.xml.LocalizedText;
import app.enigma2.xml.ResultState;
import app.enigma2.xml.VersionState;

import app.model.LiveChannel;
import app.model.Series;
import app.model.TaggedRecord;
import app.model.VodStream;

import app.model2.ServiceCache;

import app.result.ListResult;

public final class TypedJsonParser extends BaseJsonParser {
    /**
     * Selects the format in parse: 0 cut positions, 1 translations, 2 and 3 result states, 4
     * version info, 5 categories, 6 live channels, 7 series, and any other value VOD streams. It
     * is fixed for the life of the parser.
     */
    public final int type;

    /**
     * No range check is made on j; values outside 0 to 7 fall to the VOD stream branch.
     */
    public TypedJsonParser(int j) {
        type = j;
    }

    // Reads one cut entry and files its position under its type in the map
    public static void readPositions(JsonReader reader, HashMap map) throws IOException {
        // beginObject sits outside the try, so an element that is not an object throws here, and
        // that exception is caught by the cuts loop in parse.
        reader.beginObject();
        // type and pos hold the current pair until both halves are seen. They may arrive in either
        // order, with other keys between them.
        Integer type = null;
        Long pos = null;
        // The body of this loop always ends in endObject and return, so it runs once. The try only
        // keeps a failure in the key loop from bypassing endObject.
        while (true) {
            try {
                while (reader.hasNext()) {
                    if (JsonToken.NAME.equals(reader.peek())) {
                        final String key = reader.nextName();
                        try {
                            if ("type".equals(key)) {
                                // readText accepts a JSON number or string, so both 3 and "3"
                                // parse. Non-numeric text makes valueOf throw, and the catch below
                                // logs it.
                                type = Integer.valueOf(readText(reader));
                            } else if ("pos".equals(key)) {
                                pos = Long.valueOf(readText(reader));
                            } else {
                                reader.skipValue();
                            }
                        } catch (Exception e) {
                            AppController.log("JSON Exception: " + key + " " + e.getMessage(), false, false, false);
                            reader.skipValue();
                        }
                    } else {
                        reader.skipValue();
                    }
                    // Once both halves are known, the position is appended to the list for that
                    // type, and the list is created on first use. Both halves are then cleared so
                    // a further pair in the same object starts fresh. For example, {"type": 3,
                    // "pos": 90000} adds 90000L to map.get(3), and a later entry of type 3 appends
                    // to the same list. A type without a pos, or a pos without a type, adds
                    // nothing.
                    if (type != null && pos != null) {
                        if (map.get(type)==null) {
                            map.put(type, new ArrayList());
                        }
                        ((List) map.get(type)).add((long) pos);
                        type = null;
                        pos = null;
                    }
                }
            } catch (Exception e) {
                Logger2.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
            }
            reader.endObject();
            return;
        }
    }

    /**
     * Fields are not named after the keys. category_id fills name, category_name fills tag, and
     * parent_id fills appId. appId is null for JSON null or non-integer text.
     */
    public static TaggedRecord readCategory(JsonReader reader) throws IOException {
        TaggedRecord category = new TaggedRecord();
        // If the element is not an object, beginObject throws before the try, so the error reaches
        // the array loop in parse instead of being logged here.
        reader.beginObject();
        try {
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    final String key = reader.nextName();
                    try {
                        if ("category_id".equals(key)) {
                            category.name = readText(reader);
                        } else if ("category_name".equals(key)) {
                            category.tag = readText(reader);
                        } else if ("parent_id".equals(key)) {
                            category.appId = readInteger(reader);
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        AppController.logException("JSON Exception Cat: " + key + " " + e.getMessage(), e);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            AppController.logException("JSON Exception HasNext: "+e.getMessage(), e);
        }
        // endObject runs even when the loop failed. In that case it throws unless the reader
        // already stands at the end of the object, and the throw ends the array loop in parse.
        reader.endObject();
        return category;
    }

    /**
     * Fills a LiveChannel from one stream object. num, stream_id, tv_archive and
     * tv_archive_duration go through readInteger and stay null when missing, null or not an
     * integer. tv_archive_duration lands in duration and custom_sid in sid, and is_adult is kept
     * as text.
     */
    public static LiveChannel readChannel(JsonReader reader) throws IOException {
        LiveChannel channel = new LiveChannel();
        reader.beginObject();
        try {
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    final String key = reader.nextName();
                    try {
                        if ("num".equals(key)) {
                            channel.num=readInteger(reader);
                        } else if ("name".equals(key)) {
                            channel.name=readText(reader);
                        } else if ("stream_type".equals(key)) {
                            channel.streamType=readText(reader);
                        } else if ("stream_id".equals(key)) {
                            channel.streamId=readInteger(reader);
                        } else if ("stream_icon".equals(key)) {
                            channel.icon=readText(reader);
                        } else if ("added".equals(key)) {
                            channel.added=readText(reader);
                        } else if ("is_adult".equals(key)) {
                            channel.adult=readText(reader);
                        } else if ("category_id".equals(key)) {
                            // category_id, category_name and direct_source are read only to
                            // consume their values; nothing is stored for them.
                            readText(reader);
                        } else if ("category_name".equals(key)) {
                            readText(reader);
                        } else if ("custom_sid".equals(key)) {
                            channel.sid=readText(reader);
                        } else if ("tv_archive".equals(key)) {
                            channel.tvArchive=readInteger(reader);
                        } else if ("direct_source".equals(key)) {
                            readText(reader);
                        } else if ("tv_archive_duration".equals(key)) {
                            channel.duration=readInteger(reader);
                        } else if ("epg_channel_id".equals(key)) {
                            channel.epgChannelId=readText(reader);
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        AppController.logException("JSON Exception Channels: " + key + " " + e.getMessage(), e);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            AppController.logException("JSON Exception HasNext: " + e.getMessage(), e);
        }
        reader.endObject();
        return channel;
    }

    /**
     * Fills a Series from one series object. rating_5based goes to ratingFive, youtube_trailer to
     * trailer and episode_run_time to runtime. num and series_id become integers through
     * readInteger, and everything else stays text, including category_id, rating and releaseDate.
     */
    public static Series readSeries(JsonReader reader) throws IOException {
        Series series = new Series();
        reader.beginObject();
        try {
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    final String key = reader.nextName();
                    try {
                        if ("num".equals(key)) {
                            series.num=readInteger(reader);
                        } else if ("name".equals(key)) {
                            series.name=readText(reader);
                        } else if ("series_id".equals(key)) {
                            series.seriesId=readInteger(reader);
                        } else if ("cover".equals(key)) {
                            series.cover=readText(reader);
                        } else if ("plot".equals(key)) {
                            series.plot=readText(reader);
                        } else if ("cast".equals(key)) {
                            series.cast=readText(reader);
                        } else if ("director".equals(key)) {
                            series.director=readText(reader);
                        } else if ("genre".equals(key)) {
                            series.genre=readText(reader);
                        } else if ("releaseDate".equals(key)) {
                            series.releaseDate=readText(reader);
                        } else if ("last_modified".equals(key)) {
                            series.lastModified=readText(reader);
                        } else if ("rating".equals(key)) {
                            series.rating=readText(reader);
                        } else if ("rating_5based".equals(key)) {
                            series.ratingFive=readText(reader);
                        } else if ("youtube_trailer".equals(key)) {
                            series.trailer=readText(reader);
                        } else if ("episode_run_time".equals(key)) {
                            series.runtime=readText(reader);
                        } else if ("category_id".equals(key)) {
                            series.categoryId=readText(reader);
                        } else if ("backdrop_path".equals(key)) {
                            // backdrop_path is skipped without being read, the same as any
                            // unlisted key.
                            reader.skipValue();
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        AppController.logException("JSON Exception Series: " + key + " " + e.getMessage(), e);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            AppController.logException("JSON Exception HasNext: " + e.getMessage(), e);
        }
        reader.endObject();
        return series;
    }

    /**
     * Fills a VodStream from one stream object. container_extension is stored as extension, and
     * category_id is kept as text, unlike in readChannel. direct_source is consumed and dropped,
     * and archive keys such as tv_archive fall to skipValue.
     */
    public static VodStream readVodStream(JsonReader reader) throws IOException {
        VodStream vodStream = new VodStream();
        reader.beginObject();
        try {
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    final String key = reader.nextName();
                    try {
                        if ("num".equals(key)) {
                            vodStream.num=readInteger(reader);
                        } else if ("name".equals(key)) {
                            vodStream.name=readText(reader);
                        } else if ("stream_type".equals(key)) {
                            vodStream.streamType=readText(reader);
                        } else if ("stream_id".equals(key)) {
                            vodStream.streamId=readInteger(reader);
                        } else if ("stream_icon".equals(key)) {
                            vodStream.icon=readText(reader);
                        } else if ("added".equals(key)) {
                            vodStream.added=readText(reader);
                        } else if ("is_adult".equals(key)) {
                            vodStream.adult=readText(reader);
                        } else if ("category_id".equals(key)) {
                            vodStream.categoryId=readText(reader);
                        } else if ("custom_sid".equals(key)) {
                            vodStream.sid=readText(reader);
                        } else if ("container_extension".equals(key)) {
                            vodStream.extension=readText(reader);
                        } else if ("rating".equals(key)) {
                            vodStream.rating=readText(reader);
                        } else if ("rating_5based".equals(key)) {
                            vodStream.ratingFive=readText(reader);
                        } else if ("direct_source".equals(key)) {
                            readText(reader);
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        AppController.logException("JSON Exception VOD: " + key + " " + e.getMessage(), e);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            AppController.logException("JSON Exception HasNext: " + e.getMessage(), e);
        }
        reader.endObject();
        return vodStream;
    }

    /**
     * Each branch reads the whole response and returns, closing the reader only after a complete
     * read. Formats 1 to 4 return a one-element list even when reading failed, holding whatever
     * fields were filled. Format 0 returns an empty list unless its result flag was true.
     */
    @Override
    public final List parse(final JsonReader reader) {
        final List channelList;
        switch (type) {
            case 0:
                channelList = new ArrayList();
                // Cuts are collected straight into serviceCache.cache, which readPositions fills
                // as a map from cut type to a list of Long positions.
                final ServiceCache serviceCache = new ServiceCache();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (JsonToken.NAME.equals(reader.peek())) {
                            final String key = reader.nextName();
                            // cuts may come before or after result, because the cache is only
                            // checked and returned once the whole object has been read.
                            if ("cuts".equals(key)) {
                                try {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        readPositions(reader, serviceCache.cache);
                                    }
                                    reader.endArray();
                                } catch (Exception e) {
                                    // On a failure inside the array, skipValue is attempted;
                                    // positions already filed stay in the map.
                                    reader.skipValue();
                                }
                            } else if ("result".equals(key)) {
                                // A boolean true, the number 1 or the string "true" in any case
                                // sets initialized. Values such as false, 0, 2, other strings,
                                // null or a nested value leave it false.
                                serviceCache.initialized = "true".equalsIgnoreCase(readBoolOrString(reader));
                            } else {
                                reader.skipValue();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                } catch (Exception e) {
                    AppController.logException("JSON Exception Complete ", e);
                }
                // Only an explicit true result publishes the cache. If the result is false or
                // absent, or reading failed before it, the list is empty even when cuts were
                // found.
                if (serviceCache.initialized) {
                    channelList.add(serviceCache);
                }
                return channelList;
            case 1:
                final LocalizedText localizedText = new LocalizedText();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (JsonToken.NAME.equals(reader.peek())) {
                            String key = reader.nextName();
                            // Every key becomes a translation with its readText value. A null
                            // value, or a nested object or array, is stored as "" (the nested
                            // value is logged and skipped first).
                            String val = readText(reader);
                            localizedText.translations.put(key, val);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                } catch (Exception e2) {
                    AppController.log("JSON Exception", false, false, false);
                }
                return Collections.singletonList(localizedText);
            case 2:
                final ResultState resultState = new ResultState();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (JsonToken.NAME.equals(reader.peek())) {
                            // Only "Result" is read. For any other key the name is consumed but
                            // its value is not, so the next pass sees a value token and the else
                            // branch skips it.
                            if ("Result".equals(reader.nextName())) {
                                try {
                                    reader.beginArray();
                                    // The array is read in pairs, flag first and then message, and
                                    // each pair overwrites the previous one. For example, [true,
                                    // "Done"] gives success true and message "Done"; with several
                                    // pairs only the last remains.
                                    while (reader.hasNext()) {
                                        resultState.success = "true".equalsIgnoreCase(readBoolOrString(reader));
                                        resultState.message = readText(reader);
                                    }
                                    reader.endArray();
                                } catch (Exception e) {
                                    reader.skipValue();
                                }
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                } catch (Exception e) {
                    Logger2.logException(e, new StringBuilder("JSON Exception:"), false, false, false);
                }
                return Collections.singletonList(resultState);
            case 3:
                final ResultState resultState2 = new ResultState();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (JsonToken.NAME.equals(reader.peek())) {
                            final String key = reader.nextName();
                            // Here the flag and message are separate keys of the top-level object.
                            // As in format 2, values of other keys are skipped by the else branch
                            // on the next pass.
                            if ("message".equals(key)) {
                                resultState2.message = readText(reader);
                            } else if ("result".equals(key)) {
                                resultState2.success = "true".equalsIgnoreCase(readBoolOrString(reader));
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                } catch (Exception e) {
                    AppController.log("JSON Exception", false, false, false);
                }
                return Collections.singletonList(resultState2);
            case 4:
                final VersionState versionState = new VersionState();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (JsonToken.NAME.equals(reader.peek())) {
                            final String key = reader.nextName();
                            // The three version values are stored as text with no comparison here.
                            // Unknown keys are skipped on the next pass, as above.
                            if ("current".equals(key)) {
                                versionState.current = readText(reader);
                            } else if ("required".equals(key)) {
                                versionState.required = readText(reader);
                            } else if ("notification".equals(key)) {
                                versionState.notification = readText(reader);
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                } catch (Exception e) {
                    AppController.log("JSON Exception", false, false, false);
                }
                return Collections.singletonList(versionState);
            case 5:
                channelList = new ArrayList();
                try {
                    // Categories arrive as a top-level array whose elements must be objects. The
                    // first failure ends the loop, and the categories read so far are kept.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        channelList.add(readCategory(reader));
                    }
                    reader.endArray();
                    reader.close();
                } catch (Exception e) {
                    AppController.logException("JSON Exception Complete ", e);
                }
                // The list is wrapped in ListResult, which this method returns in place of the
                // plain list.
                return new ListResult(channelList);
            case 6:
                channelList = new ArrayList();
                try {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Same loop as the categories, with readChannel reading each element.
                        channelList.add(readChannel(reader));
                    }
                    reader.endArray();
                    reader.close();
                } catch (Exception e) {
                    AppController.logException("JSON Exception Complete ", e);
                }
                return new ListResult(channelList);
            case 7:
                channelList = new ArrayList();
                try {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Same loop again, with readSeries reading each element.
                        channelList.add(readSeries(reader));
                    }
                    reader.endArray();
                    reader.close();
                } catch (Exception e) {
                    AppController.logException("JSON Exception Complete ", e);
                }
                return new ListResult(channelList);
            default:
                // Every type other than 0 to 7 lands here and is read as an array of VOD streams.
                channelList = new ArrayList();
                try {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        channelList.add(readVodStream(reader));
                    }
                    reader.endArray();
                    reader.close();
                } catch (Exception e) {
                    AppController.logException("JSON Exception Complete ", e);
                }
                return new ListResult(channelList);
        }
    }
}
