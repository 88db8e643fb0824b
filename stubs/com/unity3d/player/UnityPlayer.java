// Stand-in for the Unity engine's player: the game's current activity, and the messages Java sends
// to the game's objects, printed one a line and kept for a caller to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<>();

    /**
     * Recorded and printed; no game object receives it.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, methodName, message});
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }

    /** The messages sent so far, each {object, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
