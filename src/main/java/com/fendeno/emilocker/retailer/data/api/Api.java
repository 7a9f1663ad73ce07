/*
 * Declares the HTTP endpoints the retailer app calls, as a Retrofit interface whose annotations
 * alone fix each request's method, relative path and parameter encoding. Many calls are
 * form-encoded POSTs that name the retailer by shop_id plus login_token and a device by imei and a
 * numeric id. The extlock group instead posts a caller-built JSON body, and the geography,
 * warranty, unlock, config and banner reads are GETs with query parameters. Each method only
 * returns an unexecuted Call, so nothing is sent until the caller runs execute or enqueue, and one
 * Call object can be run only once.
 */
package com.fendeno.emilocker.retailer.data.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.fendeno.emilocker.retailer.data.models.AgreementModel;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.ApprovalListModel;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyListModel;
import com.fendeno.emilocker.retailer.data.models.CreateCustomerModel;
import com.fendeno.emilocker.retailer.data.models.DeviceActivityModel;
import com.fendeno.emilocker.retailer.data.models.DeviceHistoryModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;
import com.fendeno.emilocker.retailer.data.models.PaymentHistoryModel;
import com.fendeno.emilocker.retailer.data.models.PendingCustomerModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;
import com.fendeno.emilocker.retailer.data.models.RegisterModel;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;
import com.fendeno.emilocker.retailer.data.models.SessionListModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;
import com.fendeno.emilocker.retailer.data.models.UsageStatsModel;
import com.fendeno.emilocker.retailer.data.models.WallpaperUploadModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    /**
     * The third argument is sent under the key admin_id although the parameter is named shop_id.
     * No login_token is sent, only mobile, password and device_name.
     */
    @FormUrlEncoded
    @POST("Retailer/loginRetailer")
    Call<LoginModelList> loginRetailer(@Field("mobile") String mobile,
                                       @Field("password") String password,
                                       @Field("admin_id") int shop_id,
                                       @Field("device_name") String device_name);

    /**
     * Pairs with logoutSession below, which names one session by its int session_id under the same
     * shop_id and login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/sessions")
    Call<SessionListModel> getSessions(@Field("shop_id") int shop_id,
                                       @Field("login_token") String login_token,
                                       @Field("device_name") String device_name);

    @FormUrlEncoded
    @POST("Retailer/logoutSession")
    Call<ResponseModel> logoutSession(@Field("shop_id") int shop_id,
                                      @Field("login_token") String login_token,
                                      @Field("session_id") int session_id);


    /**
     * Sends fourteen fields. city_id and state_id are ints and so always present, 0 included,
     * while pincode, gst_no, referral_code and the other Strings drop out of the body when null.
     */
    @FormUrlEncoded
    @POST("Retailer/registerRetailer")
    Call<ResponseModel> registerRetailer(@Field("first_name") String first_name,
                           @Field("last_name") String last_name,
                           @Field("email") String email,
                           @Field("mobile") String mobile,
                           @Field("address") String address,
                           @Field("city_id") int city_id,
                           @Field("state_id") int state_id,
                           @Field("pincode") String pincode,
                           @Field("gst_no") String gst_no,
                           @Field("password") String password,
                           @Field("shop_name") String shop_name,
                           @Field("gumasta") String gumasta,
                           @Field("token") String token,
                           @Field("referral_code") String referral_code);

    /**
     * Keys such as affilicant_id, bypassmail and with_ext are the literal form names, so renaming
     * them here changes what the server receives.
     */
    @FormUrlEncoded
    @POST("Retailer/updateRetailerData")
    Call<UpdateRetailerDataModel> updateRetailerData(@Field("token") String token,
                                                     @Field("app_version") String app_version,
                                                     @Field("affilicant_id") String affilicant_id,
                                                     @Field("bypassmail") String bypassmail,
                                                     @Field("shop_id") int shop_id,
                                                     @Field("login_token") String login_token,
                                                     @Field("with_ext") String with_ext);



    /**
     * This call and deviceLocations, usageStats, phoneNumbers, simHistory and generateAgreement
     * share one parameter shape: imei, shop_id, the int record id and login_token. They differ
     * only in path and response model.
     */
    @FormUrlEncoded
    @POST("Retailer/deviceActivity")
    Call<DeviceActivityModel> deviceActivity(@Field("imei") String imei,
                                             @Field("shop_id") int shop_id,
                                             @Field("id") int id,
                                             @Field("login_token") String login_token);

    /**
     * Names the device by imei alone, with no numeric id, unlike the per-device queries around it.
     */
    @FormUrlEncoded
    @POST("Retailer/claimByImei")
    Call<ResponseModel> claimByImei(@Field("imei") String imei,
                                    @Field("shop_id") int shop_id,
                                    @Field("login_token") String login_token);

    /**
     * The shop id travels under the key id here and in approvalStatus, not under shop_id.
     */
    @FormUrlEncoded
    @POST("Retailer/availableKey")
    Call<AvailableKeyListModel> availableKey(@Field("id") int shop_id,
                                            @Field("login_token") String login_token);

    @FormUrlEncoded
    @POST("Retailer/approvalStatus")
    Call<ApprovalListModel> approvalStatus(@Field("id") int shop_id,
                                           @Field("login_token") String login_token);

    /**
     * deviceLocations, phoneNumbers and simHistory all parse into DeviceHistoryModel, so a change
     * to that model affects all three responses.
     */
    @FormUrlEncoded
    @POST("Retailer/deviceLocations")
    Call<DeviceHistoryModel> deviceLocations(@Field("imei") String imei,
                                             @Field("shop_id") int shop_id,
                                             @Field("id") int id,
                                             @Field("login_token") String login_token);

    /**
     * Same parameters as deviceActivity, but the response goes to UsageStatsModel.
     */
    @FormUrlEncoded
    @POST("Retailer/usageStats")
    Call<UsageStatsModel> usageStats(@Field("imei") String imei,
                                     @Field("shop_id") int shop_id,
                                     @Field("id") int id,
                                     @Field("login_token") String login_token);

    @FormUrlEncoded
    @POST("Retailer/phoneNumbers")
    Call<DeviceHistoryModel> phoneNumbers(@Field("imei") String imei,
                                          @Field("shop_id") int shop_id,
                                          @Field("id") int id,
                                          @Field("login_token") String login_token);

    @FormUrlEncoded
    @POST("Retailer/simHistory")
    Call<DeviceHistoryModel> simHistory(@Field("imei") String imei,
                                        @Field("shop_id") int shop_id,
                                        @Field("id") int id,
                                        @Field("login_token") String login_token);

    /**
     * The agreement comes back as AgreementModel, keyed by the same imei, shop_id and id as the
     * device queries.
     */
    @FormUrlEncoded
    @POST("Retailer/generateAgreement")
    Call<AgreementModel> generateAgreement(@Field("imei") String imei,
                                           @Field("shop_id") int shop_id,
                                           @Field("id") int id,
                                           @Field("login_token") String login_token);

    /**
     * requestAppUpdate, updateUser and sendCommand all post to Retailer/updateUser. The requests
     * differ only in which fields they carry; this one adds just update_app to the common imei,
     * shop_id, id and login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUser")
    Call<RegisterModel> requestAppUpdate(@Field("imei") String imei,
                                         @Field("shop_id") int shop_id,
                                         @Field("id") int id,
                                         @Field("update_app") String update_app,
                                         @Field("login_token") String login_token);

    /**
     * Carries every flag field at once. A null String flag is omitted from the form, so passing
     * null for one flag leaves that key out while the others are still sent.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUser")
    Call<RegisterModel> updateUser(@Field("imei") String imei,
                                   @Field("shop_id") int shop_id,
                                   @Field("id") int id,
                                   @Field("is_lock") String is_lock,
                                   @Field("factory_reset") String factory_reset,
                                   @Field("bypass_mail") String bypass_mail,
                                   @Field("data_transfer") String data_transfer,
                                   @Field("memory_slot") String memory_slot,
                                   @Field("voice") String voice,
                                   @Field("isDeleted") String isDeleted,
                                   @Field("login_token") String login_token);

    /**
     * The params entries are added after the fixed fields. Retrofit rejects a null map, key or
     * value with an exception when the request is built. A key that repeats a fixed one, such as
     * imei, is sent twice rather than replacing it.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUser")
    Call<RegisterModel> sendCommand(@Field("imei") String imei,
                                    @Field("shop_id") int shop_id,
                                    @Field("id") int id,
                                    @Field("login_token") String login_token,
                                    @FieldMap Map<String, String> params);

    /**
     * Unlike the other device calls, it also sends the retailer's password together with free-text
     * mode and note, each dropped when null.
     */
    @FormUrlEncoded
    @POST("Retailer/removeKey")
    Call<RegisterModel> removeKey(@Field("id") int id,
                                  @Field("imei") String imei,
                                  @Field("shop_id") int shop_id,
                                  @Field("password") String password,
                                  @Field("mode") String mode,
                                  @Field("note") String note,
                                  @Field("login_token") String login_token);

    /**
     * consent_signature goes as a plain form string. recordConsent below sends a field of the same
     * name to the Compliance path.
     */
    @FormUrlEncoded
    @POST("Retailer/setSignature")
    Call<RegisterModel> setSignature(@Field("imei") String imei,
                                     @Field("shop_id") int shop_id,
                                     @Field("id") int id,
                                     @Field("login_token") String login_token,
                                     @Field("consent_signature") String consent_signature);

    /**
     * Takes id before shop_id, the reverse of most device calls. Both are int, so swapping them at
     * a call site compiles without error.
     */
    @FormUrlEncoded
    @POST("Retailer/refresh")
    Call<RegisterModel> RefreshUser(@Field("id") int id,
                                    @Field("shop_id") int shop_id,
                                    @Field("login_token") String login_token);


    /**
     * id is a String here, unlike the int id used elsewhere, so null omits it instead of sending 0.
     */
    @FormUrlEncoded
    @POST("Retailer/allUsers")
    Call<AllUserListModel> allUsers(@Field("shop_id") int shop_id,
                                    @Field("is_lock") String is_lock,
                                    @Field("isDeleted") String isDeleted,
                                    @Field("id") String id,
                                    @Field("login_token") String login_token,
                                    @Field("oder_by_column") String oder_by_column,
                                    @Field("with_ext") String with_ext);

    /**
     * Returns the same AllUserListModel as allUsers, so a single user arrives inside the list
     * model.
     */
    @FormUrlEncoded
    @POST("Retailer/SingleUserRetailer")
    Call<AllUserListModel> SingleUser(@Field("imei") String imei,
                                      @Field("shop_id") int shop_id,
                                      @Field("id") int id,
                                      @Field("login_token") String login_token);

    /**
     * Sends twenty-three fields. emi_amount, mobile_amount, down_payment, processing_fee and
     * emi_duration are ints and always sent, so a caller changing only text fields still sends
     * whatever numbers it passes, 0 included. The String fields can be left out by passing null.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUserDetails")
    Call<ResponseModel> updateUserDetails(@Field("shop_id") int shop_id,
                                          @Field("id") int id,
                                          @Field("name") String name,
                                          @Field("email") String email,
                                          @Field("mobile") String mobile,
                                          @Field("customer_address") String customer_address,
                                          @Field("emi_amount") int emi_amount,
                                          @Field("mobile_amount") int mobile_amount,
                                          @Field("down_payment") int down_payment,
                                          @Field("emi_duration") int emi_duration,
                                          @Field("purchase_date") String purchase_date,
                                          @Field("emi_date") String emi_date,
                                          @Field("imei") String imei,
                                          @Field("login_token") String login_token,
                                          @Field("profile_img") String profile_img,
                                          @Field("finance_name_id") String finance_name_id,
                                          @Field("loan_kind") String loan_kind,
                                          @Field("kyc_type") String kyc_type,
                                          @Field("kyc_number") String kyc_number,
                                          @Field("kyc_doc") String kyc_doc,
                                          @Field("remark") String remark,
                                          @Field("processing_fee") int processing_fee,
                                          @Field("emi_frequency") String emi_frequency);

    /**
     * Shares the updateUserDetails path but sends only the identifiers and submit_for_approval, so
     * none of the detail fields appear in this form.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUserDetails")
    Call<ResponseModel> submitForApproval(@Field("imei") String imei,
                                          @Field("shop_id") int shop_id,
                                          @Field("id") int id,
                                          @Field("login_token") String login_token,
                                          @Field("submit_for_approval") String submit_for_approval);

    /**
     * data_update is the only payload besides imei, shop_id, id and login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/updateMobileNumber")
    Call<ResponseModel> updateMobileNumber(@Field("data_update") String data_update,
                                           @Field("imei") String imei,
                                           @Field("shop_id") int shop_id,
                                           @Field("id") int id,
                                           @Field("login_token") String login_token);

    /**
     * Sends no id field, unlike updateUserDetails. The amounts and emi_duration are ints, while
     * finance_name_id, loan_kind and profile_img are Strings that drop out when null.
     */
    @FormUrlEncoded
    @POST("Retailer/createCustomer")
    Call<CreateCustomerModel> createCustomer(@Field("shop_id") int shop_id,
                                             @Field("login_token") String login_token,
                                             @Field("name") String name,
                                             @Field("mobile") String mobile,
                                             @Field("email") String email,
                                             @Field("address") String address,
                                             @Field("mobile_amount") int mobile_amount,
                                             @Field("down_payment") int down_payment,
                                             @Field("processing_fee") int processing_fee,
                                             @Field("emi_duration") int emi_duration,
                                             @Field("emi_date") String emi_date,
                                             @Field("finance_name_id") String finance_name_id,
                                             @Field("loan_kind") String loan_kind,
                                             @Field("profile_img") String profile_img);

    /**
     * Sends only shop_id and login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/pendingCustomers")
    Call<PendingCustomerModel> pendingCustomers(@Field("shop_id") int shop_id,
                                                @Field("login_token") String login_token);


    /**
     * id is a String here, whereas the device calls use int ids.
     */
    @FormUrlEncoded
    @POST("Retailer/deletePendingCustomer")
    Call<ResponseModel> deletePendingCustomer(@Field("shop_id") int shop_id,
                                              @Field("login_token") String login_token,
                                              @Field("id") String id);

    /**
     * Sends the old and new password with shop_id but no login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/changePassword")
    Call<ResponseModel>changePassword(@Field("password") String password,
                               @Field("newpassword") String newpassword,
                               @Field("shop_id") int shop_id);

    /**
     * consent is a boolean and is sent as the text true or false. The result is an untyped
     * JsonObject, so the caller reads its members by name.
     */
    @FormUrlEncoded
    @POST("Retailer/cibilSoftPull")
    Call<JsonObject> cibilSoftPull(@Field("panNumber") String pan,
                            @Field("mobileNumber") String mobile,
                            @Field("name") String panName,
                            @Field("consent") boolean consent,
                            @Field("shop_id") int shopId,
                            @Field("login_token") String loginToken);


    // ---- Geography ----
    @GET("geo/states")
    Call<java.util.List<GeoModel>> geo_states();

    /**
     * A GET with state_id in the query string. As an int it is always present, so an unselected
     * state goes out as 0. The list deserialises into the same GeoModel items that geo_states
     * returns.
     */
    @GET("geo/cities")
    Call<java.util.List<GeoModel>> geo_cities(@Query("state_id") int stateId);

    // ---- Warranty ----
    @GET("warranty/plans")
    Call<JsonObject> warrantyPlans();

    /**
     * Has no parameters and is not form-encoded, so the request carries no shop_id or login_token.
     */
    @POST("Retailer/getAllFinanceName")
    Call<com.fendeno.emilocker.retailer.data.models.FinanceNameResponseModel> getAllFinanceName();

    /**
     * The shop id is a query value, and like the other warranty and unlock calls the response is
     * an untyped JsonObject.
     */
    @GET("warranty/keys")
    Call<JsonObject> warrantyKeys(@Query("shop_id") int shopId);

    /**
     * The fully qualified retrofit2.http annotations are the same types as the imported ones, so
     * this is an ordinary form post. userId is an int and planId is a String.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("warranty/pay")
    Call<JsonObject> warrantyPay(@retrofit2.http.Field("shop_id") int shopId,
                          @retrofit2.http.Field("imei") String imei,
                          @retrofit2.http.Field("user_id") int userId,
                          @retrofit2.http.Field("plan_id") String planId);

    /**
     * linkId is URL-encoded into the query, and a null linkId drops the parameter entirely.
     */
    @GET("warranty/verify")
    Call<JsonObject> warrantyVerify(@Query("link_id") String linkId);

    /**
     * Repeats warrantyPay's four fields and adds customer name, mobile and email, each omitted
     * when null.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("warranty/activate")
    Call<JsonObject> warrantyActivate(@retrofit2.http.Field("shop_id") int shopId,
                               @retrofit2.http.Field("imei") String imei,
                               @retrofit2.http.Field("user_id") int userId,
                               @retrofit2.http.Field("plan_id") String planId,
                               @retrofit2.http.Field("customer_name") String customerName,
                               @retrofit2.http.Field("customer_mobile") String customerMobile,
                               @retrofit2.http.Field("customer_email") String customerEmail);

    // ---- Unlock ----
    @retrofit2.http.FormUrlEncoded
    @POST("unlock/pay")
    Call<JsonObject> unlockPay(@retrofit2.http.Field("shop_id") int shopId,
                        @retrofit2.http.Field("imei") String imei);

    /**
     * Uses the same link_id query key as warrantyVerify, but on the unlock path.
     */
    @GET("unlock/verify")
    Call<JsonObject> unlockVerify(@Query("link_id") String linkId);

    /**
     * user_id is an int and is always sent, alongside shop_id and imei.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("unlock/code")
    Call<JsonObject> unlockCode(@retrofit2.http.Field("shop_id") int shopId,
                         @retrofit2.http.Field("imei") String imei,
                         @retrofit2.http.Field("user_id") int userId);

    /**
     * The extlock calls send a JsonObject as the whole request body instead of form fields. The
     * caller builds the field names itself, and the Retrofit instance's converter serialises it.
     * The reply is a JsonElement, which may be an object, array or primitive.
     */
    @POST("Retailer/extlockList")
    Call<JsonElement> extlockList(@Body JsonObject json);

    @POST("Retailer/extlockBrands")
    Call<JsonElement> extlockBrands(@Body JsonObject json);

    /**
     * Each Dlc call takes an arbitrary JsonObject, so this interface checks no required keys.
     */
    @POST("Retailer/extlockDlcAction")
    Call<JsonElement> extlockDlcAction(@Body JsonObject json);
    @POST("Retailer/extlockDlcEligibility")
    Call<JsonElement> extlockDlcEligibility(@Body JsonObject json);

    @POST("Retailer/extlockDlcRegister")
    Call<JsonElement> extlockDlcRegister(@Body JsonObject json);

    @POST("Retailer/extlockDlcTempUnlock")
    Call<JsonElement> extlockDlcTempUnlock(@Body JsonObject json);

    @POST("Retailer/extlockDlcUnregister")
    Call<JsonElement> extlockDlcUnregister(@Body JsonObject json);
    @POST("Retailer/extlockDlcAppLock")
    Call<JsonElement> extlockDlcAppLock(@Body JsonObject json);
    /**
     * The Emi calls also take caller-built JSON and hand back an untyped JsonElement.
     */
    @POST("Retailer/extlockEmiPlan")
    Call<JsonElement> extlockEmiPlan(@Body JsonObject json);

    @POST("Retailer/extlockEmiDetails")
    Call<JsonElement> extlockEmiDetails(@Body JsonObject json);

    @POST("Retailer/extlockEmiPay")
    Call<JsonElement> extlockEmiPay(@Body JsonObject json);

    @POST("Retailer/extlockEmiAdd")
    Call<JsonElement> extlockEmiAdd(@Body JsonObject json);

    @POST("Retailer/extlockUpdateCustomer")
    Call<JsonElement> extlockUpdateCustomer(@Body JsonObject json);

    /**
     * The Ios calls follow the same JSON-in, JsonElement-out pattern.
     */
    @POST("Retailer/extlockIosLocation")
    Call<JsonElement> extlockIosLocation(@Body JsonObject json);

    @POST("Retailer/extlockIosAction")
    Call<JsonElement> extlockIosAction(@Body JsonObject json);
    @POST("Retailer/extlockIosUninstall")
    Call<JsonElement> extlockIosUninstall(@Body JsonObject json);

    @POST("Retailer/extlockIosAppLock")
    Call<JsonElement> extlockIosAppLock(@Body JsonObject json);

    @POST("Retailer/extlockIosRegister")
    Call<JsonElement> extlockIosRegister(@Body JsonObject json);

    /**
     * Unlike the extlock calls above, this one is form-encoded.
     */
    @FormUrlEncoded
    @POST("Retailer/extlockSingle")
      Call<AllUserListModel>  extlockSingle(@Field("shop_id") int shop_id,
                                  @Field("login_token") String login_token,
                                  @Field("reg_num") String regNum,
                                  @Field("surface") String surface);

    /**
     * Every profile field is a String, so passing null for one leaves that key out of the request,
     * while shop_id is always sent.
     */
    @FormUrlEncoded
    @POST("Retailer/updateProfile")
    Call<ProfileModel> updateProfile(@Field("shop_name") String shop_name,
                             @Field("retailer_name") String retailer_name,
                             @Field("email") String email,
                             @Field("address") String address,
                             @Field("upi_id") String upi_id,
                             @Field("shop_id") int shop_id,
                             @Field("login_token") String login_token);

    /**
     * A read done with POST. mobile is sent together with shop_id and login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/getProfile")
    Call<ProfileModel> getProfile(@Field("mobile") String mobile,
                             @Field("shop_id") int shop_id,
                             @Field("login_token") String login_token);


    /**
     * Compliance calls take the record as lockId but send it under the key id. resolveDispute and
     * clearLock send nothing else.
     */
    @FormUrlEncoded
    @POST("Compliance/resolveDispute")
    Call<ResponseModel> resolveDispute(@Field("id") int lockId);

    /**
     * consent_given and consent_version are Strings, so their text format is set by the caller.
     */
    @FormUrlEncoded
    @POST("Compliance/recordConsent")
    Call<ResponseModel> recordConsent(@Field("id") int lockId,
                                      @Field("consent_given") String consentGiven,
                                      @Field("consent_signature") String consentSignature,
                                      @Field("consent_version") String consentVersion);

    /**
     * grace_days is a String, so the caller formats the number, for example 7 as "7". null leaves
     * it out of the form.
     */
    @FormUrlEncoded
    @POST("Compliance/initiateLock")
    Call<ResponseModel> initiateLock(@Field("id") int lockId,
                                     @Field("grace_days") String graceDays,
                                     @Field("shop_id") int shopId,
                                     @Field("login_token") String loginToken);

    /**
     * amount and paid_on are Strings, so precision and date format are whatever the caller writes,
     * for example "1500.00". An int field, as in referralPayout, would allow whole units only.
     */
    @FormUrlEncoded
    @POST("Payment/record")
    Call<ResponseModel> recordPayment(@Field("id") int lockId,
                                      @Field("amount") String amount,
                                      @Field("mode") String mode,
                                      @Field("note") String note,
                                      @Field("shop_id") int shopId,
                                      @Field("login_token") String loginToken,
                                      @Field("paid_on") String paidOn);


    /**
     * Carries only the lock id, like resolveDispute.
     */
    @FormUrlEncoded
    @POST("Compliance/clearLock")
    Call<ResponseModel> clearLock(@Field("id") int lockId);

    /**
     * Returns the raw ResponseBody with no converter applied. The caller must read it, which is
     * possible once, and close it.
     */
    @GET("Config/frp")
    Call<okhttp3.ResponseBody> getFrpConfig(@Query("shop_id") int shopId);

    /**
     * Same raw-body handling as getFrpConfig.
     */
    @GET("Config/app")
    Call<okhttp3.ResponseBody> getAppConfig(@Query("shop_id") int shopId);

    /**
     * Parses straight into a list of BannerModel, and sends no shop_id or token.
     */
    @GET("banners")
    Call<java.util.List<com.fendeno.emilocker.retailer.data.models.BannerModel>> getBanners();

    /**
     * The qualified FormUrlEncoded and the imported Field are the same annotations. The response
     * is raw, as with the config calls.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/wallpaperTemplates")
    Call<okhttp3.ResponseBody> wallpaperTemplates(@Field("shop_id") int shopId);

    /**
     * image is one String form value. Any + or / characters in it are percent-encoded, which
     * enlarges the body.
     */
    @FormUrlEncoded
    @POST("Retailer/uploadWallpaper")
    Call<WallpaperUploadModel> uploadWallpaper(@Field("login_token") String loginToken,
                                               @Field("shop_id") int shopId,
                                               @Field("image") String image);

    /**
     * text, image and click_url are each omitted when null.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/sendAd")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> sendAd(
            @Field("shop_id") int shopId,
            @Field("login_token") String loginToken,
            @Field("text") String text,
            @Field("image") String image,
            @Field("click_url") String clickUrl);

    /**
     * Sends only shop_id and login_token.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/referral")
    Call<com.fendeno.emilocker.retailer.data.models.ReferralMeModel> referral(@Field("shop_id") int shopId,
                                                                                  @Field("login_token") String loginToken);

    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/referralHistory")
    Call<com.fendeno.emilocker.retailer.data.models.ReferralHistoryModel> referralHistory(@Field("shop_id") int shopId,
                                                                                             @Field("login_token") String loginToken);

    /**
     * Looks up by code alone, with no shop_id or login_token.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/referralLookup")
    Call<com.fendeno.emilocker.retailer.data.models.ReferralLookupModel> referralLookup(@Field("code") String code);

    /**
     * amount is an int, so only whole units can be requested.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/referralPayout")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> referralPayout(@Field("shop_id") int shopId,
                                                                                      @Field("login_token") String loginToken,
                                                                                      @Field("amount") int amount,
                                                                                      @Field("upi") String upi);

    /**
     * Two query parameters: shop_id is always present, while a null imei drops that key.
     */
    @GET("unlock/info")
    Call<JsonObject> unlockInfo(@Query("shop_id") int shopId, @Query("imei") String imei);

    // ---- SIM Swap Alert ----
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/setSimAlert")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> setSimAlert(@Field("shop_id") int shopId,
                                                                                   @Field("login_token") String loginToken,
                                                                                   @Field("enabled") String enabled);

    /**
     * Sends only shop_id and login_token.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/simAlerts")
    Call<com.fendeno.emilocker.retailer.data.models.SimAlertModel> simAlerts(@Field("shop_id") int shopId,
                                                                                  @Field("login_token") String loginToken);

    /**
     * No alert ids are sent, so which alerts are affected is not chosen by this request.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/markSimAlertsSeen")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> markSimAlertsSeen(@Field("shop_id") int shopId,
                                                                                          @Field("login_token") String loginToken);

    // ---- Login lock + payment history ----
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/setMpin")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> setMpin(@Field("shop_id") int shopId,
                                                                                @Field("login_token") String loginToken,
                                                                                @Field("mpin") String mpin);

    /**
     * Counterpart of setMpin, with no mpin field.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/clearMpin")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> clearMpin(@Field("shop_id") int shopId,
                                                                                   @Field("login_token") String loginToken);

    /**
     * Per-device history. shop_id and id are both int, so their order at a call site is not
     * checked.
     */
    @FormUrlEncoded
    @POST("Retailer/paymentHistory")
    Call<PaymentHistoryModel> paymentHistory(@Field("shop_id") int shopId,
                                             @Field("id") int id,
                                             @Field("login_token") String loginToken);

    /**
     * image is sent as one String form value, as in uploadWallpaper.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/updateProfilePhoto")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> updateProfilePhoto(@Field("shop_id") int shopId,
                                                                                          @Field("login_token") String loginToken,
                                                                                          @Field("image") String image);

    // ---- Lock message ----
    // Retailer pushes a custom lock message text.
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/setLockMessage")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> setLockMessage(@Field("shop_id") int shopId,
                                                                                       @Field("login_token") String loginToken,
                                                                                       @Field("message") String message);

    /**
     * Each of imei and mobile is omitted when null, so a request can carry just one of them.
     */
    @GET("warranty/lookup")
    Call<JsonObject> warrantyLookup(@Query("imei") String imei,
                             @Query("mobile") String mobile);

    /**
     * Takes the account password instead of login_token, together with the new mpin.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("Retailer/resetMpin")
    Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> resetMpin(@Field("shop_id") int shopId,
                                                                                  @Field("password") String password,
                                                                                  @Field("mpin") String mpin);

}
