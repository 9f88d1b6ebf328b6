package de.rennemex.mlfbase.utility;

/**
 * Listener um auf das Öffnen bzw. Schließen der Android-Tastatur zu reagieren.
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
