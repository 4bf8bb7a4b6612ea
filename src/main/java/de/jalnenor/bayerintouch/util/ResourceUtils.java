/*
 * Maps a language code to its icon drawable through the matching position in two parallel arrays.
 * sLanguages and sLanguageIconIds must therefore keep the same order and length.
 */
package de.jalnenor.bayerintouch.util;

import com.jalnenor.intouchPrivate.R;

/**
 * Utils class that retrieves the application's icon resources based on the content's language
 */
public class ResourceUtils {

    public static final String[] sLanguages = {"EN", "DE", "FR", "ES"};
    private static final int[] sLanguageIconIds = {R.drawable.ic_language_english,
            R.drawable.ic_language_german,
            R.drawable.ic_language_french,
            R.drawable.ic_language_spanish};

    public static int getIconResourceIdForLanguage(String lang) {
        for(int i = 0; i < sLanguages.length; i++) {
            if(sLanguages[i].equalsIgnoreCase(lang)) {
                return sLanguageIconIds[i];
            }
        }
        // Zero is never a valid resource id, so it signals an unknown or null code.
        return 0;
    }
}
