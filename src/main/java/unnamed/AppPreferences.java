/*
 * Wraps a private SharedPreferences file named after the app_name string and exposes typed getters
 * and setters for settings such as the bell, the vote prompt, like and open counts, and theme
 * colors. Reads go straight to the file. Every setter goes through one of three save helpers,
 * which write on an AsyncTask background thread. getInstance keeps one shared instance, built from
 * the first context passed to it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.zalvabex.chatstranger.R;

public class AppPreferences {
    private static AppPreferences instance;
    private Context context;
    /**
     * Static, so all instances share it, and each constructor call replaces it.
     */
    private static SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(context
                .getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static final AppPreferences getInstance(Context context) {
        if (instance == null) instance = new AppPreferences(context);
        return instance;
    }

    /**
     * Returns true until a value has been saved.
     */
    public boolean isBellEnabled() {
        return preferences.getBoolean("BELL", true);
    }

    public void setBellEnabled(boolean enabled) {
        saveBoolean("BELL", enabled);
    }

    public void setLikeCount(int count) {
        saveInt("count_like", count);
    }

    public int getLikeCount() {
        return preferences.getInt("count_like", 0);
    }

    public void setX(int value) {
        saveInt("x", value);
    }

    public void setY(int value) {
        saveInt("y", value);
    }

    public int getX() {
        return preferences.getInt("x", 0);
    }

    public int getY() {
        return preferences.getInt("y", 0);
    }

    public void setValueA(float value) {
        saveFloat("a", value);
    }

    public void setValueB(float value) {
        saveFloat("b", value);
    }

    public void setValueC(float value) {
        saveFloat("c", value);
    }

    public void setVoteEnabled(boolean isEnabled) {
        saveBoolean("VOTE", isEnabled);
    }

    public boolean isVoteEnabled() {
        return preferences.getBoolean("VOTE", true);
    }

    public void setOpenAppCount(int count) {
        saveInt("COUNT_OPEN_APP", count);
    }

    /**
     * Returns 1, not 0, when nothing is stored yet.
     */
    public int getOpenAppCount() {
        return preferences.getInt("COUNT_OPEN_APP", 1);
    }

    public void setFlagD(boolean isEnabled) {
        saveBoolean("d", isEnabled);
    }

    public void setFlagE(boolean isEnabled) {
        saveBoolean("e", isEnabled);
    }

    public void setPrimaryColor(int primaryColor) {
        saveInt("color_primary", primaryColor);
    }

    /**
     * Falls back to the colorPrimary resource when no color has been saved.
     */
    public int getPrimaryColor() {
        return preferences.getInt("color_primary", ContextCompat
                .getColor(context, R.color.colorPrimary));
    }

    public void setPrimaryDarkColor(int primaryDarkColor) {
        saveInt("color_primary_dark", primaryDarkColor);
    }

    /**
     * Falls back to the colorPrimaryDark resource when no color has been saved.
     */
    public int getPrimaryDarkColor() {
        return preferences.getInt("color_primary_dark", ContextCompat
                .getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * The put and apply both run inside an AsyncTask, and apply then writes to disk
     * asynchronously. Because the put itself happens on the background thread, a getter called
     * right after a setter can still return the old value. The int and float helpers below work
     * the same way.
     */
    private void saveBoolean(final String key, final boolean value) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(key, value);
                editor.apply();
                return null;
            }
        }.execute();
    }

    private void saveInt(final String key, final int value) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(key, value);
                editor.apply();
                return null;
            }
        }.execute();
    }

    private void saveFloat(final String key, final float value) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat(key, value);
                editor.apply();
                return null;
            }
        }.execute();
    }
}
