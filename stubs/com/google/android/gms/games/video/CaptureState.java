// Stand-in for the game platform's video CaptureState: whether the capture overlay is on screen.
package com.google.android.gms.games.video;

/**
 * Has no isCapturing, unlike the real class.
 */
public final class CaptureState {

    private final boolean overlayVisible;

    CaptureState(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }
}
