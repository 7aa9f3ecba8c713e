// Stand-in for Facebook Login's LoginButton (facebook-login, not on the class path): a real Button
// ("Continue with Facebook") whose click runs the app's own click listener, if any, then logs in
// through LoginManager with the permissions set; the result reaches the callback registered here.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = new ArrayList<>();
    private OnClickListener externalOnClickListener;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("Continue with Facebook");
        // Each click logs in here, even with a current access token, where the real LoginButton
        // offers to log out instead.
        super.setOnClickListener(v -> {
            if (externalOnClickListener != null) {
                externalOnClickListener.onClick(v);
            }
            Activity activity = activityOf(getContext());
            if (activity != null) {
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            }
        });
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without an Activity the click does nothing in this stub; the real button throws a
        // FacebookException.
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.externalOnClickListener = listener;
    }

    public void setPermissions(String... permissions) {
        this.permissions = new ArrayList<>(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
