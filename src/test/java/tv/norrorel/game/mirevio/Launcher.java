package tv.norrorel.game.mirevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start (the README's start command; never run by the tests): the stand-in ad server on a
 * free port with the data file given (stubs/server/ads.json by default), this JVM's proxy setting
 * pointed at it, and the app launched twice from SplashActivity under Robolectric as Android would
 * launch it, printing what a person would see: the screen in front, its texts, pictures, toasts.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // An optional first argument names the data file.
        StandInServer server = StandInServer.start(args.length > 0 ? args[0] : "stubs/server/ads.json")
                .useAsProxy();
        // Run through JUnitCore so that Launch gets Robolectric's runner.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit code is 0 only if the run passed; exiting also ends any threads the app left
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launchTwice() throws Exception {
            // The first launch, with nothing stored, stores the ad; the second can show it.
            for (int launch = 1; launch <= 2; launch++) {
                System.out.println("== launch " + launch);
                Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
                String seen = "";
                // ten seconds of the app's time
                for (int step = 0; step < 100; step++) {
                    String now = describe(front);
                    if (!now.equals(seen)) {
                        System.out.println(now);
                        seen = now;
                    }
                    // Peeking leaves the request queued for startNext; a step that switches
                    // screens moves no time.
                    if (shadowOf(front).peekNextStartedActivity() != null) {
                        front = Host.startNext(front);
                    } else {
                        // 100 ms of app time, and 20 ms of real time for its threads.
                        Host.idleFor(100);
                        Host.sleep(20);
                    }
                }
            }
        }

        private static String describe(Activity front) {
            View content = front.findViewById(android.R.id.content);
            String toast = ShadowToast.getTextOfLatestToast();
            return "[" + front.getClass().getSimpleName() + (front.isFinishing() ? ", closing" : "")
                    + "] texts " + Host.texts(content) + pictures(content)
                    + (toast == null ? "" : " toast \"" + toast + "\"");
        }

        private static String pictures(View view) {
            // isShown needs the view and every ancestor visible. Only bitmap drawables are
            // described.
            if (view instanceof ImageView && view.isShown()
                    && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
                // Prints the size and the top-left pixel without alpha: 0xFF336699 prints #336699.
                return String.format(" picture %dx%d #%06X", bitmap.getWidth(), bitmap.getHeight(),
                        bitmap.getPixel(0, 0) & 0xFFFFFF);
            }
            StringBuilder pictures = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    pictures.append(pictures(((ViewGroup) view).getChildAt(i)));
                }
            }
            return pictures.toString();
        }
    }
}
