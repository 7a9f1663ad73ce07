package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A shop's approval state. Both flags are Strings ("1" / "0") and come back null when absent.
 */
public class ApprovalModel {

    @SerializedName("isActive")
    @Expose
    private String isActive;
    @SerializedName("isDeleted")
    @Expose
    private String isDeleted;

    public String getIsActive() {
        return isActive;
    }

    public String getIsDeleted() {
        return isDeleted;
    }
}
