// Stand-in for Glide's RequestManager: starts a load of a URL, or drops a view's pending one.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }

    public void clear(android.view.View view) {
        RequestBuilder.CURRENT.remove(view);
    }
}
