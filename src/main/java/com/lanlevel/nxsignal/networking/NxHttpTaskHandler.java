package com.lanlevel.nxsignal.networking;

/**
 * Success: the request got an answer, whatever its status. Failure: no answer (transport error).
 */
public interface NxHttpTaskHandler {
    /**
     * An answer with any status comes here, 4xx and 5xx included, so check getStatusCode.
     */
    void handleSuccessfulHttpTaskCallback(NxHttpTask httpTask);

    void handleFailedHttpTaskCallback(NxHttpTask httpTask);
}
