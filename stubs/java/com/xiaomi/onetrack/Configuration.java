// Stand-in for the vendor analytics SDK's configuration: holds what the app sets.
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;
    final String channel;
    final OneTrack.Mode mode;
    final boolean exceptionCatcherEnable;
    final boolean useCustomPrivacyPolicy;
    final boolean autoTrackActivityAction;

    private Configuration(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        mode = builder.mode;
        exceptionCatcherEnable = builder.exceptionCatcherEnable;
        useCustomPrivacyPolicy = builder.useCustomPrivacyPolicy;
        autoTrackActivityAction = builder.autoTrackActivityAction;
    }

    public static class Builder {
        private String appId;
        private String channel;
        private OneTrack.Mode mode;
        private boolean exceptionCatcherEnable;
        private boolean useCustomPrivacyPolicy;
        private boolean autoTrackActivityAction;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            this.exceptionCatcherEnable = enable;
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean use) {
            this.useCustomPrivacyPolicy = use;
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean enable) {
            this.autoTrackActivityAction = enable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
