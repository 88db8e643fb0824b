package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InMemoryBillingService;
import com.google.android.gms.games.Games;

import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;

/**
 * The host's part in tests: hands the billing service to bindService and lets the main looper
 * and the background work settle.
 */
public class Hosts {

    public static InMemoryBillingService bindBilling(Application application) {
        InMemoryBillingService billing = new InMemoryBillingService(application);
        // Only an intent with this action and package is answered with billing, so bindService
        // connects within the process.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    /**
     * Starts a fresh account server, points the SDK at it and drops the SDK's account state, with
     * the device's signed-in game player.
     */
    public static ToyServer accountServer() throws java.io.IOException {
        ToyServer server = new ToyServer();
        System.setProperty(NXToyRequestType.SERVER_PROPERTY, "http://" + server.getAddress());
        System.setProperty(NXToyRequestType.PAGE_SERVER_PROPERTY, "http://" + server.getAddress());
        resetSingletons(NPAccount.class, NXToySessionManager.class, NPCommonPrefCtl.class);
        clear(Games.class, "signedInPlayer");
        return server;
    }

    /**
     * Drops the SDK's singletons, which would otherwise keep an earlier test's application: a
     * real process has one application for their whole life.
     */
    public static void resetSingletons(Class<?>... singletons) {
        // Each class must declare a static field named exactly instance.
        for (Class<?> singleton : singletons) {
            clear(singleton, "instance");
        }
    }

    /** Sets a static field to null. */
    public static void clear(Class<?> owner, String field) {
        try {
            // getDeclaredField does not search superclasses. A missing field or a static final one
            // ends in AssertionError; a non-static field makes set throw NullPointerException.
            java.lang.reflect.Field value = owner.getDeclaredField(field);
            value.setAccessible(true);
            value.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page at url, as a web view would load it. */
    public static String get(String url) throws java.io.IOException {
        // Reads the whole body and decodes it as UTF-8, whatever charset the server names.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        // The condition is checked first, so one that already holds returns without idling the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time between looper runs.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
