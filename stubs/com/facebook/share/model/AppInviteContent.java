/*
 * Stand-in for the Facebook SDK's AppInviteContent (the Facebook SDK and its invite service can't
 * be had here): what an app invite links to.
 */
package com.facebook.share.model;

public final class AppInviteContent {
    private final String applinkUrl;

    private AppInviteContent(Builder builder) {
        this.applinkUrl = builder.applinkUrl;
    }

    /** Builds invite content. */
    public static class Builder {
        private String applinkUrl;

        /** Sets the app link the invite leads to. */
        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        /** Builds the content. */
        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
