package com.fendeno.emilocker.retailer.data.models;

import V2.a_2;
import V2.c_2;

import java.util.List;

/**
 * No getter here supplies a default, unlike the history models. Code, data, message and every Item
 * field come back null when absent, so null-check before unboxing or parsing.
 */
public class PendingCustomerModel {

    @c_2("code")
    @a_2
    private Integer code;
    @c_2("data")
    @a_2
    private List<Item> data = null;
    @c_2("message")
    @a_2
    private String message;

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
     * Amounts, dates, the duration and the id are all held as Strings. Any arithmetic or date
     * handling on them needs parsing and must allow for null.
     */
    public static class Item {

        @c_2("added_date")
        @a_2
        private String addedDate;
        @c_2("down_payment")
        @a_2
        private String downPayment;
        @c_2("emi_date")
        @a_2
        private String emiDate;
        @c_2("emi_duration")
        @a_2
        private String emiDuration;
        @c_2("id")
        @a_2
        private String id;
        @c_2("mobile")
        @a_2
        private String mobile;
        @c_2("mobile_amount")
        @a_2
        private String mobileAmount;
        @c_2("name")
        @a_2
        private String name;
        @c_2("processing_fee")
        @a_2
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
