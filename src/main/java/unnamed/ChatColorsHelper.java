/*
 * Reads two integer color arrays from the app's resources, one for the normal theme and one for
 * the dark theme.
 */
package unnamed;

import android.content.Context;

import com.zalvabex.chatstranger.R;

public class ChatColorsHelper {
    public static int[] getSectionColors(final Context context) {
        return context.getResources().getIntArray(R.array.color_sections_colors);
    }

    public static int[] getDarkSectionColors(final Context context) {
        return context.getResources().getIntArray(R.array.dark_color_sections_colors);
    }
}
