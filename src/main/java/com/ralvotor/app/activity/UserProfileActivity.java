/*
 * Shows the signed-in user's profile and lets them edit single fields and replace the profile
 * picture. onCreate binds the views and runs init, which draws from the ApiRequest held by
 * ProfilePresenter or asks the presenter to load one; a loaded profile arrives through onNewItem
 * and is redrawn by populateProfile. Taps on rows go through obj_onClick, which opens
 * EditProfileActivity with field_name, field_value and field_hint extras, or
 * LinkMobileNumberActivity for the mobile number. A new picture comes from the camera or gallery
 * via onActivityResult, is decoded and possibly rotated, then sent Base64-encoded through
 * updateProfileField. onDone clears the held profile and reloads it.
 */
package com.ralvotor.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.LoginPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import app.account.RwHelper;
import app.account.ProfilePresenter;
import app.listener.DataListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Receives profile results as a DataListener. Of the callbacks, only onNewItem redraws the screen;
 * onItem only stores its response through ProfilePresenter.setProfile.
 */
public class UserProfileActivity extends MyActivity implements
        DataListener,
        View.OnClickListener {

	/**
	 * Request code for the capture intent, matched in onActivityResult; it is also launched
	 * directly from onRequestPermissionsResult.
	 */
	private static final int CAMERA = 2;
	/**
	 * Request code for the gallery picker intent; onActivityResult uses it to choose the
	 * sampled-decode-and-rotate path.
	 */
	private static final int IMAGE_PICKER_SELECT = 3;
	/**
	 * Request code for the camera and storage permission request made in openCamera and checked in
	 * onRequestPermissionsResult.
	 */
	private static final int REQ_CODE_PERMISSIONS = 1;
	private ImageView editImageIcon;
	private RelativeLayout usernameLayout,
							firstNameLayout,
							lastNameLayout,
							genderLayout,
							dobLayout,
							aboutLayout,
							countryLayout,
							mobileLayout,
							interestsLayout,
							languagesLayout;
	private TextView		mobileText,
							usernameText,
							emailText,
							firstNameText,
							lastNameText,
							genderText,
							countryText,
							dobText,
							aboutText,
							noInterestsText,
							noLanguagesText;

	/**
	 * Copies of the profile values taken in populateProfile; obj_onClick reads them to pick the
	 * field to edit and to fill field_value.
	 */
	private String			username,
							email,
							firstName,
							lastName,
							gender,
							country,
							dob,
							about,
							mobileNumber;

	private LinearLayout	contentLayout;
	/**
	 * Both context and activity are set to this in onCreate before bindViews and init, because
	 * toasts, dialogs and ProfilePresenter all receive them.
	 */
	private Context 		context;
	private UserProfileActivity activity;

	private TableLayout		interestsTable,
							languagesTable;

	private CircleImageView	profileImage;
	private String 			profileImageName;
	/**
	 * Checked before a loaded bitmap is drawn; while it is false, both the cached and the
	 * downloaded image are shown.
	 */
	private boolean         imageLoadDisabled;
	private CollapsingToolbarLayout collapsingToolbar;

	private ProfilePresenter sessionManager;
	/**
	 * The profile currently shown; null until ProfilePresenter supplies one, and obj_onClick
	 * refuses taps while it is null.
	 */
	private ApiRequest user;

	/**
	 * Method to bind views.
	 */
	private void bindViews() {

		// findViewById only finds these views because onCreate calls setContentView before
		// bindViews.
		profileImage = (CircleImageView) findViewById(R.id.civ_user_image);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		usernameLayout = (RelativeLayout) findViewById(R.id.l_username);
		usernameText = (TextView) findViewById(R.id.tv_username);
		editImageIcon = (ImageView) findViewById(R.id.iv_username_edit);
		emailText = (TextView) findViewById(R.id.tv_useremail);
		mobileLayout = (RelativeLayout) findViewById(R.id.l_mobile);
		mobileText = (TextView) findViewById(R.id.tv_mobile);
		firstNameLayout = (RelativeLayout) findViewById(R.id.l_firstname);
		firstNameText = (TextView) findViewById(R.id.tv_fname);
		lastNameLayout = (RelativeLayout) findViewById(R.id.l_lastname);
		lastNameText = (TextView) findViewById(R.id.tv_lname);
		genderLayout = (RelativeLayout) findViewById(R.id.l_gender);
		genderText = (TextView) findViewById(R.id.tv_gender);
		dobLayout = (RelativeLayout) findViewById(R.id.l_dob);
		dobText = (TextView) findViewById(R.id.tv_dob);
		countryLayout = (RelativeLayout) findViewById(R.id.l_country);
		countryText = (TextView) findViewById(R.id.tv_country);
		aboutLayout = (RelativeLayout) findViewById(R.id.l_about);
		aboutText = (TextView) findViewById(R.id.tv_about);
		interestsLayout = (RelativeLayout) findViewById(R.id.l_interests);
		interestsTable = (TableLayout) findViewById(R.id.tl_userinterests);
		noInterestsText = (TextView) findViewById(R.id.tv_nointerest);
		languagesLayout = (RelativeLayout) findViewById(R.id.l_languages);
		languagesTable = (TableLayout) findViewById(R.id.tl_languages);
		noLanguagesText = (TextView) findViewById(R.id.tv_nolanguages);

		// The edit icon starts hidden; populateProfile shows it again only when the username is
		// unset.
		editImageIcon.setVisibility(View.GONE);

		// A tap on the picture opens the camera/gallery chooser directly, so obj_onClick's
		// username check does not apply here.
		profileImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageSourceDialog();
			}
		});
	}

	private void reloadProfile(){
		sessionManager.loadProfile();
	}

	/**
	 * Shows the bitmap locally and uploads it as the user_image field. Any exception other than
	 * the OutOfMemoryError caught inside ends with an "Invalid Image" toast and nothing uploaded.
	 */
	private void saveProfileImage(Bitmap bmp){
		try{

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 70 does not change the bytes produced.
			bmp.compress(Bitmap.CompressFormat.PNG, 70, baos);
			byte []b = baos.toByteArray();
			String encodedImage = "";
			try {
				// The encode step is kept apart so an out-of-memory failure on a large bitmap
				// returns before the preview changes or an upload starts.
				encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
			}catch(OutOfMemoryError error){
				showToast("Image is too large");
				return;
			}

			// The preview is set before the upload call, so the new picture appears whatever the
			// server later does.
			profileImage.setImageBitmap(bmp);

			sessionManager.updateProfileField("user_image", encodedImage);
		}
		catch(Exception e){
			showToast("Invalid Image");
		}
	}

	/**
	 * Sets Title for ActionBar
	 */
	private void updateActionBarTitle() {
		// Clearing first means a null display name leaves no stale title from a previous profile.
		collapsingToolbar.setTitle(null);

		String display_name = sessionManager.getDisplayName(user);
		if(display_name != null){
			collapsingToolbar.setTitle(display_name);
			// Switches from the Plus1 text styles set in init to the standard styles once a name
			// is available.
			collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
			collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		}
	}

	/**
	 * Method to initialize variables and profile data
	 */
	private void populateProfile(){
		// Each screen value comes from an ApiRequest getter as mapped here (username from getPath,
		// email from getQueryString, and so on); a change to one mapping changes both the display
		// and the value passed to the editor.
		username = user.getPath();
		email = user.getQueryString();
		firstName = user.getEndpoint();
		lastName = user.getHost();
		gender = user.getContentType();
		country = user.getBody();
		dob = user.getCacheKey();
		about = user.getMethod();
		mobileNumber = user.getUrl();

		// User Name
		updateActionBarTitle();

		// get Profile image name i.e. actually it's a url containing user image
		profileImageName = RwHelper.toWebpCacheUrl(user.getToken());

		// With no username the username row becomes tappable and shows its edit icon; obj_onClick
		// blocks every other row until a username is set.
		if(username == null || username.isEmpty()) {
			usernameLayout.setClickable(true);
			editImageIcon.setVisibility(View.VISIBLE);
		}
		else {
			usernameLayout.setClickable(false);
		}

		// The null check means a profile without a picture token leaves the current image
		// untouched.
		if (profileImageName != null)
			// Load Profile Image
			loadProfileImage();

		// Username
		if (username != null && !username.isEmpty())
			usernameText.setText(username);

		// Email
		if (email != null && !email.isEmpty() && !email.equalsIgnoreCase("null"))
			emailText.setText(email);

		// First Name
		if (firstName != null && !firstName.isEmpty())
			firstNameText.setText(firstName);

		// Last Name
		if (lastName != null && !lastName.isEmpty())
			lastNameText.setText(lastName);

		// Gender
		if(gender != null && !gender.isEmpty())
			genderText.setText(gender);

		// Country
		if (country != null && !country.isEmpty())
			countryText.setText(country);

		// DOB
		if (dob != null && !dob.isEmpty())
			dobText.setText(dob);

		// About
		if (about != null && !about.isEmpty() && !about.equalsIgnoreCase("null"))
			aboutText.setText(about);

		// Mobile Number
		if (mobileNumber != null && !mobileNumber.isEmpty() && !mobileNumber.equalsIgnoreCase("null"))
			mobileText.setText(mobileNumber);

		// Interests
		showInterests();
		// Languages
		showLanguages();

		// The logged title carries the getQueryString value, the same one shown as email, e.g.
		// "UserProfile : " followed by that value.
		String title = "UserProfile" + " : "  + (user != null ? user.getQueryString() : "");
		RwHelper.logScreenView(context, title);
	}


	/**
	 * Uses the activity set in onCreate, so it must not run before onCreate assigns that field.
	 */
	private void showToast(String message){
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Method to initialize variables and profile data
	 */
	private void init(){

		// With no stored login data the activity asks to finish, since there is no user whose
		// profile can be shown.
		if(LoginPrefs.getUserData(context) == null){
			finish();
		}

		// ActionBar Title
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		// The title stays empty until updateActionBarTitle has a display name, using the larger
		// Plus1 styles meanwhile.
		collapsingToolbar.setTitle(null);
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBarPlus1);
		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarPlus1);

		// The presenter is given this activity, which implements DataListener; its loads and
		// updates report back through the callbacks below.
		sessionManager = new ProfilePresenter(activity);
		user = ProfilePresenter.getProfile();

		// With no profile held, the screen stays unpopulated until a load result arrives;
		// otherwise it is drawn at once.
		if (user == null){
			reloadProfile();
		}
		else {
			populateProfile();
		}
	}

	/**
	 * Method to open camera and take picture
	 */
	private void openCamera(){

		// All three permissions must already be granted to launch the camera; if any one is
		// missing, all three are requested together and onRequestPermissionsResult continues the
		// flow.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED ) {
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA);
		}
		else {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQ_CODE_PERMISSIONS);

		}
	}

	/**
	 * Method to show Image source dialog
	 */
	private void showImageSourceDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select or take a new Picture");
		builder.setCancelable(true);
		CharSequence[] items = {"Camera", "Gallery"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Index 0 and 1 match the order of the items array, Camera then Gallery; the
				// dialog is cancelled either way after the choice.
				if(which==0){
					
					// open Camera
					openCamera();
				}
				else if(which==1){

					// Pick Image from Gallery
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, IMAGE_PICKER_SELECT);
				}
				dialog.cancel();
			}
		});
		
		builder.create().show();
	}

	/**
	 * Decodes the image twice: first bounds only, to size it, then with a power-of-two
	 * inSampleSize. Both streams are closed even when decoding throws. A missing file throws
	 * FileNotFoundException to the caller.
	 */
	private Bitmap decodeSampledBitmap(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
		try {
			BitmapFactory.decodeStream(boundsStream, null, options);
		} finally {
			closeQuietly(boundsStream);
		}
		// Halving stops as soon as either side would fall under 100 pixels. For 1000x800: 500x400
		// (scale 2), 250x200 (4), 125x100 (8), then 62 is below 100, so scale is 8 and the result
		// is about 125x100.
		final int REQUIRED_SIZE = 100;
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		// A fresh Options object is used, so inJustDecodeBounds is false here and this pass
		// returns real pixels.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = scale;
		InputStream stream = getContentResolver().openInputStream(selectedImage);
		try {
			return BitmapFactory.decodeStream(stream, null, option);
		} finally {
			closeQuietly(stream);
		}
	}

	/**
	 * Null streams are skipped and close failures are swallowed, so cleanup in the finally blocks
	 * cannot mask the decode result.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Method to get picture orientation
	 */
	public int getImageOrientation(Context context, Uri photoUri) {
		// Returns the orientation column in degrees for the URI. A null cursor gives 0 and a row
		// count other than 1 gives -1; the caller rotates only for values above 0, so both cases
		// leave the image as decoded.
		Cursor cursor = context.getContentResolver().query(photoUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

		if (cursor == null) {
			return 0;
		}
		
		try {
			if (cursor.getCount() != 1) {
				return -1;
			}
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Show Interests - String field of user
	 */
	public void showInterests(){

		// add interests to the table
		List<NameValuePair> interests = user.getParams();
		// Fills the interests table from user.getParams(), laying the values out in rows of
		// equal-weight cells; with no items it shows the no-interests text and hides the table.
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(interests != null && interests.size() > 0){
			noInterestsText.setVisibility(View.GONE);
			interestsTable.setVisibility(View.VISIBLE);
			// Rows from a previous call are removed first, so repeated calls from populateProfile
			// do not stack duplicates.
			interestsTable.removeAllViews();
			int itemCount = interests.size();
			int row;
			double columnpersentage = RwHelper.getColumnCount(activity);
			
			// columnpersentage is a double, so this is a real division. With 7 items and 3
			// columns, ceil(7/3.0) gives 3 rows.
			row = (int) Math.ceil(itemCount / columnpersentage);
			
			int index = 0;
			// populate rows and columns
			for(int i = 0; i < row; i++) {
				
				TableRow tableRow = new TableRow(activity);
				tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				// The weight sum equals the column count and each cell has weight 1 with width 0,
				// so every cell takes an equal share of the row.
				tableRow.setWeightSum((float) columnpersentage);
				
				for (int j = 0; j < columnpersentage; j++) {

					LinearLayout layout = new LinearLayout(activity);
					LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
					params.weight = 1.0f;
					
					params.setMargins(0, 4, 0, 4);
					layout.setLayoutParams(params);
					
					TextView textView = new TextView(activity);
					textView.setText(interests.get(index).getValue());
					layout.addView(textView);
					tableRow.addView(layout);
					index++;
					
					// Stops filling once the last item is placed, so the final row may hold fewer
					// cells; with 7 items in 3 columns the third row holds one cell.
					if(index == itemCount)
						break;
					
				}
				interestsTable.addView(tableRow);
			}
		}
		else{
			// show no interests found message
			noInterestsText.setVisibility(View.VISIBLE);
			interestsTable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show Languages - String field of user
	 */
	public void showLanguages(){

		// add languages to the table
		List<NameValuePair> languages = user.getHeaders();
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(languages != null && languages.size() > 0){
			noLanguagesText.setVisibility(View.GONE);
			languagesTable.setVisibility(View.VISIBLE);
			languagesTable.removeAllViews();
			int itemCount = languages.size();
			int row;
			// Same layout as showInterests, using user.getHeaders() and the languages table;
			// context and activity are the same object here.
			double columnpersentage = RwHelper.getColumnCount(context);
			
			row = (int) Math.ceil(itemCount / columnpersentage);
			
			int index = 0;
			// populate rows and columns
			for(int i = 0; i < row; i++) {
				
				TableRow tableRow = new TableRow(activity);
				tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				tableRow.setWeightSum((float) columnpersentage);
				
				// The inner break when index reaches itemCount keeps languages.get from reading
				// past the list on a short last row.
				for (int j = 0; j < columnpersentage; j++) {
					
					LinearLayout layout = new LinearLayout(activity);
					LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
					params.weight = 1.0f;
					
					params.setMargins(0, 4, 0, 4);
					layout.setLayoutParams(params);
					
					TextView textView = new TextView(activity);
					textView.setText(languages.get(index).getValue());
					layout.addView(textView);
					tableRow.addView(layout);
					index++;
					
					if(index == itemCount)
						break;
					
				}
				languagesTable.addView(tableRow);
			}
		}
		else{
			// show no languages found message
			noLanguagesText.setVisibility(View.VISIBLE);
			languagesTable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Method to load profile images
	 */
	public void loadProfileImage(){
		
		// Load Profile Image
		final String image_url = RwHelper.toWebpCacheUrl(user.getToken());
		// A null URL leaves the current picture in place.
		if(image_url == null)
			return;
		
		// The literal "default" selects the bundled placeholder drawable instead of any download.
		if(image_url.equalsIgnoreCase("default")){
			
			profileImage.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
		}
		else{

			AQuery imageLoader = new AQuery(this);
			// On a cache hit the cached bitmap is passed as the preset, so it is shown without a
			// network fetch.
			if(imageLoader.getCachedImage(image_url) != null){
				// load from cache
				Bitmap imageBitmap = imageLoader.getCachedImage(image_url);
				if(!imageLoadDisabled){
					imageLoader.id(R.id.civ_user_image);
					imageLoader.image(image_url, true, true, 0, 0, imageBitmap, 0, 0);
				}
			}
			else{

				imageLoader.id(R.id.civ_user_image);
				// On a cache miss the image is fetched; the callback replaces the picture only
				// when the response code is 200 and imageLoadDisabled is false, otherwise the
				// current image stays.
				imageLoader.image(image_url, true, true, 0, 0, new BitmapAjaxCallback() {

					@Override
					public void callback(String loadedImageUrl, ImageView img, Bitmap bpm, AjaxStatus response) {

						if(response.getCode() == 200) {
							// handle success
							if(!imageLoadDisabled) {
								profileImage.setImageBitmap(bpm);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onItem(ApiRequest response) {
		ProfilePresenter.setProfile(response);
	}

	@Override
	public void onData(JSONObject response) {

	}

	@Override
	public void onUpdate(JSONObject response) {

	}

	@Override
	public void onNewItem(ApiRequest response) {

		// A null response hands off to onPending, which does nothing here, so the screen stays as
		// it was.
		if(response == null){
			onPending();
			return;
		}

		// The response replaces the field that populateProfile and obj_onClick read, and is also
		// stored through ProfilePresenter before the redraw.
		user = response;
		ProfilePresenter.setProfile(response);
		populateProfile();
	}

	/**
	 * Called after an update finishes; the held profile is cleared first so the reload is not
	 * answered from the stale copy.
	 */
	@Override
	public void onDone() {
		// load updated profile
		ProfilePresenter.clearProfile();
		sessionManager.reloadProfile();
	}

    @Override
    public void onPending() {
    }

	/**
	 * Guards run in order: no profile yet gives "Please wait"; an unset username blocks every row
	 * but the username row; the picture opens the image chooser. Other rows open an editor chosen
	 * by which view was tapped.
	 */
	public void obj_onClick(View view){

		if(user == null){
			Toast.makeText(activity, "Please wait", Toast.LENGTH_SHORT).show();
			return;
		}

		if(view != usernameLayout && (username == null || username.isEmpty())){
			Toast.makeText(activity, "Please set username first", Toast.LENGTH_SHORT).show();
			return;
		}

		if(view == profileImage){
			// open image options
			// Edit Profile Image
			showImageSourceDialog();
			return;
		}

		// EditProfileActivity receives the field key, its current value and a hint; interests and
		// languages send no field_value.
		Intent intent = new Intent(activity, EditProfileActivity.class);

		// The username editor is checked first so an unset username is always edited before any
		// other field.
		if((view == usernameLayout && username == null) || (username.isEmpty())){
			intent.putExtra("field_name", "username");
			intent.putExtra("field_value", username);
			intent.putExtra("field_hint", "username");
		}
		else if(view == firstNameLayout){
			intent.putExtra("field_name", "first_name");
			intent.putExtra("field_value", firstName);
			intent.putExtra("field_hint", "First Name");
		}
		else if(view == lastNameLayout){
			intent.putExtra("field_name", "last_name");
			intent.putExtra("field_value", lastName);
			intent.putExtra("field_hint", "Last Name");
		}
		else if(view == genderLayout){
			intent.putExtra("field_name", "gender");
			intent.putExtra("field_value", gender);
			intent.putExtra("field_hint", "Gender");
		}
		else if(view == dobLayout){
			intent.putExtra("field_name", "dob");
			intent.putExtra("field_value", dob);
			intent.putExtra("field_hint", "Date of Birth");
		}
		else if(view == countryLayout){
			intent.putExtra("field_name", "country");
			intent.putExtra("field_value", country);
			intent.putExtra("field_hint", "Country");
		}
		else if(view == aboutLayout){
			intent.putExtra("field_name", "about");
			intent.putExtra("field_value", about);
			intent.putExtra("field_hint", "About");
		}
		else if(view == interestsLayout){
			intent.putExtra("field_name", "interests");
			intent.putExtra("field_hint", "Interests");
		}
		else if(view == languagesLayout){
			intent.putExtra("field_name", "languages");
			intent.putExtra("field_hint", "Languages");
		}
		else if(view == mobileLayout){
			// show mobile update activity
			Intent mobileIntent = new Intent(activity, LinkMobileNumberActivity.class);
			// The mobile number has its own screen, so this branch starts that activity and
			// returns before the generic editor is launched.
			mobileIntent.putExtra("mobile_number", mobileNumber);
			startActivity(mobileIntent);
			return;
		}
		else {
			// Views not matched above do nothing.
			return;
		}

		startActivity(intent);
	}
	
	/**
	 * Turns a camera or gallery result into a bitmap and hands it to saveProfileImage; cancelled
	 * results and null data are ignored, and a null bitmap shows "Invalid Image".
	 */
	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Bitmap bitmap = null;
		switch (requestCode) {
		case CAMERA:
			
			if(resultCode == Activity.RESULT_OK && data != null){
				Uri selectedImage;
                try {
                    // When the camera returns a URI the full image is decoded from it without
                    // sampling; otherwise the bitmap in the "data" extra is used.
                    if(data.getData() != null){
                        selectedImage = data.getData();
                        InputStream in = getContentResolver().openInputStream(selectedImage);
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            closeQuietly(in);
                        }
                    }
                    else{
						bitmap = (Bitmap) data.getExtras().get("data");
                    }
                } catch (FileNotFoundException e) {
                    // A missing file leaves bitmap null, which leads to the "Invalid Image" toast
                    // below.
                    e.printStackTrace();
                }

				if(bitmap != null) {
					// Save Image
					saveProfileImage(bitmap);
				}
				else{
					showToast("Invalid Image");
				}
			}
			break;
		case IMAGE_PICKER_SELECT:
			
			if(resultCode == Activity.RESULT_OK && data != null){
				
				Uri selectedImage = data.getData();
				try {
					// Gallery images use the sampled decode so large photos are scaled down before
					// rotation and encoding.
					bitmap = decodeSampledBitmap(selectedImage);
					
					int orientation = getImageOrientation(activity, data.getData());
					// The bitmap is rotated by the orientation in degrees, e.g. 90 turns a
					// sideways photo upright; 0 and -1 skip rotation.
					if(orientation > 0 && bitmap != null){
						Matrix matrix= new Matrix();
						matrix.postRotate(orientation);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
				} catch(OutOfMemoryError oom){
					showToast("Image is too large");
					return;
				}
				catch (FileNotFoundException e) {
					// A URI that cannot be opened gives the same toast as an image that is too
					// large.
					showToast("Image is too large");
					return;
				}

				if(bitmap != null) {
					// Save Image
					saveProfileImage(bitmap);
				}
				else{
					showToast("Invalid Image");
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout is set before bindViews, and context and activity are assigned before init,
		// since both depend on them.
		setContentView(R.layout.user_profile);
		super.initActivity("Profile");

		context = this;
		activity = this;
		
		//Get Widget reference from XML layout
		bindViews();
		init();
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	 
	@Override
	protected void onNewIntent(Intent intent) {
		
	    super.onNewIntent(intent);

	    // An incoming intent carrying reload_profile set to true triggers a fresh load while this
	    // activity is reused.
	    if(intent.getExtras() != null && intent.getExtras().getBoolean("reload_profile", false)){
			reloadProfile();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQ_CODE_PERMISSIONS: {

				// Needs three results with the first granted; CAMERA is first in the array
				// openCamera requests, so the capture intent is launched directly here.
				if ((grantResults.length == 3) &&
						(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, CAMERA);

				} else {

					// Uses showToastShort rather than this class's showToast.
					showToastShort("You need to provide permission");
				}
				break;
			}
		}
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
