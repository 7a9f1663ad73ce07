/*
 * Holds a parsed payment-history response: Gson maps "code", "message" and a "payments" array of
 * Payment records, and the getters turn a missing code into 0 and missing Payment strings into
 * defaults.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentHistoryModel {
    @SerializedName("code")
    @Expose
    private Integer code;

    public Integer getCode() {
        return code == null ? 0 : code;
    }
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Left null when "payments" is absent, and getPayments passes that null through.
     */
    @SerializedName("payments")
    @Expose
    private List<Payment> payments = null;

    public List<Payment> getPayments() {
        return payments;
    }

    public static class Payment {

        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        @SerializedName("mode")
        @Expose
        private String mode;
        @SerializedName("note")
        @Expose
        private String note;
        @SerializedName("paid_on")
        @Expose
        private String paidOn;

        /**
         * Unlike the other Payment getters, this one defaults to "0" instead of "". A missing
         * amount therefore parses as 0 rather than failing on an empty string.
         */
        public String getAmount() {
            return amount == null ? "0" : amount;
        }

        public String getCreatedAt() {
            return createdAt == null ? "" : createdAt;
        }

        public String getMode() {
            return mode == null ? "" : mode;
        }

        public String getNote() {
            return note == null ? "" : note;
        }

        public String getPaidOn() {
            return paidOn == null ? "" : paidOn;
        }
    }

}
