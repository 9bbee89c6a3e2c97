package ads;

/**
 * @desc the banner's native template ad: it can be hidden and shown again
 */
public class DefaultNativeTemplateAd extends NativeTemplateAd {

    // Takes the shown ad off screen but keeps it loaded, so show() can put it back. The callback
    // hears onClose, so its view leaves the screen too.
    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        removeFromParent(adView);
        removeFromParent(view);
        if (callback != null) {
            callback.onClose();
        }
    }
}
