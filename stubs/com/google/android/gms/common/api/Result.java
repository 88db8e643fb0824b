// Stand-in for the services' Result: anything delivered by a PendingResult carries a Status.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
