/*
 * Holds a parsed retailer update response. Gson fills several Integer counters, a message, a
 * "shop" list of ProfileDataModel records and a referral flag. getDlcKeys and getIosKeys unbox
 * with a 0 default, while the other counters come back as nullable Integers.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateRetailerDataModel {


    @SerializedName("all")
    @Expose
    private Integer all;
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("dlcKeys")
    @Expose
    private Integer dlcKeys;
    @SerializedName("iosKeys")
    @Expose
    private Integer iosKeys;
    @SerializedName("lock")
    @Expose
    private Integer lock;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("pending")
    @Expose
    private Integer pending;
    /**
     * Each entry is a full ProfileDataModel, so profile fields arrive through this list. The list
     * is null when "shop" is absent.
     */
    @SerializedName("shop")
    @Expose
    private List<ProfileDataModel> shop = null;
    @SerializedName("unlock")
    @Expose
    private Integer unlock;
    /**
     * Initialised to true, so when Gson builds the object through the implicit no-arg constructor
     * and the JSON has no "referralEnabled" key, the flag stays true.
     */
    @SerializedName("referralEnabled")
    @Expose
    private boolean referralEnabled = true;

    /**
     * Returns null when "all" is absent, and unboxing that into an int throws
     * NullPointerException. The same applies to getCode, getLock, getPending and getUnlock.
     */
    public Integer getAll() {
        return all;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Converts to a primitive, so a missing "dlcKeys" yields 0 instead of null.
     */
    public int getDlcKeys() {
        return dlcKeys == null ? 0 : dlcKeys;
    }

    public int getIosKeys() {
        return iosKeys == null ? 0 : iosKeys;
    }

    public Integer getLock() {
        return lock;
    }

    public String getMessage() {
        return message;
    }

    public Integer getPending() {
        return pending;
    }

    public List<ProfileDataModel> getShop() {
        return shop;
    }

    public Integer getUnlock() {
        return unlock;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    /**
     * Setters cover only some fields; dlcKeys, iosKeys, pending and referralEnabled can only be
     * set from JSON.
     */
    public void setAll(Integer all) {
        this.all = all;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setLock(Integer lock) {
        this.lock = lock;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShop(List<ProfileDataModel> shop) {
        this.shop = shop;
    }

    public void setUnlock(Integer unlock) {
        this.unlock = unlock;
    }
}
