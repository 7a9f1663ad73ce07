package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One banner of getBanners: the image to show and the link a tap opens (either may be null).
 */
public class BannerModel {

    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("link_url")
    @Expose
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
