/*
 * Builds a horizontally swiping image slider from a CatalogData and a type string, with one
 * indicator dot per page. buildView stores data and type in fields, sets dotCount from the list
 * that matches the type, inflates the layout, sizes the pager from the screen width, creates the
 * dots and listeners, and only then attaches SliderAdapter, which reads those same fields for
 * every page. Each page loads its image from getItemUrl. A tap on a "banner" page starts the
 * screen named by its promotion type, and a tap on any other type opens the publisher screen.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.DealActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.PublisherActivity;
import com.ralvotor.app.activity.TitleListActivity;
import com.ralvotor.app.activity.TypeActivity;
import com.ralvotor.app.activity.WalletActivity;
import com.ralvotor.app.activity.WalletRechargeActivity;
import com.ralvotor.app.activity.WebActivity;
import com.ralvotor.app.core.AccountInfo2;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.PublicationDetail;

import app.account.RwHelper;

import java.util.ArrayList;

/**
 * Builds a featured image slider with page indicator dots.
 */

public class FeaturedSliderView {

	private ViewPager pager;
	private LinearLayout dotsLayout;
	private ArrayList<ImageView> dots;
	private LayoutInflater inflater;
	private final Context context;
	/**
	 * Both the adapter's page count and the number of dots, so pages and dots stay one to one.
	 */
	private int dotCount;
	/**
	 * Set by buildView and read later by the adapter and click handlers, so a later buildView call
	 * changes what existing pages show on their next bind or tap.
	 */
	private CatalogData data;
	private String type;

	public FeaturedSliderView(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class SliderAdapter extends PagerAdapter {
		/**
		 * The argument is ignored; the adapter works from the enclosing view's context, data and
		 * type.
		 */
		public SliderAdapter(Context contextt) {

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, since that view is also the key
			// the pager passes back here.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return dotCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Fetches the inflater again from the outer context and overwrites the shared field
			// with it.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView image;
			ProgressBar bar;
			// Inflated with no parent and attached by hand to the container just before returning.
			final View itemView = inflater.inflate(
					R.layout.featured_image_slider_childview, null);
			image = (ImageView) itemView.findViewById(R.id.ivSliderChild);
			bar = (ProgressBar) itemView
					.findViewById(R.id.pb_productthumb);
			final String url;
			url = getItemUrl(position);
			// The URL goes through the WebP cache conversion before loading, and the progress bar
			// is handed to the loader along with the image view.
			RwHelper.loadImage(context, RwHelper.toWebpCacheUrl(url), image, bar);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time, so the tap reads the same list entry
					// whose image this page shows.
					if (type.equalsIgnoreCase("banner")) {

						{
							AccountInfo2 promotionalDetails = (AccountInfo2) data.getGenres()
									.get(position);
							// The promotion's kind, item id and target are read from these three
							// getters. The target read here is also what the title, publisher and
							// type branches pass on.
							String promotionalType = promotionalDetails.getPhone();
							String promotionalItemId = promotionalDetails.getCountry();
							String promotionalUrl = promotionalDetails.getAddress();
							String gaCategory = "";
							// A null promotion type makes the tap do nothing, and an unmatched
							// type also falls through with no action.
							if (promotionalType != null) {

								// The analytics event is sent only when an item id exists, for
								// example with category "Banner Click : promotional :
								// tag-promotion".
								if (promotionalItemId != null) {
									gaCategory = "Banner Click : promotional : "
											+ promotionalType;
									RwHelper.logGaEvent(context, gaCategory,
											"clicked", promotionalItemId, 0);
								}

								if (promotionalType
										.equalsIgnoreCase("tag-promotion")) {
									Intent intent = new Intent(context,
											TitleListActivity.class);
									intent.putExtra("tag_type",
											promotionalDetails.getCity());
									intent.putExtra("tag_key",
											promotionalDetails.getAddress());
									intent.putExtra("type",
											promotionalDetails.getState());
									intent.putExtra("tag_display_name",
											promotionalDetails.getZip());
									context.startActivity(intent);

								}

								else if (promotionalType
										.equalsIgnoreCase("web-promotion")) {

									// A null or empty URL makes the tap do nothing.
									if (promotionalUrl == null
											|| promotionalUrl.isEmpty()
											|| promotionalUrl
													.equalsIgnoreCase("")) {
									} else {
										Intent intent = new Intent(context,
												WebActivity.class);
										intent.putExtra("url", promotionalUrl);
										// The only difference from the "web-inapp-promotion"
										// branch is this flag, false here and true there.
										intent.putExtra("open_web_view", false);
										context.startActivity(intent);
									}

								} else if (promotionalType
										.equalsIgnoreCase("web-inapp-promotion")) {

									if (promotionalUrl == null
											|| promotionalUrl.isEmpty()
											|| promotionalUrl
													.equalsIgnoreCase("")) {
									} else {
										Intent intent = new Intent(context,
												WebActivity.class);
										intent.putExtra("url", promotionalUrl);
										intent.putExtra("open_web_view", true);
										context.startActivity(intent);
									}

								}

								else if (promotionalType
										.equalsIgnoreCase("title-promotion")) {
									Intent intent = new Intent(context,
											PublicationActivity.class);
									intent.putExtra("publication_id",
											promotionalDetails.getAddress());
									context.startActivity(intent);
								} else if (promotionalType
										.equalsIgnoreCase("deals-promotion")) {

									Intent intent = new Intent(context,
											DealActivity.class);
									context.startActivity(intent);
								} else if (promotionalType
										.equalsIgnoreCase("publisher-promotion")) {
									Intent intent = new Intent(context,
											PublisherActivity.class);
									intent.putExtra("publisher_id",
											promotionalDetails.getAddress());
									intent.putExtra("publisher_name", "");
									context.startActivity(intent);
								} else if (promotionalType.equalsIgnoreCase("wallet-promotion")) {
									// A user with no stored login data only gets a toast, and no
									// screen is opened.
									if (LoginPrefs.getUserData(context) == null) {
										Toast.makeText(context, "Please login to recharge your wallet", Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent(context, WalletActivity.class);
										context.startActivity(intent);
									}
								} else if (promotionalType.equalsIgnoreCase("signup-promotion")) {
									// Only a user who is not logged in is sent to the login
									// screen.
									if (LoginPrefs.getUserData(context) != null) {
										/**
										 * User is already logged-in and he wished to click promotional banner on home page. do nothing.
										 */
									} else { // User not logged-in
										Intent intent = new Intent(context, LoginActivity.class);
										context.startActivity(intent);
									}
								} else if (promotionalType.equalsIgnoreCase("type-promotion")) {
									Intent intent = new Intent(context,
											TypeActivity.class);
									intent.putExtra("type",
											promotionalDetails.getAddress());
									context.startActivity(intent);
								} else if (promotionalType
										.equalsIgnoreCase("wallet-recharge")) {
									Intent intent = new Intent(
											context,
											WalletRechargeActivity.class);
									context.startActivity(intent);
								}
							}
						}
					} else {
						// Any type other than "banner" reads the publications list at the same
						// position.
						PublicationDetail descObj = (PublicationDetail) data.getPublications().get(
								position);
						Intent intent = new Intent(context,
								PublisherActivity.class);
						intent.putExtra("publisher_id", descObj.getAuthorName());
						intent.putExtra("publisher_name", descObj.getTitleId());
						context.startActivity(intent);
					}
				}
			});
			container.addView(itemView);
			// The page view itself is returned as the key, which isViewFromObject matches by
			// identity.
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Uses the same type split and position as the click handler, so the image and the tap
		 * target come from the same entry.
		 */
		public String getItemUrl(int position) {
			if (type.equalsIgnoreCase("banner")) {
				AccountInfo2 image = (AccountInfo2) data.getGenres().get(position);
				return image.getName();
			} else {
				PublicationDetail descObj = (PublicationDetail) data.getPublications()
						.get(position);
				return descObj.getDescription();
			}
		}

	}

