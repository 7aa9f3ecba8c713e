/*
 * Builds form parameters for the account API calls and posts each one through a single ApiClient
 * under its own volley tag. The calls cover login, email or mobile registration, OTP generation
 * and confirmation, email confirmation, password reset and social session start. The shared
 * onResponse and onError callbacks send each reply, by its tag, to the screen that made the
 * request. Login and registration flows go to the LoginActivity, password flows go to the
 * ForgotPasswordActivity, and session start goes to the HomeActivity or the LoginActivity
 * depending on fromHome. Only the activity given to the constructor is set, so each method must be
 * used on an instance built from the matching activity.
 */
package app.account;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import com.ralvotor.app.activity.ForgotPasswordActivity;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends request for user account login.
 */
public class LoginRequests implements ResponseCallback {
  /**
   * Static, so the email from the latest successful session start stays readable without an
   * instance. It is written only on the start-session reply path.
   */
  public static String lastEmail;
  /**
   * Set to true only by the HomeActivity constructor. It decides which activity receives the
   * start-session result.
   */
  private boolean fromHome = false;
  /**
   * Holds the token from the latest successful OTP request. It stays empty until such a reply
   * arrives.
   */
  public String otpToken = "";
  private final Context context;
  /**
   * One client per instance, created with this object as its callback, so every reply arrives in
   * onResponse or onError below.
   */
  private final ApiClient apiRequest;
  private LoginActivity loginActivity;
  private ForgotPasswordActivity forgotActivity;
  private HomeActivity homeActivity;

  /**
   * Each constructor fills exactly one of the three activity fields, and the other two stay null.
   */
  public LoginRequests(LoginActivity activity) {
    this.context = activity;
    loginActivity = activity;
    apiRequest = new ApiClient(activity, this);
  }

  public LoginRequests(ForgotPasswordActivity activity) {
    this.context = activity;
    forgotActivity = activity;
    apiRequest = new ApiClient(activity, this);
  }

  public LoginRequests(HomeActivity activity) {
    this.context = activity;
    homeActivity = activity;
    fromHome = true;
    apiRequest = new ApiClient(activity, this);
  }

