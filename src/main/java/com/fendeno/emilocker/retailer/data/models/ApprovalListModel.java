package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of approvalStatus: the shop's approval rows under "key". An absent code reads as 0.
 */
public class ApprovalListModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("key")
    @Expose
    private List<ApprovalModel> key = null;

    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public List<ApprovalModel> getKey() {
        return key;
    }
}
