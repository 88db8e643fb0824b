package kr.co.callalin.mdev.android.push.local;

/**
 * A local push the game schedules: shown delay seconds from now, again every delay seconds when
 * repeat is set.
 */
public class NPNotificationData {
    public String message;
    public String meta;
    public int notificationID;
    public boolean repeat;
    public String msgType;
    public String senderNPSN;
    public int delay;
}
