// Stand-in for Glide's RequestOptions: a placeholder shown while loading and a circle crop of the loaded image.
package com.bumptech.glide.request;

public class RequestOptions {
    private int placeholderId;
    private boolean circleCrop;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions circleCrop() {
        circleCrop = true;
        return this;
    }

    public final int getPlaceholderId() {
        return placeholderId;
    }

    public final boolean isCircleCrop() {
        return circleCrop;
    }
}
