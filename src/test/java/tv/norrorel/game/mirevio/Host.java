package tv.norrorel.game.mirevio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Plays Android's part under Robolectric, for the tests and the launcher, and serves the stand-in. */
final class Host {

    /** The stand-in serving the shipped data file, changed by the replacements given in pairs. */
    static StandInServer serve(String... replacements) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/ads.json")), StandardCharsets.UTF_8);
        // Replacements come in pairs: the even index is the text sought and the next is its
        // replacement, with every occurrence replaced. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        // Writing a temp copy leaves the shipped file unchanged; the copy is deleted when the JVM
        // exits.
        File file = File.createTempFile("ads", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        return StandInServer.start(file.getPath()).useAsProxy();
    }

    /** The stand-in for a test class: up before its first test, down after its last. */
    static final class Served extends ExternalResource {
        private final String[] replacements;
        StandInServer server;

        Served(String... replacements) {
            this.replacements = replacements;
        }

        @Override
        protected void before() throws Exception {
            server = serve(replacements);
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The stand-in again, with its data changed by the replacements given in pairs. */
        void restart(String... replacements) throws Exception {
            // after() stops whichever server is current, so a restarted one is stopped too.
            server.stop();
            server = serve(replacements);
        }
    }

    /** Runs the main looper until the condition holds, giving the app's own threads time. */
    static void until(BooleanSupplier condition) {
        // 500 tries of 20 ms give about 10 s of real time before timing out. idle() runs only what
        // is due now; the clock doesn't move.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the main looper's clock run on. */
    static void idleFor(long millis) {
        // Tasks that come due in the span run; the app's other threads are not waited for.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that {@code from} asked for, resolved as Android resolves it. */
    static Activity startNext(Activity from) throws ClassNotFoundException {
        // This takes the request out of the queue, so a second call does not see it.
        Intent request = shadowOf(from).getNextStartedActivity();
        // The request has to resolve to an activity, since activityInfo is read from the result.
        String name = from.getPackageManager()
                .resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                new Intent(request)).setup().get();
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    static void returnResult(Activity finished, Activity to) {
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** A key pressed and let go on the remote. */
    static void press(Activity activity, int keyCode) {
        // Both down and up are sent, as a press on the device sends both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The texts shown on screen. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views, INVISIBLE or GONE, hide their whole subtree; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The messages logged under a tag. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
