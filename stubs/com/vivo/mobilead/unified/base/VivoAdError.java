/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.base;

/** Why an ad or the init failed. */
public class VivoAdError {

    private final String msg;

    public VivoAdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{msg='" + msg + "'}";
    }
}
