package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of getProfile and updateProfile. An absent code reads as 0; data may be null.
 */
public class ProfileModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<ProfileDataModel> data = null;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public List<ProfileDataModel> getProfileData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
