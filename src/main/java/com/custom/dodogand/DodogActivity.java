/*
 * Gives Unity scripts clipboard access. SetClipboardText posts a write to the UI thread and may
 * show a toast. GetClipboardText posts a read to the UI thread and blocks the caller until the
 * result arrives. Both use UnityPlayer.currentActivity. The static sendMsg is written by the
 * UI-thread task and returned by the calling thread.
 */
package com.custom.dodogand;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class DodogActivity {

    /**
     * Holds the latest read result. It is shared with the UI-thread callable and reset to "" at
     * the start of each GetClipboardText call.
     */
    static String sendMsg = "";

    public static void SetClipboardText(final String str, final String toastMsg)
    {
        // The clipboard and toast are touched only on the UI thread, so this method returns before
        // the copy has happened.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            
            public void run(){
                Activity unityActivity = UnityPlayer.currentActivity;
                if (unityActivity != null) 
                {
                    Context context = unityActivity.getApplicationContext();
                    if(null != context)
                    {
                        ClipboardManager clip = (ClipboardManager)unityActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cd = ClipData.newPlainText(null, str);
                        clip.setPrimaryClip(cd);
                        // A null or empty toastMsg skips the toast, so passing "" copies silently.
                        if(null != toastMsg && 0 != toastMsg.length())
                        {
                            Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                        }
                    }                   
                }
            }
            
        });
    }

    public static String GetClipboardText() throws InterruptedException
    {
        // This reset makes an empty clipboard, or one with no items, return "" instead of the
        // previous call's text.
        sendMsg = "";
        FutureTask<String> task = new FutureTask<String>(new Callable<String>(){
            public String call() throws Exception {
                ClipboardManager clip = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = clip.getPrimaryClip();
                if(cd != null && cd.getItemCount() > 0)
                {
                    ClipData.Item item = cd.getItemAt(0);
                    // Only the first item is read. coerceToText turns non-text items such as URIs
                    // into text, so a present item always yields a string.
                    sendMsg = item.coerceToText(UnityPlayer.currentActivity).toString();
                }
                return sendMsg;
            }
            
        });
        
        UnityPlayer.currentActivity.runOnUiThread(task);
        
        try 
        {
            // get() blocks the calling thread until the UI thread has run the callable. If the
            // callable throws, the cause is printed and sendMsg keeps its reset value "".
            sendMsg = task.get();
        }
        catch (ExecutionException e)
        {
            e.getCause().printStackTrace();
        }
    
        return sendMsg;
    }
}
