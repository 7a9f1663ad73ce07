package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of allUsers, SingleUser and extlockSingle. An absent code reads as 0; data may be
 * null.
 */
public class AllUserListModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<AllUserModel> data = null;

    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public List<AllUserModel> getAllUserModels() {
        return data;
    }
}
