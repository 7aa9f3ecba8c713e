/*
 * Links a mobile number to the account in two network steps for LinkMobileNumberActivity.
 * requestGenerateOtp posts the number and country code, and a successful reply passes the returned
 * token to the activity's OTP input. requestVerifyOtp then posts the number, code, OTP and a
 * token. Both requests go through one ApiClient, which calls back into onResponse or onError with
 * the request's tag, and that tag decides which activity method gets the result. A null error
 * object handed to the activity means no error details were available.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import com.ralvotor.app.activity.LinkMobileNumberActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class LinkMobileHelper implements ResponseCallback {
    private final ApiClient requestManager;
    private final Context context;
    private LinkMobileNumberActivity activity;

    public LinkMobileHelper(LinkMobileNumberActivity activity) {
        context = activity;
        this.activity = activity;
        // The helper registers itself as the callback, so every reply to either request arrives in
        // this object's onResponse or onError.
        requestManager = new ApiClient(activity, this);
    }

    public void requestGenerateOtp(String countryCode, String mobileNumber) {
        String url = "https://api.newsstand.example/v2/user/account/generatemobileotp";
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("mobile_number", mobileNumber);
        postParams.put("country_code", countryCode);

        requestManager.postRequest(url, "GENERATE_MOBILE_OTP_API_TAG", postParams);
    }

    /**
     * Accepts only a non-null string of exactly ten characters and does not check what they are,
     * so "abcdefghij" passes while an eleven-digit number fails.
     */
    public boolean isValidMobileNumber(String mobileNumber) {
        boolean isValid = false;
        boolean isNotNullOrEmpty = (mobileNumber != null && !mobileNumber.isEmpty());
        if (isNotNullOrEmpty) {
            isValid = (mobileNumber.length() == 10);
        }
        return isValid;
    }

    public void requestVerifyOtp(String countryCode, String mobileNumber, String otp, String token) {
        String url = "https://api.newsstand.example/v2/user/account/verifyuserotp";
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("mobile_number", mobileNumber);
        postParams.put("country_code", countryCode);
        postParams.put("otp", otp);
        postParams.put("token", token);
        Log.d("LinkMobileHelper", "" + postParams);

        requestManager.postRequest(url, "VERIFY_MOBILE_OTP_API_TAG", postParams);
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase("GENERATE_MOBILE_OTP_API_TAG")) {
            Log.d("VResponse", "" + response);
            // Success needs a status key that reads as true. A missing key, a false value or a
            // null response all go to the error branch.
            if (response != null && response.has("status") && response.optBoolean("status")) {
                // Handle success response
                String token = response.optString("token");
                // The token from this reply is the value that requestVerifyOtp later posts as its
                // token parameter.
                activity.showOtpInput(token);
            }
            else {
                // error stays null when the body has no error object, so onSendOtpResult must
                // accept a null argument.
                JSONObject error = null;
                if (response != null && response.has("error")) {
                    error = response.optJSONObject("error");
                }
                activity.onSendOtpResult(error);
            }

        }
        else if (tag.equalsIgnoreCase("VERIFY_MOBILE_OTP_API_TAG")) {
            Log.d("VResponse", "" + response);
            if (response != null && response.has("status") && response.optBoolean("status")) {
                // Handle success response
                activity.onLinkSuccess();
            }
            else {
                JSONObject error = null;
                if (response != null && response.has("error")) {
                    error = response.optJSONObject("error");
                }
                activity.onVerifyOtpResult(error);
            }
        }
    }

    /**
     * Network failures carry no error details to the activity. Only the tag picks which result
     * method is called, with null.
     */
    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Handle error response
        if (tag.equalsIgnoreCase("GENERATE_MOBILE_OTP_API_TAG")) {
            // Handle error
            activity.onSendOtpResult(null);
        }
        else if  (tag.equalsIgnoreCase("VERIFY_MOBILE_OTP_API_TAG")) {
            // Handle error
            activity.onVerifyOtpResult(null);
        }
    }

    @Override
    public void onCancelled() {

    }
}