	/**
	 * Needs dotCount and dotsLayout set first, and at least one item, because the first dot is
	 * marked selected right away.
	 */
	private void createDots() {
		dots = new ArrayList<ImageView>();
		for (int i = 0; i < dotCount; i++) {
			ImageView view = new ImageView(context);
			view.setImageDrawable(context.getResources().getDrawable(
					R.drawable.dot_unselected_white));
			// Each dot is 20 by 20 pixels with a 5 pixel right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(0, 0, 5, 0);
			dotsLayout.addView(view, params);
			dots.add(view);
		}
		dots.get(0).setImageDrawable(context.getResources().getDrawable(R.drawable.dot_selected));
	}

	private void setupListeners() {

		createDots();
		// Stops parent views from intercepting the touch so horizontal swipes reach the pager.
		// Returning false lets the pager still handle the event.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Only page selection is used, to move the highlighted dot.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				selectDot(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}
		});
	}

	private void sizeSlider() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// ********************* Using screen dimensions ***********************
		WindowManager wm = (WindowManager) (context
				.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The pager spans the full screen width with height width / 1.3; for example, a 1080 pixel
		// wide screen gives 1080 / 1.3 = 830.77, truncated to 830.
		layoutParams.width = size.x;
		layoutParams
				.height = (int) (float) (size.x / 1.3);
		pager.setLayoutParams(layoutParams);
	}

	/**
	 * The order matters: data, type and dotCount must be set and pager and dotsLayout found before
	 * sizing, dot creation and adapter attachment, because each of these reads them.
	 */
	public RelativeLayout buildView(CatalogData dataa, String typee) {
		data = dataa;
		type = typee;

		// Only "banner" and "publisher" set dotCount. Any other type keeps the earlier value.
		if (type.equalsIgnoreCase("banner"))
			dotCount = dataa.getGenres().size();
		else if (type.equalsIgnoreCase("publisher"))
			dotCount = dataa.getPublications().size();
		RelativeLayout relLayout = (RelativeLayout) inflater.inflate(
				R.layout.featured_image_slider, null);

		pager = (ViewPager) relLayout.findViewById(R.id.vpFeaturedSlider);
		dotsLayout = (LinearLayout)relLayout.findViewById(R.id.lldotsLayout);
		sizeSlider();
		setupListeners();
		SliderAdapter adapter = new SliderAdapter(context);
		pager.setAdapter(adapter);
		return relLayout;

	}

	/**
	 * Redraws every dot on each page change, selected at position and unselected elsewhere. The
	 * dots list is the one built by createDots.
	 */
	public void selectDot(int position) {
		Resources resources = context.getResources();
		Drawable drawable;
		for (int i = 0; i < dotCount; i++) {
			boolean isSelcted = i == position;
			drawable = isSelcted ? resources.getDrawable(R.drawable.dot_selected)
					: resources.getDrawable(R.drawable.dot_unselected_white);
			dots.get(i).setImageDrawable(drawable);
		}
	}

}
