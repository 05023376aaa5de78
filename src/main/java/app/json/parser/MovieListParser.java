/*
 * Reads a movie-list response into a list of EpgEvent objects; the response is an object holding a
 * "movies" array and a "directory" string. parse walks the top level and hands each array element
 * to readMovie. After the reader is done, it copies the directory onto every movie's rating.
 * Unknown keys and failed values are logged or skipped, and whatever was read before an error is
 * still returned.
 */
package app.json.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.epg2.AppController;

import app.model2.EpgEvent;
import app.model2.EpgEvent2;

import app.logging.Logger2;

public final class MovieListParser extends BaseJsonParser
{
    /**
     * Set by parse when the response has a "directory" key; otherwise directory stays null and so
     * does every movie's rating. Neither field is reset at the start of parse.
     */
    public boolean hasDirectory = false;
    public String directory;

    /**
     * Most keys land in EpgEvent fields with other names: serviceref fills description,
     * description fills genre, descriptionExtended fills provider, recordingtime fills startTime,
     * length fills duration, filename fills reference, tags fills endTime, filesize fills
     * shortText and lastseen fills year. Only title, channel, genre and provider pass through
     * EpgEvent2.normalizeText; the rest keep the raw readText result.
     */
    public static EpgEvent readMovie(final JsonReader reader)throws IOException {
        EpgEvent movie = new EpgEvent();
        reader.beginObject();
        try {
            while (reader.hasNext())
            {
                if (JsonToken.NAME.equals(reader.peek())) {
                    final String key = reader.nextName();
                    try{
                        if ("eventname".equals(key)) {
                            movie.title = EpgEvent2.normalizeText(readText(reader));
                        } else if ("serviceref".equals(key)) {
                            movie.description = readText(reader);
                        } else if ("servicename".equals(key)) {
                            movie.channel = EpgEvent2.normalizeText(readText(reader));
                        } else if ("description".equals(key)) {
                            movie.genre = EpgEvent2.normalizeText(readText(reader));
                        } else if ("descriptionExtended".equals(key)) {
                            movie.provider = EpgEvent2.normalizeText(readText(reader));
                        } else if ("recordingtime".equals(key)) {
                            movie.startTime = readText(reader);
                        } else if ("length".equals(key)) {
                            movie.duration = readText(reader);
                        } else if ("filename".equals(key)) {
                            movie.reference = readText(reader);
                        } else if ("tags".equals(key)) {
                            movie.endTime = readText(reader);
                        } else if ("filesize".equals(key)) {
                            movie.shortText = readText(reader);
                        } else if ("lastseen".equals(key)) {
                            movie.year = readText(reader);
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        // A failure on one key is logged together with that key, and the loop goes
                        // on to the following tokens rather than dropping the movie.
                        AppController.log("JSON Exception: " + key + " " + e.getMessage(), false, false, false);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            Logger2.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
        }
        // Runs even after the loop above failed. If the object is not at its end here, the
        // exception goes to parse, whose catch stops the whole read.
        reader.endObject();
        return movie;
    }

    @Override
    public final List parse(final JsonReader reader) {
        final List movieList = new ArrayList();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    final String key = reader.nextName();
                    // A failure inside the array is caught here and skipValue is attempted; movies
                    // already added stay in the list.
                    if ("movies".equals(key)) {
                            try {
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    movieList.add(readMovie(reader));
                                }
                                reader.endArray();
                            } catch(Exception e){
                                reader.skipValue();
                            }
                    } else if ("directory".equals(key)) {
                        directory = readText(reader);
                        hasDirectory = true;
                    }else{
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        }
        catch (Exception e) {
            // Failures are only logged; the movies read so far are still returned and still
            // receive the directory below.
            AppController.logException("JSON Exception Complete ", e);
        }
        // every movie gets the directory it was listed from
        for(Object o : movieList){
            ((EpgEvent) o).rating = directory;
        }
        return movieList;
    }
}
