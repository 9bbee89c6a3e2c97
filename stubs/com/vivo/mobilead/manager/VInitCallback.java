/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

/** Answer of VivoAdManager.init. */
public interface VInitCallback {
    void failed(VivoAdError vivoAdError);

    // spelled as the project spells it
    void suceess();
}
