package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of loginRetailer: the shop's session under "data" on success, the server's message
 * otherwise. An absent code reads as 0; data may be null.
 */
public class LoginModelList {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<LoginModel> data = null;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public List<LoginModel> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
