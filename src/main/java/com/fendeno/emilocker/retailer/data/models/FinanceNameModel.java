package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One finance scheme: its id (sent back as createCustomer's finance_name_id) and its name.
 */
public class FinanceNameModel {

    @SerializedName("finance_name")
    @Expose
    private String financeName;
    @SerializedName("finance_name_id")
    @Expose
    private String financeNameId;

    public String getFinanceName() {
        return financeName;
    }

    public String getFinanceNameId() {
        return financeNameId;
    }
}
