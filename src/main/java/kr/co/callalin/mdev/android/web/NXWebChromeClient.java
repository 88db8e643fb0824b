package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Keeps the callbacks of a web page's file chooser and calls showFileSelector, which
 * subclasses override to start their picker. The picker's result goes back through
 * getFilePathCallback (API 21+) or getUploadMessage (older).
 */
public class NXWebChromeClient extends WebChromeClient {

    protected Activity activity;

    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public NXWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The WebView serves one chooser at a time. A callback still unanswered is answered null,
        // which cancels it, before the new one is kept.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        showFileSelector();
        // Returning true tells the WebView that this client will answer filePathCallback.
        return true;
    }

    /**
     * File chooser entry point of WebViews before API 21.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // This is not an override. Older WebViews look this method up by its signature.
        uploadMessage = uploadMsg;
        showFileSelector();
    }

    /**
     * Starts the file picker. Does nothing by default.
     */
    protected void showFileSelector() {
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        // Set it to null once answered. A callback must not be answered twice, and
        // onShowFileChooser answers any non-null one.
        this.filePathCallback = filePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
}
