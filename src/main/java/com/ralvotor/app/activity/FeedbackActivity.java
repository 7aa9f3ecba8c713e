/*
 * Sends a feedback message with a chosen type, a contact email and device data to the feedback
 * endpoint. onCreate prefills the email when a login token and a stored profile are present, and
 * setupDrawer finds the views and resets the three type buttons. onClick tracks the chosen type
 * and, on confirm, validates the message, email and network before prepareFeedback builds the
 * payload and sendFeedbackRequest posts it through ApiClient. The outcome arrives in onResponse or
 * onError and is shown as a toast.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import com.android.volley.VolleyError;
import app.account.ProfilePresenter;
import app.account.RwHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends MyActivity implements
		ResponseCallback {

	public static String FEEDBACK_URL = "https://api.service.example/v1/feedback/sendfromdevice";

	private Button firstTypeButton, secondTypeButton, thirdTypeButton,
			confirmButton;
	private EditText emailEditText, messageEditText;

	private String feedbackType, feedbackText, deviceData, userData;
	/**
	 * Indexed 0 to 2; onClick stores a 1-based choice and subtracts one when sending.
	 */
	private String feedbackTypes[] = { "Facing an issue?", "Have a suggestion?",
			"Other" };

	/**
	 * Set from the stored profile in onCreate; otherwise the email field starts blank and
	 * editable.
	 */
	private String prefilledEmail = "", rwToken;
	/**
	 * 0 means no type has been picked yet; the type buttons set 1, 2 or 3.
	 */
	private int selectedTypeIndex = 0;
	private Context context;
	private FeedbackActivity activity;

	private boolean isNotBlank(String text) {
		// Whitespace-only text counts as blank.
		return text != null && !TextUtils.isEmpty(text.trim());
	}

	private boolean isValidEmail(String email) {
		return email != null && !email.isEmpty()
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private void sendFeedbackRequest() {

		String url = FEEDBACK_URL;
		ApiClient client = new ApiClient(context,this);
		// Sent as four string fields; feedback_text and user_data are themselves JSON strings
		// built in prepareFeedback.
		HashMap<String, String> feedbackData = new HashMap<String, String>();
		String tag_string_req = "send.feedback.volley.tag";

		try {
			feedbackData.put("feedback_type", feedbackType);
			feedbackData.put("feedback_text", feedbackText);
			feedbackData.put("device_data", deviceData);
			feedbackData.put("user_data", userData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This activity was passed as the ResponseCallback, so the reply comes back to onResponse
		// or onError.
		client.postRequest(url, tag_string_req, feedbackData);
	}

	private void prepareFeedback(String email, String message,
			int feedbackTypeIndex) {

		JSONObject details;

		feedbackType = feedbackTypes[feedbackTypeIndex];

		deviceData = RwHelper.getDeviceIdentifier(activity);

		// The message is wrapped in a JSON object under message, so JSONObject escapes quotes and
		// line breaks.
		details = new JSONObject();
		try {
			details.put("message", message);
			feedbackText = details.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		details = new JSONObject();
		try {
			details.put("email_address", email);
			// The token is added only when LoginPrefs returned one.
			if (rwToken != null)
				details.put("rw_token", rwToken);
			userData = details.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendFeedbackRequest();
	}

	/**
	 * To handle all initializations
	 * 
	 */
	public void setupDrawer() {

		firstTypeButton = (Button) findViewById(R.id.btn1);
		firstTypeButton.setText(feedbackTypes[0]);

		secondTypeButton = (Button) findViewById(R.id.btn2);
		secondTypeButton.setText(feedbackTypes[1]);

		thirdTypeButton = (Button) findViewById(R.id.btn3);
		thirdTypeButton.setText(feedbackTypes[2]);

		emailEditText = (EditText) findViewById(R.id.et_email);

		// A prefilled email is locked from editing; the literal text null is treated as no email.
		if (prefilledEmail != null && !prefilledEmail.isEmpty()
				&& !prefilledEmail.equalsIgnoreCase("null")) {

			emailEditText.setText(prefilledEmail);
			emailEditText.setEnabled(false);
		}

		messageEditText = (EditText) findViewById(R.id.et_message);

		confirmButton = (Button) findViewById(R.id.btnConfirm);

		firstTypeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_default));
		secondTypeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_default));
		thirdTypeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_default));
	}

	@Override
	public void onResponse(JSONObject response, String tag) {

		if (response == null) {
			Toast.makeText(context,
					"Error in sending feedback.Please try later.",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Only a true status field counts as success; then the message box is cleared and
				// the email kept.
				if (response.has("status")) {

					if (response.getBoolean("status")) {

						Toast.makeText(context, "Thanks for feedback",
								Toast.LENGTH_SHORT).show();
						messageEditText.setText("");

					} else {

						Toast.makeText(context,
								"Error in sending feedback.Please try later.",
								Toast.LENGTH_SHORT).show();
					}
				} else {

					Toast.makeText(context,
							"Error in sending feedback.Please try later.",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(VolleyError error, String tag) {
		Toast.makeText(context, "Error in sending feedback.Please try later.",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancelled() {
	}

	public void onClick(View v) {

		// Any type tap resets all three backgrounds before the chosen one is highlighted.
		if (v == firstTypeButton || v == secondTypeButton || v == thirdTypeButton) {
			firstTypeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default));
			secondTypeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default));
			thirdTypeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default));
		}

		if (v == firstTypeButton) {
			selectedTypeIndex = 1;
			firstTypeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selected_btn));

		}

		if (v == secondTypeButton) {
			selectedTypeIndex = 2;
			secondTypeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selected_btn));
		}

		if (v == thirdTypeButton) {
			selectedTypeIndex = 3;
			thirdTypeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selected_btn));
		}

		// Any click before a type is picked, including confirm, selects the third type, Other.
		if (selectedTypeIndex == 0) {
			selectedTypeIndex = 3;
		}

		if (v == confirmButton) {

			// Checks run in order: non-blank message, valid email, then network; the first failure
			// shows a toast and stops.
			String email = emailEditText.getText().toString().trim();
			String feedback = messageEditText.getText().toString();

			if (!isNotBlank(feedback)) {
				Toast.makeText(activity, "Please enter feedback",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!isValidEmail(email)) {
				Toast.makeText(activity, "Please enter valid email",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (RwHelper.isNetworkAvailable(activity)) {
				// Converts the 1-based choice to the array index, so 2 gives Have a suggestion?.
				prepareFeedback(email, feedback, selectedTypeIndex - 1);
			} else {
				Toast.makeText(activity, "No Network", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		context = this;
		activity = this;

		super.initActivity("Feedback");

		rwToken = LoginPrefs.getUserData(activity);

		// The email is prefilled only when a token is stored and ProfilePresenter.sProfile is set,
		// taken from its getQueryString value.
		if (rwToken != null && ProfilePresenter.sProfile !=null) {
			prefilledEmail = ProfilePresenter.sProfile.getQueryString();
		}
		setupDrawer();
	}
}
