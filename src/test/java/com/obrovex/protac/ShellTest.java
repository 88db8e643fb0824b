/*
 * Starts the game's main activity under Robolectric and checks what it sends to the game through
 * the recorded message list. It covers the start menu, purchase outcomes from an in-memory billing
 * service, background consumes, push and local-push messages, and clipboard calls. setUp resets
 * the account singletons and notes how many messages already exist, because the list outlives each
 * test, and messages() returns only this test's lines. Push tests send a broadcast, run the intent
 * service it starts, and choose between game message and notification by setting the running task
 * list.
 */
package com.obrovex.protac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InMemoryBillingService;
import com.custom.dodogand.DodogActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPAccountForUnity;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private Application application;
    private InMemoryBillingService billing;
    /**
     * Index in the game message list where this test's messages begin.
     */
    private int sent;

    @Before
    public void setUp() {
        // Resetting the account, session and preference singletons and the static instance keeps
        // state from passing between tests.
        Hosts.resetSingletons(NPAccount.class, NXToySessionManager.class, NPCommonPrefCtl.class);
        NPAccountForUnity.instance = null;
        application = RuntimeEnvironment.getApplication();
        billing = Hosts.bindBilling(application);
        billing.addProduct("gem100");
        sent = UnityPlayer.getMessages().size();
    }

    /** The game messages sent since the test began, each "object.method:message". */
    private List<String> messages() {
        // Idling the main looper delivers posted messages before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        List<String[]> all = UnityPlayer.getMessages();
        for (String[] message : all.subList(sent, all.size())) {
            lines.add(message[0] + "." + message[1] + ":" + message[2]);
        }
        return lines;
    }

    private HrballMainActivity start(Intent intent) {
        HrballMainActivity activity = Robolectric.buildActivity(HrballMainActivity.class, intent).setup().get();
        // Waits until the activity holds the billing service, which the purchase tests rely on.
        Hosts.await(() -> activity.mService != null);
        return activity;
    }

    @Test
    public void startForwardsTheMenuAndBindsBilling() {
        start(new Intent(application, HrballMainActivity.class).putExtra("menu", "shop"));
        // The "menu" extra reaches the UI Root object as the start menu.
        assertEquals(List.of("UI Root.OnReceiveAndroidStartMenu:shop"), messages());
    }

    @Test
    public void googlePurchaseIsBoughtAndConsumed() throws Exception {
        HrballMainActivity activity = start(new Intent());
        activity.PurchaseGoogleIAP("gem100", "order-1");
        ShadowActivity.IntentForResult buyScreen = shadowOf(activity).getNextStartedActivityForResult();
        // The buy screen is started with the activity's GB_REQUEST code.
        assertEquals(HrballMainActivity.GB_REQUEST, buyScreen.requestCode);
        shadowOf(activity).receiveResult(buyScreen.intent, Activity.RESULT_OK, billing.completeBuy(buyScreen.intent));

        List<String> lines = messages();
        assertEquals("StoreManager.OnProcessGoogle:-", lines.get(0));
        // The completion line starts with the product id followed by "|||".
        assertTrue(lines.get(1).startsWith("StoreManager.OnCompletePurchase:gem100|||"));
        // An empty owned list shows the bought item was consumed.
        assertEquals(0, billing.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }

    @Test
    public void googlePurchaseAnswersEachOutcome() throws Exception {
        HrballMainActivity activity = start(new Intent());
        activity.PurchaseGoogleIAP("gem100", "order-1");
        ShadowActivity.IntentForResult buyScreen = shadowOf(activity).getNextStartedActivityForResult();
        // Canceling the first order gives Error5 at index 1; index 0 is not checked.
        shadowOf(activity).receiveResult(buyScreen.intent, Activity.RESULT_CANCELED, new Intent());
        // With gem100 already owned, the next order for it is answered with RetryGooglePurchase.
        billing.addOwnedPurchase("gem100", "order-0");
        activity.PurchaseGoogleIAP("gem100", "order-2");
        // A product the billing service does not know gives OnErrorGoogle:Error1.
        activity.PurchaseGoogleIAP("unknown", "order-3");

        List<String> lines = messages();
        assertEquals("StoreManager.OnErrorPurchase:Error5", lines.get(1));
        assertTrue(lines.get(2).startsWith("StoreManager.RetryGooglePurchase:gem100|||"));
        assertEquals("StoreManager.OnErrorGoogle:Error1", lines.get(3));
    }

    @Test
    public void backgroundConsumeTakesTheFirstOwnedItem() {
        HrballMainActivity activity = start(new Intent());
        billing.addOwnedPurchase("gem100", "order-0");
        // With one owned item, the first call reports it and the second finds nothing left and
        // reports EmptyBackRetry.
        activity.AlreadyPurchaseItems();
        activity.AlreadyPurchaseItems();
        billing.addOwnedPurchase("gem100", "order-1");
        // The same pattern on retry: the first call completes the purchase and the second gives
        // Error6.
        activity.RetryBackgroundPurchase();
        activity.RetryBackgroundPurchase();

        List<String> lines = messages();
        assertTrue(lines.get(0).startsWith("StoreManager.OnBackgroundPurchase:gem100|||"));
        assertEquals("StoreManager.OnBackgroundPurchaseError:EmptyBackRetry", lines.get(1));
        assertTrue(lines.get(2).startsWith("StoreManager.OnCompletePurchase:gem100|||"));
        assertEquals("StoreManager.OnErrorPurchase:Error6", lines.get(3));
    }

    /** Delivers a push message as the messaging service does, and runs the service it starts. */
    private void receivePush(Intent push) {
        // The package name is added as the category the receive broadcast carries.
        application.sendOrderedBroadcast(push.addCategory(application.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started service without running it, so the test builds the intent
        // service and handles the intent itself.
        Intent service = shadowOf(application).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    private Intent push(String message) {
        // "meta" is a JSON string whose "menu" field the push test reads back.
        return new Intent(GoogleCloudMessaging.ACTION_RECEIVE).putExtra("message", message)
                .putExtra("meta", "{\"menu\":\"mail\"}").putExtra("msgType", "notice").putExtra("from", "12345");
    }

    private void bringToFront(Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(application, top);
        // The activity manager then reports one task whose top activity is the given class.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    @Test
    public void pushGoesToTheGameInFrontElseToANotification() throws Exception {
        bringToFront(HrballMainActivity.class);
        receivePush(push("hello"));
        String line = messages().get(0);
        // With the main activity on top, the push arrives as NPAccount.OnReceiveNotification with
        // JSON holding the message and meta parsed as an object.
        assertTrue(line.startsWith("NPAccount.OnReceiveNotification:"));
        JSONObject json = new JSONObject(line.substring(line.indexOf(':') + 1));
        assertEquals("hello", json.getString("message"));
        assertEquals("mail", json.getJSONObject("meta").getString("menu"));

        // An empty task list makes the next push become a notification.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        receivePush(push("later"));
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Protac", shadowOf(notification).getContentTitle());
        assertEquals("later", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HrballMainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens the main activity with the raw meta string under the "menu" extra.
        assertEquals("{\"menu\":\"mail\"}", tap.getStringExtra("menu"));
    }

    @Test
    public void localPushFromTheGameArrivesAtItsTime() throws Exception {
        HrballMainActivity activity = start(new Intent());
        bringToFront(HrballMainActivity.class);
        NPAccountForUnity.getInstance(activity, "svc-7").ExecuteMethod(activity, "dispatchLocalPush",
                "{\"message\":\"stamina full\",\"notificationID\":7,\"delay\":600}", "9");
        AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A delay of 600 must put the alarm at least 590 seconds ahead, leaving ten seconds for
        // time spent in the test.
        assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 590 * 1000L);
        // Firing the alarm now delivers the push; with the activity in front it arrives as a game
        // message flagged isLocalPush.
        alarm.operation.send();

        String line = messages().get(0);
        JSONObject json = new JSONObject(line.substring(line.indexOf(':') + 1));
        assertEquals("stamina full", json.getString("message"));
        assertEquals(7, json.getInt("notificationID"));
        assertTrue(json.getBoolean("isLocalPush"));
    }

    @Test
    public void clipboardCopiesWithAToastAndReadsBack() throws Exception {
        start(new Intent());
        DodogActivity.SetClipboardText("CODE-1234", "Copied");
        // The second argument is shown as a toast.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("CODE-1234", DodogActivity.GetClipboardText());
        // An empty toast text still copies the text.
        DodogActivity.SetClipboardText("CODE-5678", "");
        assertEquals("CODE-5678", DodogActivity.GetClipboardText());
    }
}
