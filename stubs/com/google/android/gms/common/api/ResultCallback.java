// Stand-in for the services' ResultCallback, called on the main looper with a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
