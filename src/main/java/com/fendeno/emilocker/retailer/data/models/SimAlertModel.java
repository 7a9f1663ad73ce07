/*
 * Holds a parsed SIM alert response. Gson fills a list of Item alerts, the counters "code",
 * "enabled" and "unseen", and a "message". The three counters are primitive ints, so an absent key
 * leaves them at 0, while the list and every string may be null.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimAlertModel {

    /**
     * Null when "alerts" is absent, and getAlerts returns it unchanged, so check before iterating.
     */
    @SerializedName("alerts")
    @Expose
    private List<Item> alerts = null;
    /**
     * Being primitive, this can never be null, but a response without "code" cannot be told apart
     * from one that sends 0; the same holds for enabled and unseen.
     */
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("enabled")
    @Expose
    private int enabled;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("unseen")
    @Expose
    private int unseen;

    public List<Item> getAlerts() {
        return alerts;
    }

    public int getCode() {
        return code;
    }

    public int getEnabled() {
        return enabled;
    }

    public String getMessage() {
        return message;
    }

    public int getUnseen() {
        return unseen;
    }
    /**
     * Each alert carries SIM numbers and networks for two slots, plus an IMEI, a customer name and
     * a userId. All of these are raw strings that may be null, since no getter supplies a default.
     */
    public static class Item {

        @SerializedName("createdAt")
        @Expose
        private String createdAt;
        @SerializedName("customerName")
        @Expose
        private String customerName;
        @SerializedName("imei")
        @Expose
        private String imei;
        /**
         * Read as a String, not a boolean, so deciding whether an alert was seen means comparing
         * text values.
         */
        @SerializedName("seen")
        @Expose
        private String seen;
        @SerializedName("simnetwork1")
        @Expose
        private String simnetwork1;
        @SerializedName("simnetwork2")
        @Expose
        private String simnetwork2;
        @SerializedName("simnumber1")
        @Expose
        private String simnumber1;
        @SerializedName("simnumber2")
        @Expose
        private String simnumber2;
        @SerializedName("userId")
        @Expose
        private String userId;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getImei() {
            return imei;
        }

        public String getSeen() {
            return seen;
        }

        public String getSimnetwork1() {
            return simnetwork1;
        }

        public String getSimnetwork2() {
            return simnetwork2;
        }

        public String getSimnumber1() {
            return simnumber1;
        }

        public String getSimnumber2() {
            return simnumber2;
        }

        public String getUserId() {
            return userId;
        }
    }
}
