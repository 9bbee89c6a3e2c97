/* Stand-in for the app store's union SDK (not the real SDK): the answer of its exit confirmation. */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
