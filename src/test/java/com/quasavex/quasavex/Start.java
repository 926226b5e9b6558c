package com.quasavex.quasavex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, where Robolectric is the host: signs a user in as sign-in would, puts the
 * backend's data into the backend stand-in, opens the launcher Home and prints what it shows.
 * Run it with `mvn -B test -Dtest=Start`; it also draws the screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        Backend.signIn("name", "Asha", "balance", "120", "lives", "2", "fast_cash", "1", "paytm", "9876543210");
        Backend.seedHome("quiz-mega");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Idles so the backend data reaches Home before its texts are read.
        Backend.idle();
        System.out.println("Home shows:");
        for (String text : Backend.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View screen = home.getWindow().getDecorView();
        // createBitmap throws if the view has not been laid out to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if target/ does not exist; Maven creates it before tests run.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
