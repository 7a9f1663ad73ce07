package com.fendeno.emilocker.retailer.data.models;

import V2.a_2;
import V2.c_2;

import java.util.List;

/**
 * The code defaults to 0 when absent. The message field has no getter here.
 */
public class PaymentHistoryModel {
    @c_2("code")
    @a_2
    private Integer code;

    public Integer getCode() {
        return code == null ? 0 : code;
    }
    @c_2("message")
    @a_2
    private String message;
    @c_2("payments")
    @a_2
    private List<Payment> payments = null;

    /**
     * Returns null, not an empty list, when payments were never set.
     */
    public List<Payment> getPayments() {
        return payments;
    }

    public static class Payment {

        @c_2("amount")
        @a_2
        private String amount;
        @c_2("created_at")
        @a_2
        private String createdAt;
        @c_2("mode")
        @a_2
        private String mode;
        @c_2("note")
        @a_2
        private String note;
        @c_2("paid_on")
        @a_2
        private String paidOn;

        /**
         * Defaults to "0" instead of "", so a missing amount still parses as a number. The other
         * Payment getters default to "".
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
