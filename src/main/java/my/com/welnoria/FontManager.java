package my.com.welnoria;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    /** The typeface of the font file of that name in assets. */
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
