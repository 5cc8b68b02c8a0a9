package tk.altelio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

public class Prefs {
    
    /**
     * Adds 0.5 before the int cast truncates, so the result rounds to nearest. For example, 3 px
     * at density 2 gives 1.5 + 0.5, which is 2.
     */
    public static int pxToDip(Context context, double px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5);
    }
    
    /**
     * The file name matches the default shared preferences name. commit() writes synchronously,
     * and its boolean result is ignored.
     */
    public static void savePreference(Context context, String key, String value) {
        final String PREF_KEY = context.getPackageName() + "_preferences";
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPreference(Context context, String key) {
        final String PREF_KEY = context.getPackageName() + "_preferences";
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // Returns null when the key was never saved.
        return preferences.getString(key, null);
    }
    
    public static boolean isTablet(Context context) {
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float screenDensity = context.getResources().getDisplayMetrics().density;
        // Width is measured in the current orientation. For example, 1200 px at density 2 is 600
        // dp, which counts as a tablet.
        int dpWidth = (int) (screenWidth / screenDensity);
        return dpWidth >= 600;
    }
    
    /**
     * True when the device's natural orientation, display rotation 0, is portrait: the screen is
     * taller than wide now, unless the display is turned by 90 or 270 degrees.
     */
    public static boolean isNaturalPortrait(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean portrait = context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels;
        return portrait != turned;
    }
    
    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }
}
