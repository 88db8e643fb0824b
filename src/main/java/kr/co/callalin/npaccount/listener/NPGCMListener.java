/*
 * Callback that reports an outcome as a single integer result code.
 */
package kr.co.callalin.npaccount.listener;

public interface NPGCMListener {
    void onResult(int resultCode);
}
