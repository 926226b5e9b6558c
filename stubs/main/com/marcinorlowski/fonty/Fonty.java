// Stand-in for the Fonty library: keeps a regular, an italic and a bold typeface from
// assets/fonts and applies them to every TextView of an activity by the view's text style.
package com.marcinorlowski.fonty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads up to three typefaces from the fonts asset folder when done() runs and keeps them in
 * static fields shared by every instance. setFonts walks an activity's view tree and gives each
 * TextView the bold, italic or regular one, chosen by the style of its current typeface. Views
 * that already have one of these typefaces are skipped.
 */
public class Fonty {

    // Every typeface handed out, so views already done are left alone on a later pass.
    private static final Set<Typeface> given = Collections.newSetFromMap(new WeakHashMap<Typeface, Boolean>());
    private static Typeface regular;
    private static Typeface italic;
    private static Typeface bold;

    private final Context context;
    private String regularName;
    private String italicName;
    private String boldName;

    private Fonty(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Fonty context(Context context) {
        return new Fonty(context);
    }

    public Fonty regularTypeface(String fileName) {
        regularName = fileName;
        return this;
    }

    public Fonty italicTypeface(String fileName) {
        italicName = fileName;
        return this;
    }

    public Fonty boldTypeface(String fileName) {
        boldName = fileName;
        return this;
    }

    public void done() {
        synchronized (Fonty.class) {
            regular = load(regularName);
            italic = load(italicName);
            bold = load(boldName);
            for (Typeface typeface : new Typeface[] {regular, italic, bold}) {
                if (typeface != null) {
                    given.add(typeface);
                }
            }
        }
    }

    private Typeface load(String fileName) {
        if (fileName == null) {
            return null;
        }
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
    }

    public static void setFonts(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            root = activity.getWindow().getDecorView();
        }
        synchronized (Fonty.class) {
            apply(root);
        }
    }

    private static void apply(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // Already given one of ours (setFonts may run more than once on a screen).
            if (current != null && given.contains(current)) {
                return;
            }
            Typeface typeface;
            if (current != null && current.isBold()) {
                typeface = bold;
            } else if (current != null && current.isItalic()) {
                typeface = italic;
            } else {
                typeface = regular;
            }
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }
}
