// Stand-in for the Facebook SDK's ShareDialog: a(content) starts an ACTION_SEND text intent with the
// link's title (EXTRA_SUBJECT) and its description and URL (EXTRA_TEXT).
package com.facebook.d.c;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.d.b.c;

public class a {
    private final Fragment fragment;

    public a(Fragment fragment) {
        this.fragment = fragment;
    }

    public void a(c content) {
        fragment.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.description + " " + content.url));
    }
}
