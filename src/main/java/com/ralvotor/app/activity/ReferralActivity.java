/*
 * Lists the referrers passed in the "referrer_list" intent extra and lets the user redeem credits
 * for each invitation. Every row's button carries its invitation id as the view tag. A click posts
 * the session key and that id through ApiClient, with this activity as the callback. A reply whose
 * status is true opens WalletActivity and closes this screen. The activity also finishes itself in
 * onStop, so it does not stay in the back stack once hidden.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.Referrer;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.views.MyTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.account.RwHelper;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferralActivity extends Activity implements ResponseCallback {

	private Button shareButton;
	private Context context;
	/**
	 * Comes from LoginPrefs.getUserData; null means no logged-in user, and redeemCredits then
	 * refuses to post.
	 */
	private String sessionKey;
	private LinearLayout referralContainer;
	private TextView headingText;
	private ReferralActivity activity;
	private ArrayList<Referrer> referrers;
	private CircleImageView userImage ;

	private void redeemCredits(String invitationId) {
		// The network is checked first, then the session, so an offline user sees "No Network"
		// even when logged out.
		if(RwHelper.isNetworkAvailable(activity)==false){
			Toast.makeText(context, "No Network",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (sessionKey == null) {
			Toast.makeText(context, "not logged in",
					Toast.LENGTH_SHORT).show();
			return;
		}		
		String url = "https://api.reader.example/v1/user/invite/redeemcredits/";
		ApiClient volley = new ApiClient(context, this);
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("session_key", sessionKey);
			params.put("invitation_id", invitationId);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		// The tag lets onResponse recognise the reply to this request.
		String tag = "accept.refer.volley.tag";
		volley.postRequest(url, tag, params);
	}

	private void populateReferrals() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < referrers.size(); i++) {
			LinearLayout voucherlayout = (LinearLayout) inflater.inflate(
					R.layout.referral_item, null);
			Referrer referrer = referrers.get(i);			
			String name = referrer.getFullName();
			// generated user names are replaced by the display name
			if(name.length()>4){
				String isRegistered = name.substring(0, 4);
				if(isRegistered.equalsIgnoreCase("user"))
					name = referrer.getDisplayName();
			}			
			MyTextView userName = (MyTextView) voucherlayout.findViewById(R.id.tv_user_name);
			userName.setText(name);
			shareButton = (Button) voucherlayout.findViewById(R.id.btn_sharecredits);
			userImage = (CircleImageView)findViewById(R.id.ci_userimage);
			// The tag stores this row's invitation id, so the click handler knows which invitation
			// to redeem.
			shareButton.setTag(referrer.getInvitationId());
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RwHelper.logGaEvent(context, "inviteaccept",
							"click", "ReferralActivity", 0);
					redeemCredits(view.getTag().toString());
				}
			});
			referralContainer.addView(voucherlayout);
		}
	}
	private void setupViews(){
		referralContainer = (LinearLayout) findViewById(R.id.rl_referrals);
		headingText = (TextView) findViewById(R.id.tv_heading);
		// The plural heading is used for two or more referrers, and the singular one otherwise.
		if(referrers.size() > 1){
			headingText.setText(R.string.referral_heading_many);
		}
		else{
			headingText.setText(R.string.referral_heading_one);
		}
	}

	@Override
	public void onResponse(JSONObject response, String tag) {
		if (tag.equalsIgnoreCase("accept.refer.volley.tag")) {
			if(response == null){
				Toast.makeText(context, "Please try later",
						Toast.LENGTH_SHORT).show();
			}
			try {
				// Success requires a "status" key that is true; any other reply shows the retry
				// message.
				if(response.has("status") && response.getBoolean("status")){
					Toast.makeText(context, "You got 50 credits",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(activity,WalletActivity.class));
					finish();
				}
				else{
					Toast.makeText(context, "Please try later",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onError(VolleyError error, String tag) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral);
		context = this;
		activity = this;
		// A missing or empty list closes the screen before any view is touched.
		referrers = getIntent().getParcelableArrayListExtra("referrer_list");
		if(referrers == null || referrers.size() == 0){
			finish();
			return;
		}
		RwHelper.logScreenView(activity, "inviteaccept");
		setupViews();
		// The session key is read before the rows are built, so every button click sees it.
		sessionKey = LoginPrefs.getUserData(context);
		populateReferrals();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();		
		// Finishing on stop means leaving this screen, even briefly, discards it.
		finish();
	}

}
