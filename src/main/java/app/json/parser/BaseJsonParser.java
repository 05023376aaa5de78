/*
 * Base for response parsers that walk an android.util.JsonReader: subclasses implement parse, and
 * the static helpers turn the next JSON value into a String or Integer, whatever its token type.
 * Each helper consumes exactly one value, or in readText's case possibly a key name, so the
 * caller's object loop stays in step with the stream.
 */
package app.json.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.List;

import app.epg2.AppController;

import app.model2.ResponseParser;

public abstract class BaseJsonParser implements ResponseParser
{
    abstract public List parse(JsonReader reader);

    /**
     * A boolean gives "True" or "False". A number gives "True" only when it reads as int 1, so 1
     * gives "True" and 0 or 2 give "False". A string is returned unchanged and unstripped. Null,
     * arrays and objects are skipped and count as "False". Callers compare the result with "true"
     * ignoring case.
     */
    public static String readBoolOrString(final JsonReader reader) throws IOException{
        if (JsonToken.BOOLEAN.equals(reader.peek()))
            return reader.nextBoolean()?"True":"False";
        else if (JsonToken.NUMBER.equals(reader.peek()))
            return reader.nextInt()==1?"True":"False";
        else if (JsonToken.STRING.equals(reader.peek())) {
            return reader.nextString();}
        else {
            reader.skipValue();
        }
        return "False";
    }

    /**
     * Returns null for JSON null, for other token types (which are logged and skipped) and for any
     * exception, including text that Integer.valueOf rejects. For example "42" and 42 both give
     * 42, while "4.5" or "12a" give null after the value has been consumed.
     */
    public static Integer readInteger(final JsonReader reader) {
        try
        {
            if (JsonToken.STRING.equals(reader.peek())) {
                return Integer.valueOf(AppController.stripControlChars(reader.nextString()));
            } else if (JsonToken.NUMBER.equals(reader.peek())) {
                return Integer.valueOf(AppController.stripControlChars(String.valueOf(reader.nextString())));
            } else if (JsonToken.NULL.equals(reader.peek())) {
                reader.skipValue();
            } else {
                AppController.logError("Unknown JSON type " + reader.peek());
                reader.skipValue();
            }
            return null;
        }
        catch(Exception e){}
        return null;
    }

    /**
     * Null and unknown tokens give "". Booleans give lowercase "true"/"false", unlike the
     * capitalised result of readBoolOrString. A pending key name is consumed and returned as if it
     * were a value.
     */
    public static String readText(final JsonReader reader)throws IOException {
        if (JsonToken.STRING.equals(reader.peek())) {
            return AppController.stripControlChars(reader.nextString());
        } else if (JsonToken.NUMBER.equals(reader.peek())) {
            return AppController.stripControlChars(String.valueOf(reader.nextString()));
        } else if (JsonToken.NULL.equals(reader.peek())) {
            reader.skipValue();
        } else if (JsonToken.NAME.equals(reader.peek())) {
            return AppController.stripControlChars(reader.nextName());
        } else if (JsonToken.BOOLEAN.equals(reader.peek())) {
            return String.valueOf(reader.nextBoolean()).toString();
        } else {
            AppController.logError("Unknown JSON type " + reader.peek());
            reader.skipValue();
        }
        return "";
    }
}
