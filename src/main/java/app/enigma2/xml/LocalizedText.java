/*
 * Holds text per language key and returns the requested key's entry, else the "en" entry, else an
 * empty string.
 */
package app.enigma2.xml;

import java.util.HashMap;

public final class LocalizedText {
    public final HashMap<String, String> translations = new HashMap<String, String>();
    
    public final String translate(final String key) {
        if (translations.containsKey(key)) {
            return translations.get(key);
        } else if (translations.containsKey("en")) {
            return translations.get("en");
        }
        
        return "";
    }
}
