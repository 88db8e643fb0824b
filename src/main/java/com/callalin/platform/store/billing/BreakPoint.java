package com.callalin.platform.store.billing;

/**
 * Hook before each order state; with no break set, every state continues at once.
 */
class BreakPoint {

    interface ActionCallback {
        void onContinued(Error error);
    }

    static void checkContinue(String stateSimpleName, boolean isCompletedState, ActionCallback callback) {
        // Always continues with no error, whatever the state name or completion flag.
        callback.onContinued(null);
    }
}
