/*
 * Holds one customer row as Gson fills it from the server reply and is kept Serializable. The
 * plain getters return the raw strings, and the extra methods derive display state from them.
 * isExternal looks at the surface field, while getReportingState and lastSeenLabel both rest on
 * hoursSinceSeen, which parses last_seen into whole hours or -1.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One customer of allUsers / SingleUser / extlockSingle; it travels as the "userData" extra.
 * Amounts, dates, flags and the id are Strings as sent. Only installation_type, last_seen and name
 * read "" when absent; every other getter may return null (a null lock_confirmed lets is_lock
 * decide).
 */
public class AllUserModel implements Serializable {
    @SerializedName("added_date")
    @Expose
    private String addedDate;
    @SerializedName("amount_paid")
    @Expose
    private String amountPaid;
    @SerializedName("down_payment")
    @Expose
    private String downPayment;
    @SerializedName("emi_amount")
    @Expose
    private String emiAmount;
    @SerializedName("emi_date")
    @Expose
    private String emiDate;
    @SerializedName("emi_duration")
    @Expose
    private String emiDuration;
    @SerializedName("emi_frequency")
    @Expose
    private String emiFrequency;
    /**
     * The JSON key "surface" fills extSurface, which isExternal tests.
     */
    @SerializedName("surface")
    @Expose
    private String extSurface;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("imei")
    @Expose
    private String imei;
    @SerializedName("imei2")
    @Expose
    private String imei2;
    @SerializedName("installation_type")
    @Expose
    private String installationType;
    @SerializedName("isDeleted")
    @Expose
    private String isDeleted;
    @SerializedName("is_lock")
    @Expose
    private String isLock;
    @SerializedName("last_seen")
    @Expose
    private String lastSeen;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("loan_status")
    @Expose
    private String loanStatus;
    @SerializedName("location_at")
    @Expose
    private String locationAt;
    @SerializedName("lock_confirmed")
    @Expose
    private String lockConfirmed;
    @SerializedName("lock_pending")
    @Expose
    private String lockPending;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("mobile_amount")
    @Expose
    private String mobileAmount;
    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("processing_fee")
    @Expose
    private String processingFee;
    @SerializedName("profile_img")
    @Expose
    private String profileImg;
    @SerializedName("reg_num")
    @Expose
    private String regNum;
    @SerializedName("serial_no")
    @Expose
    private String serialNo;

    public String getAddedDate() {
        return addedDate;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getDownPayment() {
        return downPayment;
    }

    public String getEmiAmount() {
        return emiAmount;
    }

    public String getEmiDate() {
        return emiDate;
    }

    public String getEmiDuration() {
        return emiDuration;
    }

    public String getEmiFrequency() {
        return emiFrequency;
    }

    public String getExtSurface() {
        return extSurface;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    public String getInstallationType() {
        // "" instead of null lets callers compare or trim without a null check.
        return installationType == null ? "" : installationType;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getIsLock() {
        return isLock;
    }

    public String getLastSeen() {
        return lastSeen == null ? "" : lastSeen;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLoanStatus() {
        return loanStatus;
    }

    public String getLocationAt() {
        return locationAt;
    }

    public String getLockConfirmed() {
        return lockConfirmed;
    }

    public String getLockPending() {
        return lockPending;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileAmount() {
        return mobileAmount;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getProcessingFee() {
        return processingFee;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getRegNum() {
        return regNum;
    }

    public String getSerialNo() {
        return serialNo;
    }

    /** Rows of external devices (enrolled through the extlock calls) carry their surface, dlc or ios. */
    public boolean isExternal() {
        // A surface that is blank or only whitespace counts as not external.
        return extSurface != null && !extSurface.trim().isEmpty();
    }

    /** 0: reported within 24 h, 1: within 72 h, 2: longer ago or never (last_seen blank or unreadable). */
    public int getReportingState() {
        long h = hoursSinceSeen();
        // hoursSinceSeen of 5 gives 0, 30 gives 1, 72 gives 2, and -1 (never seen) gives 2.
        return h < 0 || h >= 72 ? 2 : h < 24 ? 0 : 1;
    }

    /** "Seen just now", "Seen 5 h ago", "Seen 2 days ago"; "" when never seen. */
    public String lastSeenLabel() {
        long h = hoursSinceSeen();
        if (h < 0) return "";
        // Zero hours covers any time under 60 minutes ago.
        if (h < 24) return h == 0 ? "Seen just now" : "Seen " + h + " h ago";
        // h / 24 truncates: 47 h gives "Seen 1 day ago", and 50 h gives "Seen 2 days ago".
        return "Seen " + h / 24 + (h < 48 ? " day ago" : " days ago");
    }

    /** Whole hours since last_seen ("yyyy-MM-dd HH:mm:ss"), 0 for a future time, -1 when none. */
    private long hoursSinceSeen() {
        // The time is read in the device's default time zone. Non-lenient parsing rejects
        // out-of-range fields such as month 13 instead of rolling them over.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setLenient(false);
        try {
            // Integer division drops partial hours: 90 minutes is 5,400,000 ms / 3,600,000 = 1. A
            // future time gives a negative difference, which is clamped to 0. parse(String)
            // ignores any text after the seconds.
            return Math.max(0, (System.currentTimeMillis() - f.parse(getLastSeen().trim()).getTime()) / 3_600_000);
        } catch (ParseException e) {
            // A blank or unreadable last_seen lands here; since getLastSeen turns null into "",
            // parse throws this exception rather than a NullPointerException.
            return -1;
        }
    }
}
