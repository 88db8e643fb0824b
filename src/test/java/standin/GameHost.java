/*
 * A JUnit test that plays a script of game calls against the app under Robolectric, with local
 * account, billing, store and analytics servers. play() starts each server, points the SDK at it
 * through system properties and launches HrballMainActivity from the package's launch intent. It
 * then reads the script file named by game.script and runs each line through call(), which finds
 * the method by reflection and invokes it. After launch and after every line it runs settle().
 * settle() pumps the looper, opens any screen started for a result and hands each finished
 * screen's result to the screen below it in the shared screens stack.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InMemoryBillingService;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.obrovex.protac.HrballMainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPAccountForUnity;
import kr.co.callalin.toy.api.request.NXToyRequestType;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host of the start: Android (Robolectric) with the stand-in servers, and Unity's side, which
 * plays the game's calls from the script named by the system property game.script, one a line:
 * {@code Class.method(json, values)}. Screens the app starts for a result are opened and their
 * results handed back; the store's buy screen is answered as not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /**
     * Given to StampServer together with the billing service's public key.
     */
    public static final String SERVICE_ID = "protac";

    /**
     * Maps the short class names written in script lines to full names. A name missing here makes
     * get return null, and Class.forName(null) throws NullPointerException.
     */
    private static final Map<String, String> CLASSES = Map.of(
            "NPAccountForUnity", "kr.co.callalin.npaccount.NPAccountForUnity",
            "HrballMainActivity", "com.obrovex.protac.HrballMainActivity",
            "DodogActivity", "com.custom.dodogand.DodogActivity");

    /**
     * A stack of live activities with the game at index 0. settle() never removes the game, and
     * results go to the last remaining entry.
     */
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void play() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ToyServer accounts = new ToyServer();
        // Boolean.getBoolean is false when toy.global is unset.
        accounts.setGlobal(Boolean.getBoolean("toy.global"));
        System.setProperty(NXToyRequestType.SERVER_PROPERTY, "http://" + accounts.getAddress());
        System.setProperty(NXToyRequestType.PAGE_SERVER_PROPERTY, "http://" + accounts.getAddress());
        // bindBilling registers an InMemoryBillingService as the answer to the billing bind
        // intent. The two products added next are the ones it offers.
        InMemoryBillingService billing = Hosts.bindBilling(application);
        billing.addProduct("gem100");
        billing.addProduct("gem500");
        StampServer store = new StampServer(SERVICE_ID, billing.getPublicKey());
        System.setProperty(NPAccount.STORE_SERVER_PROPERTY, "http://" + store.getAddress());
        SignalServer collector = new SignalServer();
        System.setProperty(NxConfigurationManager.SERVER_PROPERTY, collector.getBaseUrl());

        Activity game = Robolectric.buildActivity(HrballMainActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
        screens.add(game);
        // Lets the game's start-up work finish before the first script line runs.
        settle();
        // Blank lines and lines starting with # are skipped. The # check runs before trim, so a
        // line with spaces before # still goes to call().
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game.script")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                Object answer = call(game, line.trim());
                if (answer != null) {
                    System.out.println("=> " + answer);
                }
                settle();
            }
        }
        System.out.println("(analytics) launch_f events received: " + collector.getEvents("launch_f").size());
    }

    /** Calls Class.method(args) as Unity's scripts call Java; Activity parameters get the game's activity. */
    private Object call(Activity game, String line) throws Exception {
        // The class name runs up to the first dot, and the method name runs from there to the
        // first parenthesis. The text inside the parentheses is wrapped in brackets and parsed as
        // JSON, so NPAccountForUnity.login(1, "a") calls login with the array [1,"a"].
        int dot = line.indexOf('.');
        int open = line.indexOf('(');
        Class<?> type = Class.forName(CLASSES.get(line.substring(0, dot)));
        String name = line.substring(dot + 1, open);
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
        // getMethods includes inherited public methods, and its order is unspecified, so among
        // overloads with the same argument count the one invoked is not fixed.
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            // A first parameter of an Activity type is filled with the game activity, so the
            // script gives one argument fewer. For example, m(Activity, String) matches a line
            // with one argument, because 2 == 1 + 1.
            boolean injected = parameters.length > 0 && Activity.class.isAssignableFrom(parameters[0]);
            if (method.getName().equals(name) && parameters.length == args.length() + (injected ? 1 : 0)) {
                Object[] values = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    values[i] = injected && i == 0 ? game : args.get(injected ? i - 1 : i);
                }
                // Static methods need no target. Otherwise the game is used when it is an instance
                // of the class, and NPAccountForUnity.instance is used in every other case.
                Object target = Modifier.isStatic(method.getModifiers()) ? null
                        : type.isInstance(game) ? game : NPAccountForUnity.instance;
                return method.invoke(target, values);
            }
        }
        throw new IllegalArgumentException("no such call: " + line);
    }

    /**
     * Runs the main looper and the background work until the game has heard nothing new for half
     * a second, opening the screens started for a result and closing the finished ones.
     */
    private void settle() throws InterruptedException {
        // Starting at -1 makes the first pass reset quietSince, so the 500 ms quiet window begins
        // after one idle. Each new UnityPlayer message restarts the window.
        int heard = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 500) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates over a copy because openStarted adds screens and this loop removes them. A
            // screen added during a pass is visited on the next pass.
            for (Activity screen : new ArrayList<>(screens)) {
                openStarted(screen);
                if (screen.isFinishing() && screens.indexOf(screen) > 0) {
                    screens.remove(screen);
                    Activity parent = screens.get(screens.size() - 1);
                    // Hands back the finished screen's original intent, result code and result
                    // data, as the system does when an activity finishes.
                    shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                            shadowOf(screen).getResultIntent());
                }
            }
            if (UnityPlayer.getMessages().size() != heard) {
                heard = UnityPlayer.getMessages().size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private void openStarted(Activity parent) {
        // Each call takes one started intent, so one intent per screen is handled per pass.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        if (started == null) {
            return;
        }
        Intent intent = started.intent;
        // An intent with no component, or one aimed at another package such as the store's buy
        // screen, is answered with RESULT_CANCELED and an empty intent instead of opening a
        // screen.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(parent.getPackageName())) {
            System.out.println("(host) " + intent.getAction() + " answered: canceled");
            shadowOf(parent).receiveResult(intent, Activity.RESULT_CANCELED, new Intent());
            return;
        }
        try {
            // Creates the named activity with the started intent and runs it through setup. A
            // class that cannot be loaded becomes an IllegalStateException.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("(host) opened " + screen.getClass().getSimpleName());
            screens.add(screen);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
