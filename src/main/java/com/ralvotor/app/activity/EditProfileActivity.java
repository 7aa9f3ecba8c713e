/*
 * Edits a single profile field, named by the field_name extra, and saves it through
 * ProfilePresenter. onCreate reads the field_name, field_hint and field_value extras, then
 * initViews and setupFieldEditor reveal only the widget that suits that field: a text box, gender
 * radios, a date picker, or a list of countries, interests or languages built in onData once
 * lookup data arrives. A save tap in onClick turns the widget state into fieldValue or
 * selectedOptions and hands it to the presenter. Replies arrive through the DataListener
 * callbacks, and onUpdate and onDone both end in returnToUserProfile.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.TokenHolder;

import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.listener.DataListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends Activity implements
		DataListener, Serializable {

	private LinearLayout cancelLayout;
	private LinearLayout saveLayout;
	private TextView fieldTitleView;
	private EditText fieldEditText;
	private TableLayout optionsTable;
	private ProgressBar progressBar;
	private ScrollView fieldScrollView;

	/**
	 * Created in onCreate from this activity; setupFieldEditor calls it for lookups and onClick
	 * for updates.
	 */
	private ProfilePresenter profileManager;
	/**
	 * Lookup entries set in onData; it stays null until they arrive, which is how onClick tells
	 * that a list field is not ready to save.
	 */
	private JSONArray optionsArray;
	private int optionCount;
	/**
	 * Position of the country whose name equals fieldValue; left at 0 when none matches, so the
	 * first country is checked.
	 */
	public int selectedCountryIndex;
	public RadioGroup countryGroup;
	private RadioGroup genderGroup;
	private RadioButton maleRadio, femaleRadio;
	private DatePicker dobPicker;
	/**
	 * Checked twice: while a first or last name is typed, and again when it is saved.
	 */
	private String namePattern = "^[a-zA-Z]+([',. -][a-zA-Z ][a-zA-Z]*)*$";
	private ProgressDialog progressDialog;
	private String fieldName, fieldHint;

	/**
	 * Profile from ProfilePresenter.getProfile() in onCreate; its params are read as the saved
	 * interests and its headers as the saved languages, each matched by name against option ids.
	 */
	private ApiRequest userSession;
	private ArrayList<TokenHolder> countryOptions;
	private Context context;
	private EditProfileActivity activity;
	/**
	 * Ids of the checked interest or language options, seeded from the stored profile in
	 * buildInterestOptions, updated by checkbox taps and sent as a JSON array on save.
	 */
	final ArrayList<String> selectedOptions = new ArrayList<String>();
	private List<NameValuePair> selectedInterests = null;
	/**
	 * Starts as the field_value extra and is overwritten in onClick with the value to send.
	 */
	private String fieldValue;

	/**
	 * To handle all initializations
	 * 
	 */
	private void initViews() {

		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		saveLayout = (LinearLayout) findViewById(R.id.ll_save);
		fieldTitleView = (TextView) findViewById(R.id.tv_field_name);
		fieldEditText = (EditText) findViewById(R.id.tv_field_value);
		optionsTable = (TableLayout) findViewById(R.id.tl_field_value);
		fieldScrollView = (ScrollView) findViewById(R.id.sc_field_value);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		genderGroup = (RadioGroup) findViewById(R.id.radioSexGroup);
		dobPicker = (DatePicker) findViewById(R.id.dpResult);
		maleRadio = (RadioButton) findViewById(R.id.radioMale);
		femaleRadio = (RadioButton) findViewById(R.id.radioFemale);

		// Not cancellable: once a save shows it, it stays until returnToUserProfile dismisses it.
		progressDialog = new ProgressDialog(activity);

		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);

		// Only name fields get live filtering; username and about accept any text here.
		if (fieldName.equals("first_name") || fieldName.equals("last_name")) {

			fieldEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// A failing edit is cut by two characters, and setText fires this watcher
					// again, so trimming repeats until the text matches namePattern or is empty;
					// Math.max keeps the end index at 0 when one character is left.
					if (s.length() > 0
							&& !Pattern.matches(namePattern, s.toString())) {
						fieldEditText.setText(s.toString().substring(0,
								Math.max(0, s.length() - 2)));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}
	}

	/**
	 * To send user back to profile with refresh
	 * 
	 */
	private void returnToUserProfile() {

		// The dialog is shown only by a save tap, so it is checked before dismissing.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		// Drops the presenter's stored profile before UserProfileActivity starts with
		// reload_profile set to true; finishing this activity takes the editor off the back stack.
		ProfilePresenter.clearProfile();

		Intent intent = new Intent(activity, UserProfileActivity.class);
		intent.putExtra("reload_profile", true);
		startActivity(intent);
		activity.finish();
	}

	/**
	 * To setup user custom UI according to field selected
	 * 
	 */
	private void setupFieldEditor() {

		// List fields need lookup data first; requestLookup is sent here and the result is drawn
		// by onData, which also makes optionsTable visible again.
		if (fieldName.equals("interests") || fieldName.equals("languages")
				|| fieldName.equals("country")) {

			if (fieldName.equals("country"))
				fieldScrollView.setVisibility(View.VISIBLE);
			else
				optionsTable.setVisibility(View.VISIBLE);

			progressBar.setVisibility(View.VISIBLE);
			optionsTable.setVisibility(View.GONE);
			profileManager.requestLookup(fieldName);
		}

		// Text fields show the current value with the hint from the field_hint extra.
		if (fieldName.equals("first_name") || fieldName.equals("last_name")
				|| fieldName.equals("username")) {
			fieldEditText.setVisibility(View.VISIBLE);
			fieldEditText.setHint(fieldHint);
			fieldEditText.setText(fieldValue);

		} else if (fieldName.equals("gender")) {

			genderGroup.setVisibility(View.VISIBLE);
			// Any value other than male or female leaves both radios unchecked.
			if (fieldValue.equals("male"))
				maleRadio.setChecked(true);
			else if (fieldValue.equals("female"))
				femaleRadio.setChecked(true);

		} else if (fieldName.equals("dob")) {

			dobPicker.setVisibility(View.VISIBLE);

			// Defaults to 1 January 1990 when no date is stored; month is zero-based, as
			// DatePicker expects.
			int year = 1990, month = 0, day = 1;

			String dateArr[] = fieldValue.split("-");

			// fieldValue is read as yyyy-MM-dd; for example 1985-07-14 gives year 1985, month 6
			// and day 14, since the stored month is one-based.
			if (!fieldValue.isEmpty()) {
				year = Integer.parseInt(dateArr[0]);
				month = Integer.parseInt(dateArr[1]) - 1;
				day = Integer.parseInt(dateArr[2]);
			}

			final Calendar calendar = Calendar.getInstance();
			final int current_year = calendar.get(Calendar.YEAR);
			final int current_month = calendar.get(Calendar.MONTH);
			final int current_day = calendar.get(Calendar.DAY_OF_MONTH);

			// Keeps the picker's child views from taking focus.
			dobPicker
					.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			dobPicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker picker, int year,
						int month, int day) {

					// Dates in the future are reset to today
					if (year > current_year) {
						picker.updateDate(current_year, current_month,
								current_day);
					} else if (month > current_month
							&& year == current_year) {
						picker.updateDate(current_year, current_month,
								current_day);
					} else if (day > current_day && year == current_year
							&& month == current_month) {
						picker.updateDate(current_year, current_month,
								current_day);
					}
				}
			});
		} else if (fieldName.equals("about")) {

			// The about field reuses the same EditText, shown as four lines.
			fieldEditText.setVisibility(View.VISIBLE);
			fieldEditText.setLines(4);
			fieldEditText.setHint(fieldHint);
			fieldEditText.setText(fieldValue);
		}
	}

	@Override
	public void onData(JSONObject json) {

		try {
			if (progressBar != null && progressBar.isShown())
				progressBar.setVisibility(View.GONE);

			optionsTable.setVisibility(View.VISIBLE);
			// Country lookups come under the countries key; interests and languages come under a
			// key equal to fieldName. Any JSONException sends the user back to the profile.
			if (fieldName.equals("country")) {
				optionsArray = json.getJSONArray("countries");
				optionCount = optionsArray.length();
				buildCountryOptions();
			} else if (fieldName.equals("interests")
					|| fieldName.equals("languages")) {
				optionsArray = json.getJSONArray(fieldName);
				optionCount = optionsArray.length();
				buildInterestOptions();
			}
		} catch (JSONException e) {
			returnToUserProfile();
		}

	}

	@Override
	public void onUpdate(JSONObject response) {

		// Used when the response is null or has no message; the profile screen is reopened either
		// way.
		String message = "Error in updating";

		if (response != null) {
			try {
				message = response.getString("message");
			} catch (JSONException e) {
				message = "Error in updating";
				e.printStackTrace();
			}

		}

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		returnToUserProfile();
	}

	public void buildCountryOptions() {

		// Rebuilt from optionsArray on each call; countryOptions and countryGroup get one entry
		// per lookup item in the same order.
		countryOptions = new ArrayList<TokenHolder>();
		countryGroup = new RadioGroup(activity);

		RadioButton radioButton = null;
		TokenHolder token = null;

		// Each button's id equals its position, so the id later checked in countryGroup, its child
		// index and its index in countryOptions all point to the same country.
		for (int radioButtonID = 0; radioButtonID < optionCount; radioButtonID++) {

			try {

				token = new TokenHolder();
				JSONObject jsonObject = optionsArray.getJSONObject(radioButtonID);

				String country = jsonObject.getString("name");
				String countryIso = jsonObject.getString("iso");

				// The token keeps the position, the ISO code that onClick sends, and the display
				// name.
				token.setRetries(radioButtonID);
				token.setTokenValue(countryIso);
				token.setLabel(country);

				radioButton = new RadioButton(activity);
				radioButton.setId(radioButtonID);

				// The current value is matched by display name, not by ISO code.
				if (country.equals(fieldValue))
					selectedCountryIndex = radioButtonID;

				radioButton.setText(country);
				radioButton.setTextColor(getResources().getColor(R.color.Black));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			countryOptions.add(token);
			countryGroup.addView(radioButton);
		}

		// check takes a button id, which here is the position.
		countryGroup.check(selectedCountryIndex);
		fieldScrollView.addView(countryGroup);
	}

	/**
	 * Lays out checkboxes TILE_COUNT per row. That is 3 on tablets, otherwise derived from screen
	 * width. Row count rounds up, so a final partial row is also shown.
	 */
	public void buildInterestOptions() {

		LinearLayout optionLayout;
		LinearLayout.LayoutParams optionParams;
		LinearLayout.LayoutParams textParams;
		TextView optionText;
		TableRow row;
		// widthPixels goes to RwHelper.getGridScale to choose the number of columns on phones.
		DisplayMetrics dm = RwHelper.getDisplayMetrics2(context);
		int dimensionPixelSize = dm.widthPixels;

		int TILE_COUNT = 3;
		boolean tablet = getResources().getBoolean(R.bool.isTablet);

		if (!tablet)
			TILE_COUNT = RwHelper.getGridScale(dimensionPixelSize);

		// Rounded-up division: 10 options at 3 per row gives (10 + 3 - 1) / 3 = 4 rows, the last
		// holding one option.
		int maxRows = (optionCount + TILE_COUNT - 1) / TILE_COUNT;
		int index = 0;

		// Without a stored profile no checkbox starts checked.
		if (userSession != null) {

			if (fieldName.equals("interests"))
				selectedInterests = userSession.getParams();
			else if (fieldName.equals("languages"))
				selectedInterests = userSession.getHeaders();
		}

		for (int r = 0; r < maxRows; r++) {
			row = new TableRow(activity);
			try {
				row.setLayoutParams(new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));

				// index runs across rows so each option is placed once; the inner loop stops early
				// on the last row.
				for (int i = 0; i < TILE_COUNT && index < optionCount; i++, index++) {

					JSONObject obj = optionsArray.getJSONObject(index);

					String value = obj.getString("name");
					final String optionId = obj.getString("id");

					optionLayout = new LinearLayout(activity);
					optionParams = new TableRow.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							getResources().getDimensionPixelSize(
									R.dimen.interest_text_view_height));

					optionParams.weight = 1;
					optionParams.gravity = Gravity.CENTER_VERTICAL;
					int in = 4;
					optionParams.setMargins(in, in, in, in);
					optionLayout.setLayoutParams(optionParams);

					optionText = new TextView(activity);

					textParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

					optionText.setGravity(Gravity.CENTER_VERTICAL);
					optionText.setLayoutParams(textParams);
					optionText.setTextColor(getResources().getColor(
							R.color.Black));

					final CheckBox optionCheck = new CheckBox(activity);

					// An option starts checked when a stored entry's name equals its id, and that
					// id is added to selectedOptions so an unchanged save keeps it.
					if (selectedInterests != null
							&& selectedInterests.size() > 0) {
						for (int j = 0; j < selectedInterests.size(); j++) {
							String paramName = selectedInterests.get(j)
									.getName();
							if (optionId.equals(paramName)) {
								optionCheck.setChecked(true);
								selectedOptions.add(optionId);
							}
						}
					}

					// Taps keep selectedOptions in step with the box; remove drops the first
					// matching id.
					optionCheck.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (optionCheck.isChecked())
								selectedOptions.add(optionId);
							else
								selectedOptions.remove(optionId);

						}
					});
					optionLayout.addView(optionCheck);

					optionText.setText(value);
					optionLayout.addView(optionText);

					row.addView(optionLayout);
				}
			} catch (JSONException e) {
				// A bad entry abandons the list and goes back to the profile.
				returnToUserProfile();
			}
			optionsTable.addView(row);
		}
	}

	@Override
	public void onDone() {
		returnToUserProfile();
	}

	@Override
	public void onItem(ApiRequest item) {

	}

	@Override
	public void onNewItem(ApiRequest item) {

	}

	@Override
	public void onPending() {

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v) {

		// Cancel closes the editor without saving or reloading the profile.
		if (v == cancelLayout)
			activity.finish();

		else if (v == saveLayout) {

			// List fields cannot be saved before their lookup data has arrived.
			if (optionsArray == null && (fieldName.equals("interests")
					|| fieldName.equals("languages") || fieldName.equals("country")))
				return;

			// Interests and languages go out as a JSON array of the selected ids, with cat or lang
			// as the first argument, without the network check and progress dialog used for single
			// fields.
			if (fieldName.equals("interests")) {

				JSONArray jsonArray = new JSONArray(selectedOptions);
				profileManager.updateInterests("cat", jsonArray);

			} else if (fieldName.equals("languages")) {

				JSONArray jsonArray = new JSONArray(selectedOptions);
				profileManager.updateInterests("lang", jsonArray);
			} else {

				if (fieldName.equals("gender")) {

					int selectedId;
					RadioButton radioButton;
					// The checked radio's child index is mapped to a value: 0 male, 1 female; any
					// other index, including no choice, gives other.
					selectedId = genderGroup.getCheckedRadioButtonId();
					radioButton = (RadioButton) genderGroup
							.findViewById(selectedId);
					int index = genderGroup.indexOfChild(radioButton);

					switch (index) {

					case 0:
						fieldValue = "male";
						break;
					case 1:
						fieldValue = "female";
						break;
					default:
						fieldValue = "other";
						break;
					}

				} else if (fieldName.equals("dob")) {

					// DatePicker months are zero-based, as the Date constructor expects, and that
					// constructor takes the year as an offset from 1900; 14 July 1985 is picker
					// month 6, Date(85, 6, 14), formatted as 1985-07-14.
					int day = dobPicker.getDayOfMonth();
					int month = dobPicker.getMonth();
					int year = dobPicker.getYear();

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					fieldValue = formatter.format(new Date(year - 1900, month,
							day));

				} else if (fieldName.equals("first_name")
						|| fieldName.equals("last_name")) {

					// Name fields are checked again on save; a failing value shows a message and
					// nothing is sent.
					if (!Pattern.matches(namePattern, fieldEditText.getText()
							.toString())) {
						Toast.makeText(context, "Only Characters allowed",
								Toast.LENGTH_SHORT).show();

						return;

					} else {
						fieldValue = fieldEditText.getText().toString();
					}
				} else if (fieldName.equals("about") || fieldName.equals("username")) {

					fieldValue = fieldEditText.getText().toString();

				} else if (fieldName.equals("country") || fieldName.equals("country_iso")) {

					int selectedId;
					RadioButton radioButton;
					selectedId = countryGroup.getCheckedRadioButtonId();
					radioButton = (RadioButton) countryGroup
							.findViewById(selectedId);
					// Position of the checked button, which indexes countryOptions for the ISO
					// code.
					int index = countryGroup.indexOfChild(radioButton);

					// The server takes the ISO code under "country_iso". fieldName keeps this new
					// value, which this branch also accepts, so a later save tap reads the current
					// choice again.
					fieldName = "country_iso";
					fieldValue = countryOptions.get(index).getToken();
				}

				// Single-field saves stop here without a network connection; the dialog is shown
				// only once a request is about to be sent.
				if (!RwHelper.isNetworkAvailable(context)) {
					Toast.makeText(activity, "No Network", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				progressDialog.setTitle("Saving your data...");
				progressDialog.setMessage("Please wait.");
				progressDialog.show();

				// A reply reaching onUpdate shows its message and returns to the profile.
				profileManager.updateProfileField(fieldName, fieldValue);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.editprofile);

		activity = this;
		context = this;

		// Without extras or a field_name there is nothing to edit, so the activity closes before
		// any view setup.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			fieldName = extras.getString("field_name");
			fieldHint = extras.getString("field_hint");
			fieldValue = extras.getString("field_value");

			if (fieldName == null) {
				finish();
				return;
			}

		} else {
			finish();
			return;
		}

		// initViews needs fieldName for the name filter, and profileManager must exist before
		// setupFieldEditor calls requestLookup.
		initViews();
		profileManager = new ProfilePresenter(activity);
		// Read before any lookup result arrives, so buildInterestOptions can seed checked options
		// from it.
		userSession = ProfilePresenter.getProfile();

		setupFieldEditor();

		String screen = "EditProfile : "+userSession.getQueryString();
		RwHelper.logScreenView(context, screen);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
