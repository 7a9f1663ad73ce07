/*
 * Represents one retailer profile record as Gson reads it from JSON, with one String field per key
 * named in @SerializedName, including login keys, tokens and a password field. It implements
 * Serializable, and since every field is a String, the whole record can go through Java object
 * serialization. Most getters return the raw field, so absent keys give null; only the two extra
 * login-key getters and getUpiId substitute defaults. Setters let code build or change a profile
 * after parsing, but three fields have no setter and can only be filled from JSON.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileDataModel implements Serializable {

    /**
     * Date fields such as added_date, last_login and updated_date stay as the server's strings;
     * nothing here parses or validates them.
     */
    @SerializedName("added_date")
    @Expose
    private String addedDate;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("affilicant_id")
    @Expose
    private String affilicantId;
    @SerializedName("app_version")
    @Expose
    private String appVersion;
    @SerializedName("bypassmail")
    @Expose
    private String bypassmail;
    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("gst_no")
    @Expose
    private String gstNo;
    @SerializedName("gumasta")
    @Expose
    private String gumasta;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Kept as a String although the key reads like a flag, so any check on it has to be a string
     * comparison against the value the server sends.
     */
    @SerializedName("isDeleted")
    @Expose
    private String isDeleted;
    @SerializedName("last_login")
    @Expose
    private String lastLogin;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("login_key")
    @Expose
    private String loginKey;
    /**
     * Unlike loginKey, this field and loginKeyTv have getters that fall back to "0" and have no
     * setters. An absent key therefore reads as "0" and cannot be overwritten from code.
     */
    @SerializedName("login_key_iphone")
    @Expose
    private String loginKeyIphone;
    @SerializedName("login_key_tv")
    @Expose
    private String loginKeyTv;
    @SerializedName("login_token")
    @Expose
    private String loginToken;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("pincode")
    @Expose
    private String pincode;
    @SerializedName("shop_name")
    @Expose
    private String shopName;
    @SerializedName("state_id")
    @Expose
    private String stateId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("updated_date")
    @Expose
    private String updatedDate;

    /**
     * Declared apart from the alphabetical block above and, like the two extra login keys, has no
     * setter.
     */
    @SerializedName("upi_id")
    @Expose
    private String upiId;

    /**
     * Every getter from here to getUpdatedDate, except the two login-key ones and getUpiId,
     * returns the stored reference as is. A null means the key was absent or null in the JSON, or
     * a setter stored null.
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
     * Defaults to "0" rather than null or "", so callers can compare against "0" without a null
     * check; getLoginKeyTv behaves the same way.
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
     * Returns "" when "upi_id" is absent, so callers can test isEmpty() without a null check.
     */
    public String getUpiId() {
        return upiId == null ? "" : upiId;
    }

    /**
     * Setters assign without any check, so passing null clears a field and the matching getter
     * then returns null. None of the three defaulted fields can be changed through these setters.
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
