package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of getAllFinanceName: the finance schemes under "data" (null when absent).
 */
public class FinanceNameResponseModel {

    @SerializedName("data")
    @Expose
    private List<FinanceNameModel> data = null;

    public List<FinanceNameModel> getFinanceNames() {
        return data;
    }
}
