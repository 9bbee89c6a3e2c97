/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.unified.base;

/** What an ad is loaded with: its position id and, for native template ads, its size in dp. */
public class AdParams {

    private final String positionId;
    private final int nativeExpressWidth;
    private final int nativeExpressHeight;

    private AdParams(Builder builder) {
        positionId = builder.positionId;
        nativeExpressWidth = builder.nativeExpressWidth;
        nativeExpressHeight = builder.nativeExpressHeight;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    public int getNativeExpressHeight() {
        return nativeExpressHeight;
    }

    public static class Builder {
        private final String positionId;
        private int nativeExpressWidth;
        private int nativeExpressHeight;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        // The stand-in answers at once, so a fetch timeout never runs out.
        public Builder setFetchTimeout(int timeoutMs) {
            return this;
        }

        // Title, description and orientation are not drawn by the stand-in's plain view.
        public Builder setAppTitle(String title) {
            return this;
        }

        public Builder setAppDesc(String desc) {
            return this;
        }

        public Builder setSplashOrientation(int orientation) {
            return this;
        }

        // The stand-in's banner has one creative, so there is nothing to refresh.
        public Builder setRefreshIntervalSeconds(int seconds) {
            return this;
        }

        // dp, 0: as wide as the container
        public Builder setNativeExpressWidth(int dp) {
            nativeExpressWidth = dp;
            return this;
        }

        // dp, 0: as high as its text
        public Builder setNativeExpressHeight(int dp) {
            nativeExpressHeight = dp;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
