/*
 * Routes remote push messages and local pushes either to the running game or to the system
 * notification bar. If the screen is on and the app's launcher activity is the top activity, the
 * payload is converted to JSON and sent to the Unity object "NPAccount". Otherwise a notification
 * is posted that reopens HrballMainActivity with the payload's "meta" passed as "menu".
 * onHandleIntent runs on the IntentService worker thread and finishes by calling
 * GcmBroadcastReceiver.completeWakefulIntent. The static NOTIFICATION_BAR_ID counter is shared by
 * every call in the process.
 */
package com.obrovex.protac;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    
    public static final String TAG = "Unity";
    /**
     * Starts at 1 and is incremented once per posted notification, so each notification gets a
     * distinct id within a process.
     */
    public static int NOTIFICATION_BAR_ID = 1;
    NotificationCompat.Builder builder;
    
    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only a non-empty bundle whose message type is "gcm" is handled; other intents only reach
        // the wake-lock release below.
        if (!extras.isEmpty()) { 
            if ("gcm".equals(messageType)) {
                // Messages that isFromGoogle flags are logged only, never shown or forwarded to
                // Unity.
                if(isFromGoogle(intent))
                {
                    Log.i(TAG, "Messsage from google");
                } 
                else
                {
                    if(isRunningForeground(this))
                        UnityPlayer.UnitySendMessage( "NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras) );
                    else
                        sendNotification(this, extras);
                }
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Releases the wake lock that GcmBroadcastReceiver took when it started this service;
        // without this call the device would stay awake.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Gives local pushes the same foreground/background routing as remote ones, from any Context
     * and without the wake-lock step.
     */
    public static void onLocalPush(Context context, Bundle extras)
    {
        if(isRunningForeground(context)){
            UnityPlayer.UnitySendMessage( "NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras) );
        } 
        else {
            sendNotification(context, extras);
        }
    }
    
    private static void sendNotification(Context ctx, Bundle bundle) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The value is read before the increment: the first call uses 1 and leaves the counter at
        // 2. It serves as both the notification id and the PendingIntent request code, so each
        // notification keeps its own intent.
        int curNotiID = NOTIFICATION_BAR_ID;
        NOTIFICATION_BAR_ID++;
        // NEW_TASK is needed to start an activity from a non-activity Context. SINGLE_TOP reuses
        // the activity if it is already on top.
        Intent intent = new Intent(ctx, HrballMainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // HrballMainActivity.sendMenuKey reads this "menu" extra in onCreate and forwards it to
        // Unity.
        intent.putExtra("menu", bundle.getString("meta"));
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String mDrawableName = "app_icon";
        // Resolves the drawable by name at runtime in package com.obrovex.protac; getIdentifier
        // returns 0 if the name is absent.
        int resID = ctx.getResources().getIdentifier(mDrawableName , "drawable", "com.obrovex.protac");
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(ctx)
            .setSmallIcon(getNotificationIcon(ctx))
            .setColor(Color.rgb(37, 183, 232))
            .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), resID))
            .setContentTitle(ctx.getResources().getString(ctx.getResources().getIdentifier("app_name", "string", "com.obrovex.protac")))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString("message")))
            .setContentText(bundle.getString("message"))
            .setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(curNotiID, mBuilder.build());
    }
    
    private static int getNotificationIcon(Context ctx) {
        String whiteDrawableName = "app_icon_white";
        String drawableName = "app_icon";
        // From Lollipop on, the small icon uses the "app_icon_white" drawable; earlier versions
        // use "app_icon".
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? ctx.getResources().getIdentifier(whiteDrawableName , "drawable", "com.obrovex.protac") : ctx.getResources().getIdentifier(drawableName , "drawable", "com.obrovex.protac");
    }
    
    private static String convertBundleToJsonString(Bundle bundle)
    {
        JSONObject rootObject = new JSONObject();
        
        String meta = bundle.getString("meta");
        String msgType = bundle.getString("msgType");
        String senderNPSN = bundle.getString("senderNPSN");
        String message = bundle.getString("message");
        // Missing int and boolean keys fall back to 0 and false through the Bundle getters.
        int notificationID = bundle.getInt("notificationID");
        boolean repeat = bundle.getBoolean("repeat");
        boolean isLocalPush = bundle.getBoolean("isLocalPush");
        
        try 
        {
            // Null strings become "", so Unity always receives every key. For example, a bundle
            // holding only message "Hi" yields msgType "", senderNPSN "", notificationID 0, repeat
            // false and isLocalPush false.
            if(msgType == null) msgType = "";
            rootObject.put("msgType", msgType);
            if(senderNPSN == null) senderNPSN = "";
            rootObject.put("senderNPSN", senderNPSN);
            if(message == null) message = "";
            rootObject.put("message", message);
            rootObject.put("notificationID", notificationID);
            rootObject.put("repeat", repeat);
            rootObject.put("isLocalPush", isLocalPush);

            // Valid JSON in meta is nested as an object. Text that fails to parse is stored as the
            // raw string, and any other exception stores "".
            try {
                JSONObject metaObj = new JSONObject(meta);
                rootObject.put("meta", metaObj);
            } catch (JSONException e) {
                rootObject.put("meta", meta);
            } catch (Exception e) {
                rootObject.put("meta", "");
            }
        }
        catch (JSONException e) 
        {  
            e.printStackTrace();  
        } 

        return rootObject.toString();
    }
    
    private static boolean isRunningForeground(Context context)
    {
        // Counts as foreground only when the screen is on and the top task's top activity is the
        // launcher activity. Any other activity of this app on top counts as background.
        return isScreenOn(context) && (getMainActivity(context).equals(getTopActivity(context)));
    }
    
    private static boolean isScreenOn(Context context) 
    { 
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
        return pm.isScreenOn(); 
    } 
    
    private static String getTopActivityPackageName(Context con){
        ActivityManager activityManager=(ActivityManager)con.getSystemService( Context.ACTIVITY_SERVICE );
        // Asks for just one task, the most recent, whose top activity is then read.
        List<ActivityManager.RunningTaskInfo>activitys = activityManager.getRunningTasks(1);
        ComponentName activity = activitys.get( 0 ).topActivity;
        return activity.getPackageName();
    }
    
    private static String getTopActivity(Context con){
        ActivityManager activityManager=(ActivityManager)con.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo>activitys = activityManager.getRunningTasks(1);
        // With no task info the result is "", which does not match the launcher class, so the
        // message is treated as background.
        if (activitys.isEmpty()) return "";
        ComponentName activity = activitys.get( 0 ).topActivity;
        return activity.getClassName();
    }
    
    private static String getMainActivity(Context ctx)
    {
        String pName = ctx.getPackageName();
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);
        // This is the class name of the activity the package's launcher intent would start.
        return launchIntent.getComponent().getClassName();
    }
    
    public static boolean isFromGoogle(Intent intent)
    {
        boolean result = false;
        Bundle extra = intent.getExtras();
        if(extra != null)
        {
            // Both "CMD" and "from" must be present; a "from" value containing "google" anywhere
            // marks the message.
            if(extra.containsKey("CMD") && extra.containsKey("from"))
            {
                String from = extra.getString("from");
                if(from.contains("google"))
                    result = true;
            }
        }
        return result;
    }
}
