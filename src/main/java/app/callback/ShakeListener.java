package app.callback;

/**
 * Told by ShakeDetector when the device is shaken.
 */
public interface ShakeListener {
    void onShakeSuccess();
}
