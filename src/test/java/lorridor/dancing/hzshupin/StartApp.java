package lorridor.dancing.hzshupin;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorridor.dancing.hzshupin.activity.WelComeActivity;

/**
 * The start command (see README), not a test: starts the API server stand-in, launches the app as the launcher
 * does, lets the splash time pass and prints each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Net.start();
        // MAIN with the LAUNCHER category is the intent a launcher sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelComeActivity.class.getName());
        Activity screen = Screens.open(launch);
        print(screen);
        // At most three more screens are printed. The loop stops early once nothing new is
        // started.
        for (int i = 0; i < 3; i++) {
            Intent next = waitForNext();
            if (next == null) {
                break;
            }
            screen = Screens.open(next);
            print(screen);
        }
    }

    private static Intent waitForNext() throws InterruptedException {
        // Waits up to 5 seconds of wall time for each next screen. It settles requests and sleeps
        // 100 ms between checks, and gives null on timeout.
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        while ((next = Screens.nextStarted()) == null && System.currentTimeMillis() < end) {
            Net.settle();
            Thread.sleep(100);
        }
        return next;
    }

    private static void print(Activity screen) {
        // Each screen prints as "== <class name>", followed by its shown texts indented.
        System.out.println("== " + screen.getClass().getName());
        for (String text : Screens.texts(screen)) {
            System.out.println("   " + text);
        }
    }
}
