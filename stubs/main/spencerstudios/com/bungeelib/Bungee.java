// Stand-in for the Bungee library: activity transition animations via overridePendingTransition.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

/**
 * Every transition uses platform or appcompat animations, not the library's own animation
 * resources, so it looks different from Bungee's.
 */
public class Bungee {

    private Bungee() {
    }

    public static void fade(Context context) {
        transition(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void slideUp(Context context) {
        transition(context, android.support.v7.appcompat.R.anim.abc_slide_in_bottom,
                android.support.v7.appcompat.R.anim.abc_fade_out);
    }

    public static void slideDown(Context context) {
        transition(context, android.support.v7.appcompat.R.anim.abc_fade_in,
                android.support.v7.appcompat.R.anim.abc_slide_out_bottom);
    }

    public static void zoom(Context context) {
        transition(context, android.support.v7.appcompat.R.anim.abc_grow_fade_in_from_bottom,
                android.support.v7.appcompat.R.anim.abc_shrink_fade_out_from_bottom);
    }

    private static void transition(Context context, int enter, int exit) {
        ((Activity) context).overridePendingTransition(enter, exit);
    }
}
