/*
 * Wraps the app's default SharedPreferences to store a token string and a default font size. Every
 * write is sent with commit(), which saves synchronously. The font size starts at 14 and moves in
 * steps of 2.
 */
package de.jalnenor.bayerintouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String EXTRA_DEFAULT_FONT_SIZE = "EXTRA_DEFAULT_FONT_SIZE";
    private static final int DEFAULT_FONT_SIZE = 14;
    private static final int DEFAULT_FONT_SIZE_STEP = 2;


    /**
     * The bounds work out to 10 and 18, which is 14 minus or plus two steps. The increase and
     * decrease methods below do not check against them.
     */
    public static final int MIN_FONT_SIZE = DEFAULT_FONT_SIZE - 2*DEFAULT_FONT_SIZE_STEP;
    public static final int MAX_FONT_SIZE = DEFAULT_FONT_SIZE + 2*DEFAULT_FONT_SIZE_STEP;



    private SharedPreferences mPreferences;

    public AppPreferences(Context context){
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setToken(String token) {
        mPreferences.edit().putString(KEY_TOKEN, token).commit();
    }

    private void setDefaultFontSize(int size) {
        mPreferences.edit().putInt(EXTRA_DEFAULT_FONT_SIZE,size).commit();
    }

    public String getToken(){
        // If no token has been stored, this returns an empty string rather than null.
        return mPreferences.getString(KEY_TOKEN, "");
    }

    /**
     * The new size is read, changed and written back. For example, with nothing stored, 14 becomes
     * 16.
     */
    public void increaseDefaultFontSize(){
        int size = getDefaultFontSize();
        setDefaultFontSize(size + DEFAULT_FONT_SIZE_STEP);
    }

    public void decreaseDefaultFontSize(){
        int size = getDefaultFontSize();
        setDefaultFontSize(size - DEFAULT_FONT_SIZE_STEP);
    }

    public int getDefaultFontSize(){
        return mPreferences.getInt(EXTRA_DEFAULT_FONT_SIZE, DEFAULT_FONT_SIZE);
    }
}