  /**
   * Check if email is valid.
   */
  public static boolean isValidEmail(final String email) {
    // Null and empty strings are rejected before the pattern runs. For example, "" returns false
    // without reaching the matcher.
    Boolean isValid = false;
    if (email != null) {
      if (!email.isEmpty()) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          isValid = true;
        }
      }
    }
    return isValid;
  }

  public static boolean isValidPhone(final String phone) {
    // There is no null check here, unlike isValidEmail, so the caller must pass a non-null string.
    return Patterns.PHONE.matcher(phone).matches();
  }

  /**
   * Sends the emailed confirmation code. A successful reply carries a session key, which
   * onResponse passes to onEmailSignUpSuccess.
   */
  public void confirmEmail(final String email, final String confirmationCode) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("email", email);
      params.put("confirmation_code", confirmationCode);
      // provider, os and client are fixed values that are sent with most of the account calls in
      // this class.
      params.put("provider", "ralvotor");
      params.put("os", "Linux");
      params.put("client", "android");
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/confirm/",
        "do.confirm.volley.tag", params);
  }

  /**
   * Completes mobile sign-up by sending the OTP together with the token from requestOtp. It posts
   * to the same endpoint as registerEmail but under its own tag, so a success calls
   * onRegisterSuccess instead of onOtpSent.
   */
  public void confirmOtpRegistration(final String platform, final String sourceDomain,
      final String countryCode, final String phNumber, final String otp, final String token) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("platform", platform);
      params.put("source_domain", sourceDomain);
      params.put("country_code", countryCode);
      params.put("mobile_number", phNumber);
      params.put("otp", otp);
      params.put("signup_type", "mobile");
      params.put("token", token);
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/register/",
        "do.otp.confirm.volley.tag", params);
  }

  /**
   * loginType is compared ignoring case and must be non-null. Any value other than email sends
   * user as mobile_number. The password, otp and token values are all sent whatever the type.
   */
  public void login(final String user, final String pass, final String otp, final String token,
      final String loginType) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      if (loginType.equalsIgnoreCase("email")) {
        params.put("email", user);
      } else {
        params.put("mobile_number", user);
      }
      params.put("login_type", loginType);
      params.put("password", pass);
      params.put("otp", otp);
      params.put("token", token);
      params.put("provider", "ralvotor");
      params.put("os", "Linux");
      params.put("client", "android");
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/login/",
        "do.login.volley.tag", params);
  }

  /**
   * Both passwords are sent to the server, and they are not compared here. A success reaches
   * onOtpSent(true, "").
   */
  public void registerEmail(final String email, final String pass, final String rePass) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("email", email);
      params.put("password", pass);
      params.put("re_password", rePass);
      params.put("provider", "ralvotor");
      params.put("os", "Linux");
      params.put("client", "android");
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/register/",
        "do.register.volley.tag", params);
  }

  /**
   * Requests a sign-up OTP. The token in a successful reply is kept in otpToken and passed to
   * onOtpSent(false, token), where confirmOtpRegistration can use it.
   */
  public void requestOtp(final String phNumber, final String src, final String countryCode) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("mobile_number", phNumber);
      params.put("src", src);
      params.put("country_code", countryCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/generatesignupotp/",
        "do.otp.volley.tag", params);
  }

  @Override
  public void onResponse(final JSONObject response, final String volleyTag) {
    // Each branch checks the status flag first. A missing or false status goes to the matching
    // error callback, which receives the server's error object, or null when the reply has no
    // error field.
    try {
      if (volleyTag.equalsIgnoreCase("do.login.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          // session_key is read with getString, so a successful reply without that field throws a
          // JSONException. That exception is caught at the end of the method, and no callback is
          // made.
          String sessionKey = response.getString("session_key");
          loginActivity.handleLoginResponse(sessionKey);
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onLoginError(error);
        }
      } else if (volleyTag.equalsIgnoreCase("do.register.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          // An email registration success reuses onOtpSent, with true and an empty token marking
          // the email path rather than the mobile one.
          loginActivity.onOtpSent(true, "");
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onRegisterError(error);
        }
      } else  if (volleyTag.equalsIgnoreCase("do.otp.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          otpToken = response.getString("token");
          loginActivity.onOtpSent(false, otpToken);
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onRegisterError(error);
        }
      } else if (volleyTag.equalsIgnoreCase("start.session.volley.tag")) {
        // The log shows the status flag, or null when there is no response.
        Log.d("google-sign-in", "start session log >> "
            + (response != null ? response.optBoolean("status") : null));
        // sessionKey stays null when the status is false, and that null is still delivered through
        // onLoginSuccess, not through an error callback.
        String sessionKey = null;
        if (response.has("status") && response.getBoolean("status")) {
          sessionKey = response.getString("session_key");
          lastEmail = response.getString("email");
        }
        // fromHome picks the receiver, because only one of homeActivity and loginActivity is set.
        if (fromHome) {
          homeActivity.onLoginSuccess(sessionKey);
        } else {
          loginActivity.onLoginSuccess(sessionKey);
        }
      } else if (volleyTag.equalsIgnoreCase("do.confirm.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          String sessionKey = response.getString("session_key");
          loginActivity.onEmailSignUpSuccess(sessionKey);
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onConfirmAccountError(error);
        }
      } else if (volleyTag.equalsIgnoreCase("do.otp.confirm.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          loginActivity.onRegisterSuccess();
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onConfirmAccountError(error);
        }
      } else if (volleyTag.equalsIgnoreCase("send.verification.mail.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          loginActivity.onOtpSent(true, "");
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onConfirmationCodeError(error);
        }
      } else if (volleyTag.equalsIgnoreCase("request.password.volley.tag")) {
        // Password flows answer to forgotActivity, so these two tags are only handled on an
        // instance built from ForgotPasswordActivity.
        if (response != null && response.has("status") && response.getBoolean("status")) {
          forgotActivity.onRequestPasswordSucceeded();
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          forgotActivity.onRequestPasswordFailed(error);
        }
      } else if (volleyTag.equalsIgnoreCase("update.password.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          forgotActivity.onPasswordUpdated();
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          forgotActivity.onUpdatePasswordFailed(error);
        }
      } else if (volleyTag.equalsIgnoreCase("generate.otp.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          // The whole response is passed on, not a single field, so the activity reads what it
          // needs from it.
          loginActivity.onOtpRequested(response);
        } else {
          JSONObject error = null;
          if (response.has("error")) {
            error = response.getJSONObject("error");
          }
          loginActivity.onOtpError(error);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Network failures carry no server error object, so every branch passes null. A failed session
   * start is again delivered through onLoginSuccess(null). Tags not listed here are ignored.
   */
  @Override
  public void onError(com.android.volley.VolleyError error, final String volleyTag) {
    if (volleyTag.equalsIgnoreCase("do.login.volley.tag")) {
      loginActivity.onLoginError(null);
    } else if (volleyTag.equalsIgnoreCase("do.register.volley.tag")
        || volleyTag.equalsIgnoreCase("do.otp.volley.tag")) {
      loginActivity.onRegisterError(null);
    } else if (volleyTag.equalsIgnoreCase("do.otp.confirm.volley.tag")) {
      loginActivity.onConfirmAccountError(null);
    } else if (volleyTag.equalsIgnoreCase("start.session.volley.tag")) {
      if (fromHome) {
        homeActivity.onLoginSuccess(null);
      } else {
        loginActivity.onLoginSuccess(null);
      }
    } else if (volleyTag.equalsIgnoreCase("do.confirm.volley.tag")) {
      loginActivity.onConfirmAccountError(null);
    } else if (volleyTag.equalsIgnoreCase("send.verification.mail.volley.tag")) {
      loginActivity.onConfirmationCodeError(null);
    } else if (volleyTag.equalsIgnoreCase("request.password.volley.tag")) {
      forgotActivity.onRequestPasswordFailed(null);
    } else if (volleyTag.equalsIgnoreCase("update.password.volley.tag")) {
      forgotActivity.onUpdatePasswordFailed(null);
    } else if (volleyTag.equalsIgnoreCase("generate.otp.volley.tag")) {
      loginActivity.onOtpError(null);
    }
  }

  @Override
  public void onCancelled() {
  }

  /**
   * Sends only the identifier, the login type and the app's package name as src. The reply goes to
   * onOtpRequested with the full response.
   */
  public void generateOtp(final String user, final String loginType) { //LOGIN_TYPE - mobile OR email
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      if (loginType.equalsIgnoreCase("email")) {
        params.put("email", user);
      } else {
        params.put("mobile_number", user);
      }
      params.put("login_type", loginType);
      params.put("src", context.getPackageName());
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/generateotp",
        "generate.otp.volley.tag", params);
  }

  /**
   * The reply goes to forgotActivity, so this must be called on an instance built from
   * ForgotPasswordActivity.
   */
  public void requestNewPassword(final String email) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("email", email);
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/requestnewpassword",
        "request.password.volley.tag", params);
  }

  /**
   * The reply goes to onOtpSent(true, "") on success or to onConfirmationCodeError otherwise, both
   * on the LoginActivity.
   */
  public void sendVerificationMail(final String email) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("email", email);
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest(
        "https://api.paperstand.example/v2/user/account/getverificationcode/",
        "send.verification.mail.volley.tag", params);
  }

  /**
   * Exchanges a social provider's access token for a session. For google, compared ignoring case,
   * an extra sign-in version parameter is added.
   */
  public void startSession(final String access_token, final String provider) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("provider", provider);
      params.put("access_token", access_token);
      params.put("os", "Linux");
      params.put("client", "android");
      if (provider.equalsIgnoreCase("google")) {
        params.put("google_signin_version", "2018-1");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String apiEndpoint =
        provider == "google" ? "https://api.paperstand.example/v2/user/session/googlelogin/"
            : "https://api.paperstand.example/v2/user/session/start/";
    Log.d("google-sign-in", "start session API >> " + apiEndpoint);
    apiRequest.postRequest("https://api.paperstand.example/v2/user/session/start/",
        "start.session.volley.tag", params);
  }

  /**
   * Sets the new password using the emailed confirmation code. The reply reaches onPasswordUpdated
   * or onUpdatePasswordFailed on forgotActivity.
   */
  public void resetPassword(final String email, final String confirmCode, final String newPass) {
    HashMap<String, String> params = new HashMap<String, String>();
    try {
      params.put("email", email);
      params.put("confirmation_code", confirmCode);
      params.put("password", newPass);
    } catch (Exception e) {
      e.printStackTrace();
    }
    apiRequest.postRequest("https://api.paperstand.example/v2/user/account/resetpassword",
        "update.password.volley.tag", params);
  }
}
