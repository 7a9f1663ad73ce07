package com.fendeno.emilocker.retailer.data.models;

import V2.a_2;
import V2.c_2;

import java.util.List;

/**
 * code, enabled and unseen are primitive ints. An absent value reads as 0 and cannot be told apart
 * from an explicit 0. alerts and message may be null.
 */
public class SimAlertModel {

    @c_2("alerts")
    @a_2
    private List<Item> alerts = null;
    @c_2("code")
    @a_2
    private int code;
    @c_2("enabled")
    @a_2
    private int enabled;
    @c_2("message")
    @a_2
    private String message;
    @c_2("unseen")
    @a_2
    private int unseen;

    /**
     * Returns null, not an empty list, when alerts were never set.
     */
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
     * Item getters have no defaults and may return null. seen is a String, not a boolean, so test
     * it by value with equals.
     */
    public static class Item {

        @c_2("createdAt")
        @a_2
        private String createdAt;
        @c_2("customerName")
        @a_2
        private String customerName;
        @c_2("imei")
        @a_2
        private String imei;
        @c_2("seen")
        @a_2
        private String seen;
        @c_2("simnetwork1")
        @a_2
        private String simnetwork1;
        @c_2("simnetwork2")
        @a_2
        private String simnetwork2;
        @c_2("simnumber1")
        @a_2
        private String simnumber1;
        @c_2("simnumber2")
        @a_2
        private String simnumber2;
        @c_2("userId")
        @a_2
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
