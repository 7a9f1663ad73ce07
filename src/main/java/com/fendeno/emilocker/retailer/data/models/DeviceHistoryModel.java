/*
 * Holds a parsed device-history response. Gson fills the top-level status code, the message and a
 * list of Item records from the JSON keys named in each @SerializedName. The getters replace nulls
 * with defaults for every field except the list. Each Item is a flat set of strings, so a caller
 * reads the list and formats those values itself.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceHistoryModel {

    @SerializedName("code")
    @Expose
    private Integer code;

    /**
     * An absent or null "code" reads as 0, so callers comparing codes never unbox a null Integer.
     */
    public Integer getCode() {
        return code == null ? 0 : code;
    }
    /**
     * Stays null when the response has no "items" key, and getItems returns it unchanged, so
     * callers must check for null as well as for an empty list.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = null;
    @SerializedName("message")
    @Expose
    private String message;

    public List<Item> getItems() {
        return items;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public static class Item {

        @SerializedName("accuracy")
        @Expose
        private String accuracy;
        @SerializedName("at")
        @Expose
        private String at;
        @SerializedName("last_seen")
        @Expose
        private String lastSeen;
        @SerializedName("latitude")
        @Expose
        private String latitude;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        @SerializedName("network")
        @Expose
        private String network;
        @SerializedName("number")
        @Expose
        private String number;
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

        /**
         * Every Item getter goes through this helper, so a missing or JSON-null key on any of the
         * eleven fields comes back as "" rather than null.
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

        /**
         * Latitude and longitude stay as text, and an absent value becomes "".
         * Double.parseDouble("") throws NumberFormatException, so check for empty before
         * converting.
         */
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
