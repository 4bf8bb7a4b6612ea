/*
 * Holds constants shared across the app, chiefly the list of key pairs named MI24_KEYS.
 */
package de.jalnenor.bayerintouch;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

    /**
     * Immutable pairing of an API key with the dev key that goes with it.
     */
    public static class KeyPair {
        public final String apiKey;
        public final String devKey;

        public KeyPair(String apiKey, String devKey) {
            this.apiKey = apiKey;
            this.devKey = devKey;
        }
    }


    /**
     * Three pairs are added in order by the instance initializer of an anonymous ArrayList
     * subclass.
     */
    public final static List<KeyPair> MI24_KEYS = new ArrayList<KeyPair>() {
        {
            add(new KeyPair("YOUR_MI24_API_KEY_1", "YOUR_MI24_DEV_KEY_1"));
            add(new KeyPair("YOUR_MI24_API_KEY_2", "YOUR_MI24_DEV_KEY_2"));
            add(new KeyPair("YOUR_MI24_API_KEY_3", "YOUR_MI24_DEV_KEY_3"));
        }
    };
}
