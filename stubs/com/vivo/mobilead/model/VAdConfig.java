/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.model;

/** Settings for VivoAdManager.init. */
public class VAdConfig {

    private final String mediaId;

    private VAdConfig(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public static class Builder {
        private String mediaId;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        // The stand-in has no debug mode.
        public Builder setDebug(boolean debug) {
            return this;
        }

        // The stand-in reads no device data, so it never asks the controller.
        public Builder setCustomController(VCustomController controller) {
            return this;
        }

        public VAdConfig build() {
            return new VAdConfig(mediaId);
        }
    }
}
