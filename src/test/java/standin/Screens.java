package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Android host's part for screens started for a result: opens the screen a parent started,
 * and hands a finished screen's result back to its parent.
 */
public class Screens {

    /** Waits until parent starts a screen for a result, then creates it as the system would. */
    public static <T extends Activity> T open(Activity parent, Class<T> expected) {
        ShadowActivity.IntentForResult started = awaitStarted(parent);
        // A screen of any class other than the expected one fails the test.
        if (!started.intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started.intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, started.intent);
        // Set before setup, so the screen already sees its caller in onCreate.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(parent, parent.getClass()));
        return controller.setup().get();
    }

    public static ShadowActivity.IntentForResult awaitStarted(Activity parent) {
        // Keeps the intent once taken, because getNextStartedActivityForResult removes it and a
        // later poll would miss it.
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        Hosts.await(() -> {
            if (started.get() == null) {
                started.set(shadowOf(parent).getNextStartedActivityForResult());
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** Waits until screen, which parent started, finishes and delivers its result to parent. */
    public static void close(Activity parent, Activity screen) {
        Hosts.await(screen::isFinishing);
        shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // False when no listener handles the click; an id that is not on the screen gives a null
        // view.
        if (!view.performClick()) {
            throw new AssertionError("nothing handles the click");
        }
    }
}
