package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The session a login hands out: shop id (0 when absent), login token and retailer name.
 */
public class LoginModel {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("login_token")
    @Expose
    private String loginToken;
    @SerializedName("name")
    @Expose
    private String name;

    public int getId() {
        return id == null ? 0 : id;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getName() {
        return name;
    }
}
