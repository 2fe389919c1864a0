// Stand-in for the Facebook SDK's ShareDialog: show(content) starts an ACTION_SEND text intent with the
// link's title (EXTRA_SUBJECT) and its description and URL (EXTRA_TEXT).
package com.facebook.share.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void show(ShareLinkContent content) {
        // Facebook's ShareDialog opens its own share interface, not a plain send intent.
        fragment.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.description + " " + content.url));
    }
}
