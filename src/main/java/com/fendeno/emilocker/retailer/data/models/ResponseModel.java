package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plain reply of most Api calls. An absent code reads as 0; profile_image is only filled by
 * updateProfilePhoto.
 */
public class ResponseModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("profile_image")
    @Expose
    private String profileImage;

    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public String getMessage() {
        return message;
    }

    public String getProfile_image() {
        return profileImage;
    }
}
