package com.quasavex.quasavex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is the host: signs a user in as sign-in would, puts the
 * backend's data into the backend stand-in, opens the launcher Home and prints what it shows.
 * Run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Backend.signIn("name", "Asha", "balance", "120", "lives", "2", "fast_cash", "1", "paytm", "9876543210");
        Backend.seedHome("quiz-mega");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Backend.idle();
        System.out.println("Home shows:");
        for (String text : Backend.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
