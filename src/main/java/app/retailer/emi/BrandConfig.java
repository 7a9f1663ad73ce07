package app.retailer.emi;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Brand id, brand name and API base URL, kept in the retailer prefs and refreshed from the portal. */
public abstract class BrandConfig {

  /** The app's own name, which a configured brand name replaces in shown texts. */
  private static final String APP_NAME = "Emi Safe Key Plus";

  private static final String brandIdKey   = "brandId";
  private static final String brandNameKey = "brandName";
  private static final String baseUrlKey   = "brandBaseUrl";

  /** 0 when no brand is configured. */
  public static int getBrandId(Context context) {
    return PrefsHelper.readInt(PrefsHelper.prefsOf(context), brandIdKey);
  }

  public static String getBrandName(Context context, String fallback) {
    String name = PrefsHelper.readString(PrefsHelper.prefsOf(context), brandNameKey);
    return name.trim().isEmpty() ? fallback : name;
  }

  public static String getBaseUrl(Context context, String fallback) {
    String url = PrefsHelper.readString(PrefsHelper.prefsOf(context), baseUrlKey);
    return url.trim().isEmpty() ? fallback : url;
  }

  /** Puts the configured brand name in place of the app's own name; unchanged without one. */
  public static String applyBrand(Context context, String text) {
    String name = getBrandName(context, "");
    return name.isEmpty() || text == null ? text : text.replace(APP_NAME, name);
  }

  /**
   * Reads brand_id, brand_name, support_number and base_url from the app config in the background
   * and stores those present; a base URL that came is applied to the API client at once.
   */
  public static void refresh(Context context) {
    final SharedPreferences prefs = PrefsHelper.prefsOf(context);
    int shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
    Retrofit_Client.getInstance().getApi().getAppConfig(shopId).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The raw body must be closed, or the connection is not released.
        try (ResponseBody body = response.body()) {
          if (!response.isSuccessful() || body == null) return;
          JSONObject o = new JSONObject(body.string());
          if (o.has("brand_id")) PrefsHelper.writeInt(prefs, brandIdKey, o.optInt("brand_id", 0));
          if (o.has("brand_name")) {
            PrefsHelper.writeString(prefs, brandNameKey, o.isNull("brand_name") ? "" : o.optString("brand_name").trim());
          }
          if (o.has("support_number")) {
            PrefsHelper.writeString(prefs, PrefsHelper.supportNumberKey, o.isNull("support_number") ? "" : o.optString("support_number").trim());
          }
          String url = o.isNull("base_url") ? "" : o.optString("base_url").trim();
          if (!url.isEmpty()) {
            // Retrofit needs a base URL ending in "/".
            if (!url.endsWith("/")) url += "/";
            // Applied first, so a URL the client refuses is not stored.
            Retrofit_Client.setBaseUrl(url);
            PrefsHelper.writeString(prefs, baseUrlKey, url);
          }
        } catch (Throwable ignored) {
          // A bad config leaves the stored one in force.
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) { }
    });
  }
}
