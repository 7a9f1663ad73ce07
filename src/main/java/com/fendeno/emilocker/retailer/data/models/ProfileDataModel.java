package com.fendeno.emilocker.retailer.data.models;

import V2.a_2;
import V2.c_2;

import java.io.Serializable;

/**
 * Implements Serializable, and every field is a String, so serializing needs nothing more. No
 * field is transient, so the password, tokens and login keys are included in any serialized copy.
 */
public class ProfileDataModel implements Serializable {

    @c_2("added_date")
    @a_2
    private String addedDate;
    @c_2("address")
    @a_2
    private String address;
    @c_2("affilicant_id")
    @a_2
    private String affilicantId;
    @c_2("app_version")
    @a_2
    private String appVersion;
    @c_2("bypassmail")
    @a_2
    private String bypassmail;
    @c_2("city_id")
    @a_2
    private String cityId;
    @c_2("email")
    @a_2
    private String email;
    @c_2("first_name")
    @a_2
    private String firstName;
    @c_2("gst_no")
    @a_2
    private String gstNo;
    @c_2("gumasta")
    @a_2
    private String gumasta;
    @c_2("id")
    @a_2
    private String id;
    /**
     * isDeleted and status are Strings, not booleans or enums. Compare them by value with equals,
     * never with ==.
     */
    @c_2("isDeleted")
    @a_2
    private String isDeleted;
    @c_2("last_login")
    @a_2
    private String lastLogin;
    @c_2("last_name")
    @a_2
    private String lastName;
    @c_2("login_key")
    @a_2
    private String loginKey;
    @c_2("login_key_iphone")
    @a_2
    private String loginKeyIphone;
    @c_2("login_key_tv")
    @a_2
    private String loginKeyTv;
    @c_2("login_token")
    @a_2
    private String loginToken;
    @c_2("mobile")
    @a_2
    private String mobile;
    @c_2("password")
    @a_2
    private String password;
    @c_2("pincode")
    @a_2
    private String pincode;
    @c_2("shop_name")
    @a_2
    private String shopName;
    @c_2("state_id")
    @a_2
    private String stateId;
    @c_2("status")
    @a_2
    private String status;
    @c_2("token")
    @a_2
    private String token;
    @c_2("updated_date")
    @a_2
    private String updatedDate;

    @c_2("upi_id")
    @a_2
    private String upiId;

    /**
     * Most getters return the raw field and may return null. Only loginKeyIphone, loginKeyTv and
     * upiId have defaults.
     */
    public String getAddedDate() {
        return addedDate;
    }

    public String getAddress() {
        return address;
    }

    public String getAffilicantId() {
        return affilicantId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBypassmail() {
        return bypassmail;
    }

    public String getCityId() {
        return cityId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGstNo() {
        return gstNo;
    }

    public String getGumasta() {
        return gumasta;
    }

    public String getId() {
        return id;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLoginKey() {
        return loginKey;
    }

    /**
     * An absent key reads as "0", not "" or null, and getLoginKeyTv below does the same. A check
     * against "0" therefore treats a missing key and an explicit "0" alike.
     */
    public String getLoginKeyIphone() {
        return loginKeyIphone == null ? "0" : loginKeyIphone;
    }

    public String getLoginKeyTv() {
        return loginKeyTv == null ? "0" : loginKeyTv;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getPincode() {
        return pincode;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Defaults to "" when absent, unlike the two login key getters above, which default to "0".
     */
    public String getUpiId() {
        return upiId == null ? "" : upiId;
    }

    /**
     * Most fields have setters. loginKeyIphone, loginKeyTv and upiId have none, so they cannot be
     * changed through this class's methods.
     */
    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAffilicantId(String affilicantId) {
        this.affilicantId = affilicantId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBypassmail(String bypassmail) {
        this.bypassmail = bypassmail;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGstNo(String gstNo) {
        this.gstNo = gstNo;
    }

    public void setGumasta(String gumasta) {
        this.gumasta = gumasta;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

}
