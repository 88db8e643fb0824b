// Stand-in for the game platform's Videos API: no overlay is ever on screen, and the overlay Intent is a plain Intent.
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

// Every call needs a connected client with a signed-in player, else IllegalStateException.
public final class Videos {

    public static final String ACTION_SHOW_CAPTURE_OVERLAY = "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY";

    public static final class CaptureStateResult implements Result {

        private final Status status;
        private final CaptureState captureState;

        CaptureStateResult(Status status, CaptureState captureState) {
            this.status = status;
            this.captureState = captureState;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public CaptureState getCaptureState() {
            return captureState;
        }
    }

    public Videos() {
    }

    // The stand-in cannot see the overlay activity, so it always reports the overlay as not visible.
    public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
        Games.Players.getCurrentPlayer(client);
        return new PendingResult<>(new CaptureStateResult(new Status(GamesStatusCodes.STATUS_OK,
                GamesStatusCodes.getStatusString(GamesStatusCodes.STATUS_OK)), new CaptureState(false)));
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        Games.Players.getCurrentPlayer(client);
        return new Intent(ACTION_SHOW_CAPTURE_OVERLAY);
    }
}
