package com.fendeno.emilocker.retailer.data.models;

import V2.a_2;
import V2.c_2;

import java.util.List;

/**
 * The counters behave differently. getDlcKeys and getIosKeys return an int that is 0 when absent.
 * all, lock, pending and unlock return a nullable Integer, which throws NullPointerException if
 * unboxed while null.
 */
public class UpdateRetailerDataModel {


    @c_2("all")
    @a_2
    private Integer all;
    @c_2("code")
    @a_2
    private Integer code;
    @c_2("dlcKeys")
    @a_2
    private Integer dlcKeys;
    @c_2("iosKeys")
    @a_2
    private Integer iosKeys;
    @c_2("lock")
    @a_2
    private Integer lock;
    @c_2("message")
    @a_2
    private String message;
    @c_2("pending")
    @a_2
    private Integer pending;
    @c_2("shop")
    @a_2
    private List<ProfileDataModel> shop = null;
    @c_2("unlock")
    @a_2
    private Integer unlock;
    /**
     * Initialised to true, so an instance made by the constructor starts enabled until a false
     * value is stored.
     */
    @c_2("referralEnabled")
    @a_2
    private boolean referralEnabled = true;

    public Integer getAll() {
        return all;
    }

    public Integer getCode() {
        return code;
    }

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

    /**
     * May return null when shop was never set. Each ProfileDataModel in it keeps that class's own
     * null rules.
     */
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
     * There are no setters for dlcKeys, iosKeys, pending or referralEnabled.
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
