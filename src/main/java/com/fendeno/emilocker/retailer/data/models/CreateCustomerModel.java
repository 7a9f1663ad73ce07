package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of createCustomer: the new Customer ID on success. No getter has a default; code is
 * null when absent.
 */
public class CreateCustomerModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
