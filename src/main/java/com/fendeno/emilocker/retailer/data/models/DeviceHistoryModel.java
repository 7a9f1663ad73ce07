package com.fendeno.emilocker.retailer.data.models;

import V2.a_2;
import V2.c_2;

import java.util.List;

/**
 * Holds a list of device history items with a code and a message. The code and message getters
 * never return null: an absent code reads as 0 and an absent message as "".
 */
public class DeviceHistoryModel {

    @c_2("code")
    @a_2
    private Integer code;

    public Integer getCode() {
        return code == null ? 0 : code;
    }
    @c_2("items")
    @a_2
    private List<Item> items = null;
    @c_2("message")
    @a_2
    private String message;

    /**
     * May return null when no items were set. Unlike the other getters there is no empty default,
     * so check before iterating.
     */
    public List<Item> getItems() {
        return items;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public static class Item {

        @c_2("accuracy")
        @a_2
        private String accuracy;
        @c_2("at")
        @a_2
        private String at;
        @c_2("last_seen")
        @a_2
        private String lastSeen;
        @c_2("latitude")
        @a_2
        private String latitude;
        @c_2("longitude")
        @a_2
        private String longitude;
        @c_2("network")
        @a_2
        private String network;
        @c_2("number")
        @a_2
        private String number;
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

        /**
         * Every Item getter goes through this, so each returns "" instead of null. Fields such as
         * latitude and accuracy are Strings and may be empty, so parsing them needs a guard.
         */
        private static String emptyIfNull(String v) {
            return v == null ? "" : v;
        }

        public String getAccuracy() {
            return emptyIfNull(accuracy);
        }

        public String getAt() {
            return emptyIfNull(at);
        }

        public String getLastSeen() {
            return emptyIfNull(lastSeen);
        }

        public String getLatitude() {
            return emptyIfNull(latitude);
        }

        public String getLongitude() {
            return emptyIfNull(longitude);
        }

        public String getNetwork() {
            return emptyIfNull(network);
        }

        public String getNumber() {
            return emptyIfNull(number);
        }

        public String getSimnetwork1() {
            return emptyIfNull(simnetwork1);
        }

        public String getSimnetwork2() {
            return emptyIfNull(simnetwork2);
        }

        public String getSimnumber1() {
            return emptyIfNull(simnumber1);
        }

        public String getSimnumber2() {
            return emptyIfNull(simnumber2);
        }
    }

}
