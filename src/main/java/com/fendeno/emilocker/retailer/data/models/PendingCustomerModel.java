/*
 * Holds a parsed list of pending customers. Gson fills "code", "message" and a "data" array of
 * Item records, each a flat set of strings such as amounts, dates, a name and a mobile. No getter
 * here substitutes a default, so any key that is missing or sent as null comes back as null.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PendingCustomerModel {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<Item> data = null;
    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Returns the boxed Integer directly, so assigning it to an int when "code" is absent throws
     * NullPointerException.
     */
    public Integer getCode() {
        return code;
    }

    public List<Item> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Amounts, dates and the duration are kept as strings exactly as sent. Any arithmetic or date
     * handling needs parsing by the caller, with a null check first.
     */
    public static class Item {

        @SerializedName("added_date")
        @Expose
        private String addedDate;
        @SerializedName("down_payment")
        @Expose
        private String downPayment;
        @SerializedName("emi_date")
        @Expose
        private String emiDate;
        @SerializedName("emi_duration")
        @Expose
        private String emiDuration;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("mobile")
        @Expose
        private String mobile;
        @SerializedName("mobile_amount")
        @Expose
        private String mobileAmount;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("processing_fee")
        @Expose
        private String processingFee;

        public String getAddedDate() {
            return addedDate;
        }

        public String getDownPayment() {
            return downPayment;
        }

        public String getEmiDate() {
            return emiDate;
        }

        public String getEmiDuration() {
            return emiDuration;
        }

        public String getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMobileAmount() {
            return mobileAmount;
        }

        public String getName() {
            return name;
        }

        public String getProcessingFee() {
            return processingFee;
        }
    }

}
