// Stand-in for the Facebook SDK's ShareLinkContent: a link with a title and description, built by a.
package com.facebook.d.b;

import android.net.Uri;

public class c {
    public final String title;
    public final String description;
    public final Uri url;

    private c(String title, String description, Uri url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public static class a {
        private String title;
        private String description;
        private Uri url;

        public a d(String title) {
            this.title = title;
            return this;
        }

        public a c(String description) {
            this.description = description;
            return this;
        }

        public a a(Uri url) {
            this.url = url;
            return this;
        }

        public c a() {
            return new c(title, description, url);
        }
    }
}
