// Stand-in for the Facebook SDK's ShareLinkContent: a link with a title and description, built by Builder.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    /**
     * These fields are public here, whereas the Facebook SDK's ShareLinkContent keeps them private
     * and offers getters such as getContentUrl().
     */
    public final String title;
    public final String description;
    public final Uri url;

    private ShareLinkContent(String title, String description, Uri url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri url;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(title, description, url);
        }
    }
}
