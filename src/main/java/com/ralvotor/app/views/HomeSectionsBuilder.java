/*
 * Builds the home and listing screen sections as inflated Android views from catalog data. Most
 * build methods return null (the clips builder returns an empty layout instead) when their list is
 * absent or too short. Otherwise they inflate a section layout and store its item container in a
 * field, then call an add method that appends one card per entry to that container. The add
 * methods read those container fields and the titles and clips lists, so each build call must run
 * before its add method, and every new build call replaces the fields set by the previous one.
 * Click handlers start other activities with intent extras, add offers to the cart through
 * CartController, and log events through RwHelper and AnalyticsTracker. Several handlers cast the
 * context to Activity or MyActivity, so the builder expects to be created with such an activity.
 */
package com.ralvotor.app.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.viewerlib.utility.Volume;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.AllClipsActivity;
import com.ralvotor.app.activity.AllIssuesActivity;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.activity.DealActivity;
import com.ralvotor.app.activity.FeedbackActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.MapActivity;
import com.ralvotor.app.activity.MyActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.PublisherActivity;
import com.ralvotor.app.activity.TitleListActivity;
import com.ralvotor.app.activity.TypeActivity;
import com.ralvotor.app.activity.VolumeActivity;
import com.ralvotor.app.activity.WalletActivity;
import com.ralvotor.app.activity.WebActivity;
import com.ralvotor.app.core.AccountInfo2;
import com.ralvotor.app.core.AccountInfo3;
import com.ralvotor.app.core.ArchiveEntry;
import com.ralvotor.app.core.ArticleContent;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.GeoLocation;
import com.ralvotor.app.core.KeyValuePair;
import com.ralvotor.app.core.Language;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.PublicationDetail;
import com.ralvotor.app.utility.NetCoreEvents;

import app.account.AnalyticsTracker;
import app.account.CartController;
import app.account.RwHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the inflater, context and content type that every section shares, plus working fields that
 * each build method overwrites. One instance can produce several sections in turn, as long as each
 * add call follows its own build call.
 */
public class HomeSectionsBuilder {
    /**
     * Obtained once from the context's layout inflater service and reused for every section and
     * item layout.
     */
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Slider root of the most recent character or city section. Both build methods assign it, so a
     * later call replaces the earlier reference.
     */
    private LinearLayout sliderLayout;
    /**
     * Offer id that addPublications skips. The value 0, which the one- and two-argument
     * constructors leave in place, means nothing is skipped.
     */
    private int selectedId = 0;
    private LinearLayout richBannerLayout;
    /**
     * Root of the clips section, assigned by buildClipsSection and returned by it.
     */
    private LinearLayout clipsLayout;
    /**
     * Row that addClips appends clip cards to; buildClipsSection sets it before calling addClips.
     */
    private LinearLayout clipsHolder;
    /**
     * Clip list read by addClips. Only buildClipsSection fills it, so addClips needs that call to
     * have run first.
     */
    private ArrayList<Clips> clips;
    /**
     * Container that every title-style card is appended to. It is set by setupGallery,
     * buildTitleSection, buildContinueReadingSection and the two recommended builders, and read by
     * every add method that shows titles, deals or continue-reading items.
     */
    private LinearLayout titlesHolder;
    private LinearLayout publisherLayout;
    /**
     * Row that addCities appends city thumbnails to; buildCitySection assigns it.
     */
    private LinearLayout cityHolder;
    /**
     * Offer list from the last buildDealSection, buildTitleSection or buildPreviousIssuesSection
     * call. The see-more handlers read this field at click time, so they see whichever list was
     * stored last.
     */
    private ArrayList<OfferDetails> titles;
    /**
     * Card of the item built in the current loop pass. Each pass reassigns it and attaches its
     * click listener straight away, so every listener lands on that pass's own card.
     */
    private CardView cardView;
    /**
     * Row that addCharacters appends to; buildCharacterSection assigns it.
     */
    private LinearLayout characterHolder;
    /**
     * Row that addPublishers appends to; buildPublisherSection assigns it.
     */
    private LinearLayout publisherHolder;
    /**
     * Gallery root shared by setupGallery, buildTitleSection and buildContinueReadingSection, and
     * returned by the section builders that use it.
     */
    private LinearLayout galleryLayout;
    /**
     * Content type passed on as the type extra by city and character taps, and given to
     * CategorySelector and LanguageMenu. It stays null with the single-argument constructor, a
     * case buildTagList handles.
     */
    private String type;


    /**
     * Leaves type null and selectedId at 0.
     */
    public HomeSectionsBuilder(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Used where one offer, identified by selectedId, must be left out of addPublications.
     */
    public HomeSectionsBuilder(Context context, String type, int selectedId) {
        this.context = context;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.selectedId = selectedId;
    }

    /**
     * Sets the content type but keeps selectedId at 0, so addPublications skips nothing.
     */
    public HomeSectionsBuilder(Context context, String type) {
        this.context = context;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends one round thumbnail per city to cityHolder, so buildCitySection must have set
     * cityHolder first. The image URL comes from each entry's getCity value through the webp cache
     * conversion; the label and the tag key both come from getName.
     */
    private void addCities(ArrayList<GeoLocation> cities) {

        for (int i = 0; i < cities.size(); i++) {
            final int index = i;
            View view = inflater.inflate(R.layout.city_holder, null);
            CircleImageView thumb_image = (CircleImageView) view.findViewById(R.id.iv_productImage);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_productthumb);
            TextView tvDisplayDate = (TextView) view.findViewById(R.id.tv_productdate);
            RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            String imageUrl = RwHelper.toWebpCacheUrl(cities.get(i).getCity());

            final String cityName = cities.get(i).getName();
            tvDisplayDate.setText(cityName);
            RwHelper.loadImage(context, imageUrl, thumb_image, null);
            thumb_image.setTag(index);
            // A tap opens TitleListActivity filtered by tag type city_title, with the city name as
            // key and the builder's type as content type.
            thumb_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TitleListActivity.class);
                    intent.putExtra("tag_type", "city_title");
                    intent.putExtra("tag_key", cityName);
                    intent.putExtra("type", type);
                    context.startActivity(intent);

                }
            });
            // Adds 10 pixels of left and right padding to each item, spacing the thumbnails apart
            // in the row.
            view.setPadding(10, 0, 10, 0);
            cityHolder.addView(view);


        }

    }

    /**
     * Fills titlesHolder with continue-reading cards. buildContinueReadingSection sets the holder
     * and passes in a list already stripped of newspapers.
     */
    private void addContinueReading(ArrayList<Volume> volumesList) {
        for (int i = 0; i < volumesList.size(); i++) {
            Volume volume = volumesList.get(i);
            View view = inflater.inflate(R.layout.continue_read_title_item, null);
            final ImageView image = (ImageView) view.findViewById(R.id.ivProduct);
            cardView = (CardView) view.findViewById(R.id.cv);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView volumeLabel = (TextView) view.findViewById(R.id.tvDownloaded);

            String imageUrl = RwHelper.toWebpCacheUrl(volume.getThumbnailUrl());
            title.setText(volume.getTitle());
            // Example: 40 total pages with 25 downloaded gives "25 of 40 pages available offline".
            // When the downloaded count equals or exceeds the total, including a volume whose
            // total is 0, the label reads "All pages available offline".
            int pages = volume.getTotalPages();
            int downloaded = volume.getDownloadedPages();
            if (pages > downloaded) {
                volumeLabel.setText(downloaded + " of " + pages + " pages available offline");
            } else {
                volumeLabel.setText("All pages available offline");
            }

            RwHelper.loadImage(context, imageUrl, image, null);

            // A tap opens the volume through AnalyticsTracker.openVolume with its id, format and
            // category. It then logs a read event keyed by the hosting class name plus
            // continue-reading, for example HomeActivity:continue-reading.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                    analyticsTracker.openVolume(volume.getVolumeId(), false, volume.getFormat(), null, volume.getCategory());
                    String eventKey = context.getClass().getSimpleName() + ":" + "continue-reading";
                    RwHelper.logGaEvent(context,eventKey,"read",volume.getTitleId(),0);
                }
            });
            titlesHolder.addView(view);
        }
    }

    /**
     * Writes a struck-through original price followed by the discounted price into mTvPrice and
     * returns true. It returns false and leaves the view untouched when the offer has no discount
     * or the discounted issue price is not lower; callers then fall back to a plain price.
     */
    private Boolean setPriceWithDiscount(TextView mTvPrice, OfferDetails offer) {

        double orignalPrice = offer.getGeneralValue("issue");
        if (!offer.hasDiscount()) return false;
        double discountedPrice = offer.getDiscountValue("issue");

        if (orignalPrice > discountedPrice) {
            // Example: original 200 and discounted 150 give "INR 200.00", whose length of 10 marks
            // the end of the strike. The next setText yields "INR 200.00  INR 150.00", with only
            // the first ten characters struck.
            mTvPrice.setText("INR " + String.format("%.2f", orignalPrice), TextView.BufferType.SPANNABLE);
            int length = mTvPrice.getText().length();
            // This setText overload reuses the SPANNABLE buffer type set just above, which is what
            // allows getText to be cast to Spannable on the next line.
            mTvPrice.setText(mTvPrice.getText() + "  INR " + String.format("%.2f", discountedPrice));
            Spannable spannableMessage = (Spannable) mTvPrice.getText();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the struck range out of
            // the span.
            spannableMessage.setSpan(new StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return true;

        }

        return false;

    }

    /**
     * Appends a title card for every offer in the titles field except the one whose offer id
     * equals excludedOfferId. buildTitleSection sets titles and titlesHolder first. Cards use the
     * 300 size image and show the offer's code as the title.
     */
    private void addTitlesExcluding(final int excludedOfferId) {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            final OfferDetails offer = titles.get(i);
            if (offer.getOfferId() == excludedOfferId) continue;
            View view = inflater.inflate(R.layout.title_item, null);
            final ImageView image = (ImageView) view.findViewById(R.id.ivProduct);
            cardView = (CardView) view.findViewById(R.id.cv);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            Toolbar card_toolbar = (Toolbar) view.findViewById(R.id.card_toolbar);
            String imageUrl = RwHelper.toWebpCacheUrl(offer.getImageForSize("300"));
            title.setText(offer.getCode());
            double price = offer.getGeneralValue("issue");
            // A positive issue price shows a price, discounted when setPriceWithDiscount applies;
            // zero or a negative value shows Free.
            if (price > 0) {

                if (!setPriceWithDiscount(tvPrice, offer)) {
                    tvPrice.setText("INR " + String.format("%.2f", price));
                }
            } else {
                tvPrice.setText("Free");
            }
            RwHelper.loadImage(context, imageUrl, image, null);

            // Layouts without a card toolbar skip the menu entirely and keep only the card tap.
            if (card_toolbar != null) {
                card_toolbar.inflateMenu(R.menu.card_toolbar_menu);
                Menu menu = card_toolbar.getMenu();
                final MenuItem addToCart = menu.findItem(R.id.card_addToCart);
                final MenuItem card_buy = menu.findItem(R.id.card_buy);
                final MenuItem card_read = menu.findItem(R.id.card_read);
                final MenuItem card_download = (MenuItem) menu.findItem(R.id.card_download);
                // Priced offers get the cart and buy actions and free offers get read and download
                // instead, so exactly two of the four items are visible.
                if (price > 0) {
                    addToCart.setVisible(true);
                    card_buy.setVisible(true);
                    card_read.setVisible(false);
                    card_download.setVisible(false);

                } else {
                    addToCart.setVisible(false);
                    card_buy.setVisible(false);
                    card_read.setVisible(true);
                    card_download.setVisible(true);

                }
                card_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each menu tap creates a fresh AnalyticsTracker. Read opens the volume
                        // directly, and download goes through openPurchaseFlow with the flag true
                        // and the price as text. Both cart items pass 1 as the third argument,
                        // with the last argument false for add-to-cart and true for buy.
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                        if (item.getItemId() == R.id.card_read) {
                            analyticsTracker.openVolume(offer.getOfferId() + "", false, offer.getShopName(), offer.getAvailableOn(), offer.getCategory());
                            RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));
                        } else if (item.getItemId() == R.id.card_download) {
                            RwHelper.logGaEvent(context, "download-free-issue-gallery", "clicked", "issue-gallery", 0);
                            analyticsTracker.openPurchaseFlow(offer.getOfferId() + "", offer.getCategory(), true, offer.getCode(), imageUrl, offer.getName(), offer.getTermsUrl(), offer.getShortDescription(), String.valueOf(price));
                        } else if (item.getItemId() == R.id.card_addToCart) {
                            // The cast to MyActivity needs the builder to have been created from
                            // such an activity; any other context throws ClassCastException here.
                            CartController cartController = new CartController((MyActivity) context);
                            cartController.addToCart(offer.getOfferId(), offer.getName(), 1, false);
                            NetCoreEvents.addToCart(context, offer);

                        } else if (item.getItemId() == R.id.card_buy) {
                            CartController cartController = new CartController((MyActivity) context);
                            cartController.addToCart(offer.getOfferId(), offer.getName(), 1, true);
                            NetCoreEvents.addToCart(context, offer);

                        }

                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });

            }
            // A card tap opens VolumeActivity with the offer as the publication extra and its
            // offer id as a string volume_id.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, VolumeActivity.class);
                    intent.putExtra("publication", offer);
                    intent.putExtra("volume_id", "" + offer.getOfferId());
                    context.startActivity(intent);


                }
            });
            titlesHolder.addView(view);
        }
    }

    /**
     * Adds one logo per publisher to publisherHolder, which buildPublisherSection sets. Each entry
     * supplies the logo URL from getDescription and the label from getTitleId. On tap it passes
     * publisher_id from getAuthorName and publisher_name from getTitleId to PublisherActivity.
     */
    private void addPublishers(ArrayList<PublicationDetail> publishers) {
        for (int i = 0; i < publishers.size(); i++) {
            final int index = i;

            View view = inflater.inflate(R.layout.publisher_logo_holder, null);
            final ImageView thumb_image = (ImageView) view.findViewById(R.id.iv_productImage);
            TextView tvDisplayDate = (TextView) view.findViewById(R.id.tv_productdate);
            RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            final PublicationDetail publication = publishers.get(i);
            String imageUrl = RwHelper.toWebpCacheUrl(publication.getDescription());

            tvDisplayDate.setText(publication.getTitleId());


            RwHelper.loadImage(context, imageUrl, thumb_image, null);
            thumb_image.setTag(index);
            thumb_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(thumb_image.getTag().toString());
                    Intent intent = new Intent(context, PublisherActivity.class);
                    intent.putExtra("publisher_id", publication.getAuthorName());
                    intent.putExtra("publisher_name", publication.getTitleId());
                    context.startActivity(intent);

                }
            });
            view.setPadding(10, 0, 10, 0);
            publisherHolder.addView(view);

        }


    }

    /**
     * Returns a new list holding, in their original order, only the volumes whose category is not
     * newspaper in any letter case; the input list is not modified. Example: book, Newspaper,
     * magazine yields book, magazine.
     */
    private ArrayList<Volume> withoutNewspapers(ArrayList<Volume> volumesList) {
        ArrayList<Volume> abc = new ArrayList<>();
        for (int i = 0; i < volumesList.size(); i++) {
            Volume volume = volumesList.get(i);
            if (!volume.getCategory().equalsIgnoreCase("newspaper")) {
                abc.add(volume);
            }
        }
        return abc;
    }

    /**
     * Prepares the gallery shared by the deal and previous-issues sections. It sets galleryLayout
     * and titlesHolder, which addDeals and addPublications then fill. The description shows only
     * when it is non-empty and not the literal text null, and see-more is wired only when the
     * catalog reports it is loaded.
     */
    private void setupGallery(final CatalogData catalog) {
        galleryLayout = (LinearLayout) inflater.inflate(R.layout.gallery, null);
        TextView tvHeader = (TextView) galleryLayout.findViewById(R.id.tvHeader);
        TextView tvHeaderDesc = (TextView) galleryLayout.findViewById(R.id.tvHeaderDesc);
        TextView tvSeeMore = (TextView) galleryLayout.findViewById(R.id.tv_see_more);
        titlesHolder = (LinearLayout) galleryLayout.findViewById(R.id.llTitles);
        tvHeader.setText(catalog.getStatus());
        String headerDesc = catalog.getMessage();
        if (headerDesc != null && !headerDesc.isEmpty() && !headerDesc.equalsIgnoreCase("null")) {
            tvHeaderDesc.setVisibility(View.VISIBLE);
            tvHeaderDesc.setText(headerDesc);
        }
        if (!catalog.isLoaded()) {
            tvSeeMore.setVisibility(View.GONE);
        } else {
            tvSeeMore.setVisibility(View.VISIBLE);

            tvSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // for previous issue
                    if (catalog.getStatus().equals("Previous Issues")) {
                        // Reads the first entry of the titles field when tapped, taking title_id
                        // from its name and title_name from its terms URL.
                        Intent intent = new Intent(context, AllIssuesActivity.class);
                        intent.putExtra("title_id", titles.get(0).getName());
                        intent.putExtra("title_name", titles.get(0).getTermsUrl());
                        context.startActivity(intent);
                    } else {
                        try {
                            // Other sections route by user type. Deals opens DealActivity, and
                            // publisher needs a publisher_id key in the user JSON. Tag forwards
                            // tag_type, tag_key, content_type and order_by from that JSON, plus
                            // the section header as display name. Any other type does nothing.
                            String type = catalog.getUserType();
                            JSONObject userJson = catalog.getUserJson();
                            if (type.equalsIgnoreCase("deals")) {
                                Intent intent = new Intent(context, DealActivity.class);

                                context.startActivity(intent);

                            } else if (type.equalsIgnoreCase("publisher") && userJson.has("publisher_id")) {
                                Intent intent = new Intent(context, PublisherActivity.class);
                                intent.putExtra("publisher_id", userJson.getString("publisher_id"));
                                intent.putExtra("publisher_name", "");
                                context.startActivity(intent);


                            } else if (type.equalsIgnoreCase("tag")) {
                                Intent intent = new Intent(context, TitleListActivity.class);
                                intent.putExtra("tag_type", userJson.getString("tag_type"));
                                intent.putExtra("tag_key", userJson.getString("tag_key"));
                                intent.putExtra("type", userJson.getString("content_type"));
                                intent.putExtra("tag_display_name", catalog.getStatus());
                                intent.putExtra("order_by", userJson.getString("order_by"));
                                context.startActivity(intent);

                            }
                        } catch (JSONException e) {
                            // A missing JSON key, or any other exception, is printed and
                            // swallowed, so the tap simply does not navigate.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }


    }

    /**
     * Stores KEY_WAS_RATED as true in the private erd_rating preferences; commit writes
     * synchronously before returning. Both rate-section reactions call this, so either answer
     * counts as rated.
     */
    private void markAppRated() {
        context.getSharedPreferences("erd_rating", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_WAS_RATED", true)
                .commit();

    }

    /**
     * Public, but depends on characterHolder being set by buildCharacterSection. Each pair
     * supplies the image URL from getValue, the tag key from getLabel, and the shown label and
     * display name from getKey. Taps open TitleListActivity with tag type character and the
     * builder's type.
     */
    public void addCharacters(ArrayList<KeyValuePair> characters) {


        for (int i = 0; i < characters.size(); i++) {

            final int index = i;

            View view = inflater.inflate(R.layout.character_holder, null);
            CircleImageView thumb_image = (CircleImageView) view.findViewById(R.id.iv_productImage);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_productthumb);
            TextView tvDisplayDate = (TextView) view.findViewById(R.id.tv_productdate);
            RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            String imageUrl = RwHelper.toWebpCacheUrl(characters.get(i).getValue());
            final String tagKey = characters.get(i).getLabel();
            final String displayName = characters.get(i).getKey();
            tvDisplayDate.setText(characters.get(i).getKey());

            RwHelper.loadImage(context, imageUrl, thumb_image, null);
            thumb_image.setTag(index);
            thumb_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TitleListActivity.class);
                    intent.putExtra("tag_type", "character");
                    intent.putExtra("tag_key", tagKey);
                    intent.putExtra("type", type);
                    intent.putExtra("tag_display_name", displayName);
                    context.startActivity(intent);

                }
            });
            view.setPadding(10, 0, 10, 0);
            characterHolder.addView(view);

        }


    }

    /**
     * Public, but reads clips and clipsHolder, both set by buildClipsSection, which calls it. Each
     * card shows the clip title and its creation time made relative by RwHelper; a tap opens
     * ClipGalleryActivity with the clip id.
     */
    public void addClips() {
        int count = clips.size();
        // at most ten clips are shown
        for (int i = 0; i < count && i <= 9; i++) {
            final Clips clip = clips.get(i);
            View view = inflater.inflate(R.layout.clip_item, null);
            final ImageView image = (ImageView) view.findViewById(R.id.ivProduct);
            CardView card = (CardView) view.findViewById(R.id.cv);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            String imageUrl = RwHelper.toWebpCacheUrl(clip.getImageUrl());
            title.setText(clip.getTitle());
            tvPrice.setText(RwHelper.getRelativeTimeFromUtc(clip.getCreatedAt()));
            RwHelper.loadImage(context, imageUrl, image, null);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClipGalleryActivity.class);
                    intent.putExtra("clip_id", clip.getClipId());
                    context.startActivity(intent);
                }
            });
            clipsHolder.addView(view);
        }
    }

    /**
     * Appends one deal card per offer in titles to titlesHolder, both of which buildDealSection
     * sets through setupGallery. The menu choice depends on a price parsed from getBannerUrl,
     * while the struck and discounted prices come from getExpiryDays and getValidity, so the two
     * sources can disagree.
     */
    public void addDeals(final CatalogData catalog) {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            final OfferDetails offer = titles.get(i);
            View view = inflater.inflate(R.layout.deal_title_item, null);
            final ImageView image = (ImageView) view.findViewById(R.id.ivProduct);
            cardView = (CardView) view.findViewById(R.id.cv);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            TextView tvDealMessage = (TextView) view.findViewById(R.id.tvDealMsg);
            Toolbar card_toolbar = (Toolbar) view.findViewById(R.id.card_toolbar);
            String imageUrl = RwHelper.toWebpCacheUrl(offer.getImageForSize("300"));
            title.setText(offer.getTermsUrl());
            RwHelper.loadImage(context, imageUrl, image, null);
            // A missing or non-numeric value leaves offerPrice at 0, which shows the read action
            // instead of cart and buy.
            double offerPrice = 0;
            if (offer.getBannerUrl() != null) {
                try {
                    offerPrice = Double.parseDouble(offer.getBannerUrl());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            final String couponCode = offer.getDiscountText();
            int offerDiscount = offer.getValidity();
            // Discount pricing and the deal message appear only when there is a coupon code and a
            // positive percentage. Example: issue price 500 at 20 percent gives 500 - 500*20/100 =
            // 400, shown as "INR 500.00" struck, followed by "INR 400.00".
            if (couponCode != null && offerDiscount > 0) {
                //set Discounted Price
                double issuePrice = offer.getExpiryDays();
                double discountedPrice = issuePrice - (issuePrice * offerDiscount) / 100;
                if (issuePrice > discountedPrice) {
                    tvPrice.setText("INR " + String.format("%.2f", issuePrice), TextView.BufferType.SPANNABLE);
                    // The length of the original price text marks where the strike ends.
                    int length = tvPrice.getText().length();
                    // The system line separator puts the discounted price on its own line beneath
                    // the struck one.
                    String separator = System.getProperty("line.separator");
                    tvPrice.setText(tvPrice.getText() + separator + "INR " + String.format("%.2f", discountedPrice));
                    Spannable spannableMessage = (Spannable) tvPrice.getText();
                    spannableMessage.setSpan(new StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //set Deal Message
                tvDealMessage.setVisibility(View.VISIBLE);
                // Magazines get the one-year-subscription wording; every other category gets the
                // shorter form, such as "Apply X code to get 20% off".
                String dealMessage = "Apply " + couponCode + " code to get " + offerDiscount + "% off on 1 year subscription";
                if (!offer.getCategory().equalsIgnoreCase("magazine")) {
                    dealMessage = "Apply " + couponCode + " code to get " + offerDiscount + "% off";
                }
                tvDealMessage.setText(dealMessage);
            }
            // Analytics key made of the hosting class name, the section header and admin-section,
            // for example HomeActivity:Top Deals:admin-section.
            final String eventKey = context.getClass().getSimpleName() + ":" + catalog.getStatus()+":admin-section";

            if (card_toolbar != null) {
                // Uses the deal menu, which has a copy-coupon item where the title menu has
                // download. That item's visibility is not changed here.
                card_toolbar.inflateMenu(R.menu.card_deal_toolbar_menu);
                Menu menu = card_toolbar.getMenu();
                final MenuItem addToCart = menu.findItem(R.id.card_addToCart);
                final MenuItem card_buy = menu.findItem(R.id.card_buy);
                final MenuItem card_read = menu.findItem(R.id.card_read);
                final MenuItem card_copy_coupon_code = (MenuItem) menu.findItem(R.id.card_copy_coupon_code);
                if (offerPrice > 0) {
                    addToCart.setVisible(true);
                    card_buy.setVisible(true);
                    card_read.setVisible(false);
                } else {
                    addToCart.setVisible(false);
                    card_buy.setVisible(false);
                    card_read.setVisible(true);
                }

                card_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The third addToCart argument is 4 for magazines and 1 for everything
                        // else, whereas the other title sections always pass 1.
                        int pType = 1;
                        boolean isMagazine = offer.getCategory().equalsIgnoreCase("magazine");
                        if (isMagazine) pType = 4;
                        if (item.getItemId() == R.id.card_read) {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                            analyticsTracker.openVolume(offer.getOfferId() + "", false, offer.getShopName(), offer.getAvailableOn(), offer.getCategory());
                            RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));
                            RwHelper.logGaEvent(context,eventKey,"read",offer.getName(),0);
                        } else if (item.getItemId() == R.id.card_addToCart) {
                            CartController cartController = new CartController((MyActivity) context);

                            cartController.addToCart(offer.getOfferId(), offer.getName(), pType, false);
                            NetCoreEvents.addToCart(context, offer);
                            RwHelper.logGaEvent(context,eventKey,"addToCart",offer.getName(),0);

                        } else if (item.getItemId() == R.id.card_buy) {
                            CartController cartController = new CartController((MyActivity) context);
                            cartController.addToCart(offer.getOfferId(), offer.getName(), pType, true);
                            NetCoreEvents.addToCart(context, offer);
                            RwHelper.logGaEvent(context,eventKey,"addToCart",offer.getName(),0);

                        } else if (item.getItemId() == R.id.card_copy_coupon_code) {
                            // Below Honeycomb the older text clipboard service is used; from
                            // Honeycomb on, the coupon goes in as a plain-text ClipData labelled
                            // Copied Text.
                            int sdk = android.os.Build.VERSION.SDK_INT;
                            if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(couponCode);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData
                                        .newPlainText("Copied Text", couponCode);
                                clipboard.setPrimaryClip(clip);

                            }
                            // Logs the copy under a key built from the offer name and terms URL,
                            // then confirms it with a short toast.
                            String couponCodeEventKey = "deal-coupon :  " + offer.getName() + " : " + offer.getTermsUrl()  ;
                            RwHelper.logGaEvent(context, couponCodeEventKey, "copy", "DealsActivity", 0);
                            Toast.makeText(context, "Coupon copied to clipboard", Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    }
                });

            }

            // Final alias of the card image, used as the shared element for the transition.
            final ImageView logoView = image;
            cardView.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    // On Lollipop and later the image animates into PublicationActivity as a
                    // shared element named title_image plus the offer name; older versions start
                    // the same intent without animation. Both pass the offer and its name as
                    // publication_id, and the cast requires the context to be an Activity.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context, logoView, "title_image" + offer.getName());
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", offer);
                        intent.putExtra("publication_id", offer.getName());
                        context.startActivity(intent, activityOptions.toBundle());
                    } else {
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", offer);
                        intent.putExtra("publication_id", offer.getName());
                        context.startActivity(intent);
                    }
                    RwHelper.logGaEvent(context, eventKey,"open-publication", offer.getName(), 0);

                }
            });
            titlesHolder.addView(view);
        }
    }

    /**
     * Appends recommended title cards for up to 40 offers whose names are not in excludedTitleIds,
     * using the 150 size image. The parameters type and titles shadow the fields of the same
     * names, so this method works on the list it is given. titlesHolder must already be set by a
     * recommended builder.
     */
    public void addRecommendedTitles(final String type, final String catalogTitle, ArrayList<OfferDetails> titles, ArrayList<String> excludedTitleIds) {
        int count = titles.size();
        int titlesShown = 0;
        for (int i = 0; i < count; i++) {
            final OfferDetails offer = titles.get(i);
            // titlesShown counts only non-excluded offers, and the loop stops on the 41st.
            // Example: 50 offers with 5 excluded show the first 40 of the remaining 45.
            if (!excludedTitleIds.contains(offer.getName())) {
                titlesShown += 1;
                if (titlesShown > 40) {
                    break;
                }
            } else continue;

            View view = inflater.inflate(R.layout.title_item, null);
            final ImageView image = (ImageView) view.findViewById(R.id.ivProduct);
            cardView = (CardView) view.findViewById(R.id.cv);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            String imageUrl = RwHelper.toWebpCacheUrl(offer.getImageForSize("150"));
            title.setText(offer.getTermsUrl());
            RwHelper.loadImage(context, imageUrl, image, null);
            Toolbar card_toolbar = (Toolbar) view.findViewById(R.id.card_toolbar);

            double price = offer.getGeneralValue("issue");
            // Analytics key of class name, catalog title and type, for example HomeActivity:Comics
            // Genres:local-recommendation.
            final String summaryEventKey = context.getClass().getSimpleName() + ":" + catalogTitle+":"+type;

            if (card_toolbar != null) {

                card_toolbar.inflateMenu(R.menu.card_toolbar_menu);
                final Menu menu = card_toolbar.getMenu();
                final MenuItem addToCart = menu.findItem(R.id.card_addToCart);
                final MenuItem card_buy = menu.findItem(R.id.card_buy);
                final MenuItem card_read = (MenuItem) menu.findItem(R.id.card_read);
                final MenuItem card_download = (MenuItem) menu.findItem(R.id.card_download);
                if (price > 0) {
                    addToCart.setVisible(true);
                    card_buy.setVisible(true);
                    card_read.setVisible(false);
                    card_download.setVisible(false);

                } else {
                    addToCart.setVisible(false);
                    card_buy.setVisible(false);
                    card_read.setVisible(true);
                    card_download.setVisible(true);

                }
                card_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The cart controller is created on every menu tap, whichever item was
                        // chosen, so the MyActivity cast applies even to read and download taps.
                        CartController cartController = new CartController((MyActivity) context);
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                        if (item.getItemId() == R.id.card_read) {
                            analyticsTracker.openVolume(offer.getOfferId() + "", false, offer.getShopName(), offer.getAvailableOn(), offer.getCategory());
                            RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));
                            RwHelper.logGaEvent(context, summaryEventKey, "read", offer.getName(), 0);
                        } else if (item.getItemId() == R.id.card_download) {
                            RwHelper.logGaEvent(context, "download-free-title-gallery", "clicked", "title-gallery", 0);
                            analyticsTracker.openPurchaseFlow(offer.getOfferId() + "", offer.getCategory(), true, offer.getCode(), imageUrl, offer.getName(), offer.getTermsUrl(), offer.getShortDescription(), String.valueOf(price));
                            RwHelper.logGaEvent(context, summaryEventKey, "download", offer.getName(), 0);

                        } else if (item.getItemId() == R.id.card_addToCart) {
                            cartController.addToCart(offer.getOfferId(), offer.getName(), 1, false);
                            NetCoreEvents.addToCart(context, offer);
                            RwHelper.logGaEvent(context, summaryEventKey, "addToCart", offer.getName(), 0);

                        } else if (item.getItemId() == R.id.card_buy) {
                            cartController.addToCart(offer.getOfferId(), offer.getName(), 1, true);
                            NetCoreEvents.addToCart(context, offer);
                            RwHelper.logGaEvent(context, summaryEventKey, "addToCart", offer.getName(), 0);

                        }

                        return true;
                    }
                });

            }
            // Price text is set after the toolbar, using the same rules as the other title cards.
            if (price > 0) {

                if (!setPriceWithDiscount(tvPrice, offer)) {
                    tvPrice.setText("INR " + String.format("%.2f", price));
                }
            } else {
                tvPrice.setText("Free");
            }
            // Here the image takes the tap, not the card. It opens PublicationActivity with a
            // shared-element transition on Lollipop and later, passing only the offer, then logs
            // open-publication.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context, image, "title_image" + offer.getName());
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", offer);
                        context.startActivity(intent, activityOptions.toBundle());
                    } else {
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", offer);
                        context.startActivity(intent);
                    }
                    RwHelper.logGaEvent(context, summaryEventKey, "open-publication", offer.getName(), 0);

                }
            });
            titlesHolder.addView(view);
        }
    }

    /**
     * Appends publication cards for the titles field, skipping the offer whose id equals
     * selectedId when selectedId is non-zero. buildPreviousIssuesSection sets titles, and the
     * holder through setupGallery, before calling it.
     */
    public void addPublications(final CatalogData catalog) {
        int count = titles.size();

        for (int i = 0; i < count; i++) {
            final OfferDetails offer = titles.get(i);
            if (selectedId != 0 && selectedId == offer.getOfferId()) continue;

            View view = inflater.inflate(R.layout.title_item, null);
            final ImageView image = (ImageView) view.findViewById(R.id.ivProduct);
            cardView = (CardView) view.findViewById(R.id.cv);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            Toolbar card_toolbar = (Toolbar) view.findViewById(R.id.card_toolbar);
            String imageUrl = RwHelper.toWebpCacheUrl(offer.getImageForSize("300"));
            title.setText(offer.getTermsUrl());
            double price = offer.getGeneralValue("issue");
            if (price > 0) {

                if (!setPriceWithDiscount(tvPrice, offer)) {
                    tvPrice.setText("INR " + String.format("%.2f", price));
                }

            } else {
                tvPrice.setText("Free");
            }
            RwHelper.loadImage(context, imageUrl, image, null);
            final String eventKey = context.getClass().getSimpleName() + ":" + catalog.getStatus()+":admin-section";

            if (card_toolbar != null) {

                card_toolbar.inflateMenu(R.menu.card_toolbar_menu);
                Menu menu = card_toolbar.getMenu();
                final MenuItem addToCart = menu.findItem(R.id.card_addToCart);
                final MenuItem card_buy = menu.findItem(R.id.card_buy);
                final MenuItem card_read = menu.findItem(R.id.card_read);
                final MenuItem card_download = (MenuItem) menu.findItem(R.id.card_download);

                // For priced offers, add-to-cart is hidden when the offer reports itself active,
                // while buy stays visible; free offers show read and download.
                if (price > 0) {
                    if (offer.isActive()) {
                        addToCart.setVisible(false);
                    } else {
                        addToCart.setVisible(true);
                    }

                    card_buy.setVisible(true);
                    card_read.setVisible(false);
                    card_download.setVisible(false);
                } else {
                    addToCart.setVisible(false);
                    card_buy.setVisible(false);
                    card_read.setVisible(true);
                    card_download.setVisible(true);

                }
                card_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        CartController cartController = new CartController((MyActivity) context);
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                        if (item.getItemId() == R.id.card_read) {
                            analyticsTracker.openVolume(offer.getOfferId() + "", false, offer.getShopName(), offer.getAvailableOn(), offer.getCategory());
                            RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));
                            RwHelper.logGaEvent(context, eventKey, "read", offer.getName(), 0);
                        } else if (item.getItemId() == R.id.card_download) {
                            RwHelper.logGaEvent(context, "download-free-title-gallery", "clicked", "title-gallery", 0);
                            analyticsTracker.openPurchaseFlow(offer.getOfferId() + "", offer.getCategory(), true, offer.getCode(), imageUrl, offer.getName(), offer.getTermsUrl(), offer.getShortDescription(), String.valueOf(price));
                            RwHelper.logGaEvent(context, eventKey, "download", offer.getName(), 0);

                        } else if (item.getItemId() == R.id.card_addToCart) {
                            cartController.addToCart(offer.getOfferId(), offer.getName(), 1, false);
                            NetCoreEvents.addToCart(context, offer);
                            RwHelper.logGaEvent(context, eventKey, "addToCart", offer.getName(), 0);

                        } else if (item.getItemId() == R.id.card_buy) {
                            cartController.addToCart(offer.getOfferId(), offer.getName(), 1, true);
                            NetCoreEvents.addToCart(context, offer);
                            RwHelper.logGaEvent(context, eventKey, "addToCart", offer.getName(), 0);

                        }

                        return true;
                    }
                });

            }
            // A card tap opens PublicationActivity like the recommended cards do, using the card
            // image as the shared element on Lollipop and later, and logs open-publication under
            // the admin-section key.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context, image, "title_image" + offer.getName());
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", offer);
                        context.startActivity(intent, activityOptions.toBundle());
                    } else {
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", offer);
                        context.startActivity(intent);
                    }
                    RwHelper.logGaEvent(context, eventKey, "open-publication", offer.getName(), 0);

                }
            });
            titlesHolder.addView(view);
        }
    }

    /**
     * Delegates to CategorySelector with the builder's type, passing the catalog's digicase
     * entries and its languages; returns null when there are no entries.
     */
    public LinearLayout buildTagSection(final CatalogData data) {

        ArrayList<ArchiveEntry> tags = data.getDigicases();

        if (tags == null || tags.size() == 0) return null;

        CategorySelector selector = new CategorySelector(context, type);

        return selector.createView(tags, data.getLanguages());
    }

    /**
     * Builds a horizontal character slider from the catalog's shelves. It sets sliderLayout and
     * characterHolder, fills the header and an optional description, then calls addCharacters.
     * Returns null when the list is absent or empty.
     */
    public LinearLayout buildCharacterSection(final CatalogData data) {

        ArrayList<KeyValuePair> characters = data.getShelves();

        if (characters == null || characters.size() == 0) return null;
        sliderLayout = (LinearLayout) inflater.inflate(R.layout.publisher_logo_slider, null);
        TextView tvHeader = (TextView) sliderLayout.findViewById(R.id.tvSectionListHeaderCaption);
        characterHolder = (LinearLayout) sliderLayout.findViewById(R.id.llHolder);
        tvHeader.setText(data.getStatus());
        TextView tvHeaderDesc = (TextView) sliderLayout.findViewById(R.id.tvSectionListHeaderDesc);
        String headerDesc = data.getMessage();
        if (headerDesc != null && !headerDesc.isEmpty() && !headerDesc.equalsIgnoreCase("null")) {
            tvHeaderDesc.setVisibility(View.VISIBLE);
            tvHeaderDesc.setText(headerDesc);
        }
        addCharacters(characters);
        return sliderLayout;
    }

    /**
     * Uses the same slider layout as the character section, filled with the catalog's libraries
     * through addCities. cityHolder is assigned before addCities runs because that method appends
     * to it.
     */
    public LinearLayout buildCitySection(final CatalogData data) {

        ArrayList<GeoLocation> cities = data.getLibraries();
        if (cities == null || cities.size() == 0) return null;
        sliderLayout = (LinearLayout) inflater.inflate(R.layout.publisher_logo_slider, null);
        TextView tvHeader = (TextView) sliderLayout.findViewById(R.id.tvSectionListHeaderCaption);
        cityHolder = (LinearLayout) sliderLayout.findViewById(R.id.llHolder);
        tvHeader.setText(data.getStatus());
        TextView tvHeaderDesc = (TextView) sliderLayout.findViewById(R.id.tvSectionListHeaderDesc);
        String headerDesc = data.getMessage();
        if (headerDesc != null && !headerDesc.isEmpty() && !headerDesc.equalsIgnoreCase("null")) {
            tvHeaderDesc.setVisibility(View.VISIBLE);
            tvHeaderDesc.setText(headerDesc);
        }
        addCities(cities);
        return sliderLayout;
    }

    /**
     * Unlike most builders, an absent or empty clip list yields an empty LinearLayout instead of
     * null, so callers always get a view to add.
     */
    public LinearLayout buildClipsSection(final CatalogData catalog, final String titleId, final String titleName) {
        clips = catalog.getClips();
        if (clips == null || clips.size() == 0)

            return new LinearLayout(context);

        clipsLayout = (LinearLayout) inflater.inflate(R.layout.clips_gallery, null);
        TextView tvHeader = (TextView) clipsLayout.findViewById(R.id.tvHeader);
        clipsHolder = (LinearLayout) clipsLayout.findViewById(R.id.llClips);
        final TextView tvSeeMore = (TextView) clipsLayout.findViewById(R.id.tv_see_more);
        tvHeader.setText(catalog.getStatus());
        TextView tvHeaderDesc = (TextView) clipsLayout.findViewById(R.id.tvHeaderDesc);
        String headerDesc = catalog.getMessage();
        if (headerDesc != null && !headerDesc.isEmpty() && !headerDesc.equalsIgnoreCase("null")) {
            tvHeaderDesc.setVisibility(View.VISIBLE);
            tvHeaderDesc.setText(headerDesc);
        }

        // See-more appears only when the user type is present and not the text null, and both
        // title id and name are given. It opens AllClipsActivity with clip_source title_clips.
        if (catalog.getUserType() == null || catalog.getUserType().equals("null") || titleId == null || titleName == null) {
            tvSeeMore.setVisibility(View.GONE);
        } else {
            tvSeeMore.setVisibility(View.VISIBLE);
            tvSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    Intent intent = new Intent(context, AllClipsActivity.class);
                    intent.putExtra("title_id", titleId);
                    intent.putExtra("title_name", titleName);
                    intent.putExtra("clip_source", "title_clips");
                    context.startActivity(intent);
                }
            });
        }
        // Runs after clips and clipsHolder are assigned above, since addClips reads both.
        addClips();
        return clipsLayout;
    }

    /**
     * Returns null when the list is absent or empty, or when every volume is a newspaper.
     * Otherwise it shows a fixed Continue Reading header with no description or see-more link.
     */
    public LinearLayout buildContinueReadingSection(final ArrayList<Volume> volumesList) {

        if (volumesList == null || volumesList.size() == 0)
            return null;

        ArrayList<Volume> continueReadingVolumes = withoutNewspapers(volumesList);

        if (continueReadingVolumes == null || continueReadingVolumes.size() == 0)
            return null;

        galleryLayout = (LinearLayout) inflater.inflate(R.layout.gallery, null);
        TextView tvHeader = (TextView) galleryLayout.findViewById(R.id.tvHeader);
        TextView tvHeaderDesc = (TextView) galleryLayout.findViewById(R.id.tvHeaderDesc);
        TextView tvSeeMore = (TextView) galleryLayout.findViewById(R.id.tv_see_more);
        titlesHolder = (LinearLayout) galleryLayout.findViewById(R.id.llTitles);

        tvHeader.setText("Continue Reading");
        tvHeaderDesc.setVisibility(View.GONE);
        tvSeeMore.setVisibility(View.GONE);

        addContinueReading(continueReadingVolumes);

        return galleryLayout;

    }

    /**
     * Stores the catalog's titles in the field before setupGallery and addDeals, both of which
     * read it; returns null when there are none.
     */
    public LinearLayout buildDealSection(final CatalogData data) {

        titles = data.getTitles();
        if (titles == null || titles.size() == 0)

            return null;


        setupGallery(data);
        addDeals(data);
        return galleryLayout;
    }

    /**
     * Builds a full-width banner from the catalog's articles. Each pass reuses the one ImageView
     * and layout, and since setOnClickListener replaces the previous listener, taps follow the
     * last article in the list.
     */
    public LinearLayout buildBannerSection(final CatalogData data) {


        ArrayList<ArticleContent> articles = data.getTags();
        if (articles == null || articles.size() == 0)
            return null;

        LinearLayout bannerLayout = (LinearLayout) inflater.inflate(R.layout.full_banner, null);
        ImageView banner = (ImageView) bannerLayout.findViewById(R.id.ivBanner);
        for (int i = 0; i < articles.size(); i++) {

            final ArticleContent article = articles.get(i);
            // The banner image URL comes from the article's getAuthorName value through the webp
            // cache conversion.
            final String imageUrl = RwHelper.toWebpCacheUrl(article.getAuthorName());

            RwHelper.loadImage(context, imageUrl, banner, null);
            bannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getUrl holds the promotion type, and null means the tap does nothing. The
                    // source, when present, is logged before routing.
                    String bannerType = article.getUrl();
                    String bannerSource = article.getSource();
                    if (bannerType == null) return;
                    if (bannerSource != null)
                        RwHelper.logGaEvent(context, "Banner Click : full : " + bannerType, "clicked", bannerSource, 0);


                    // Routes by promotion type, ignoring case. For example, tag-promotion opens
                    // TitleListActivity with the subheading as tag type, headline as key, body as
                    // content type and caption as display name. The two web types open WebActivity
                    // with the headline as URL and open_web_view false or true.
                    if (bannerType.equalsIgnoreCase("tag-promotion")) {
                        Intent intent = new Intent(context, TitleListActivity.class);
                        intent.putExtra("tag_type", article.getSubheading());
                        intent.putExtra("tag_key", article.getHeadline());
                        intent.putExtra("type", article.getBody());
                        intent.putExtra("tag_display_name", article.getCaption());
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("web-promotion")) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", article.getHeadline());
                        intent.putExtra("open_web_view", false);
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("web-inapp-promotion")) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", article.getHeadline());
                        intent.putExtra("open_web_view", true);
                        context.startActivity(intent);
                    } else if (bannerType.equalsIgnoreCase("title-promotion")) {
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication_id", article.getHeadline());
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("deals-promotion")) {

                        Intent intent = new Intent(context, DealActivity.class);
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("publisher-promotion")) {

                        Intent intent = new Intent(context, PublisherActivity.class);
                        intent.putExtra("publisher_id", article.getHeadline());
                        intent.putExtra("publisher_name", "");
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("wallet-promotion")) {
                        // The wallet promotion needs a logged-in user; without stored user data
                        // only a toast appears.
                        if (LoginPrefs.getUserData(context) == null) {
                            Toast.makeText(context, "Please login to recharge your wallet", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, WalletActivity.class);
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("signup-promotion")) {
                        // The signup promotion does nothing for a user who is already logged in.
                        if (LoginPrefs.getUserData(context) != null) return;
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (bannerType.equalsIgnoreCase("type-promotion")) {
                        // The type promotion passes the headline as the type. Unknown types fall
                        // through every branch and do nothing.
                        Intent intent = new Intent(context, TypeActivity.class);
                        intent.putExtra("type", article.getHeadline());
                        context.startActivity(intent);
                    }

                }
            });
        }
        return bannerLayout;
    }

    /**
     * Returns null unless there are at least two titles, so a catalog with a single title gets no
     * section. Otherwise it fills the header and optional description, wires see-more when the
     * user type is non-null, and appends cards for every title except offeringId.
     */
    public LinearLayout buildTitleSection(final CatalogData data, int offeringId) {

        titles = data.getTitles();
        if (titles == null || titles.size() <= 1)

            return null;


        galleryLayout = (LinearLayout) inflater.inflate(R.layout.gallery, null);
        TextView tvHeader = (TextView) galleryLayout.findViewById(R.id.tvHeader);
        TextView tvSeeMore = (TextView) galleryLayout.findViewById(R.id.tv_see_more);
        titlesHolder = (LinearLayout) galleryLayout.findViewById(R.id.llTitles);
        tvHeader.setText(data.getStatus());
        String headerDesc = data.getMessage();
        TextView tvHeaderDesc = (TextView) galleryLayout.findViewById(R.id.tvHeaderDesc);
        if (headerDesc != null && !headerDesc.isEmpty() && !headerDesc.equalsIgnoreCase("null")) {
            tvHeaderDesc.setVisibility(View.VISIBLE);
            tvHeaderDesc.setText(headerDesc);
        }
        if (data.getUserType() == null) {
            tvSeeMore.setVisibility(View.GONE);
        } else {
            tvSeeMore.setVisibility(View.VISIBLE);

            // The tap reads titles.get(0) from the field at click time, the same way the
            // previous-issues link does.
            tvSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    Intent intent = new Intent(context, AllIssuesActivity.class);
                    intent.putExtra("title_id", titles.get(0).getName());
                    intent.putExtra("title_name", titles.get(0).getTermsUrl());
                    context.startActivity(intent);

                }
            });
        }

        // Runs after titlesHolder and titles are assigned above, since addTitlesExcluding reads
        // both.
        addTitlesExcluding(offeringId);
        return galleryLayout;
    }

    /**
     * Delegates to LanguageMenu with the builder's type; returns null when the catalog has no
     * languages.
     */
    public LinearLayout buildLanguageSection(final CatalogData data) {


        ArrayList<Language> languages = data.getLanguages();
        if (languages == null || languages.size() == 0)

            return null;

        LanguageMenu languageMenu = new LanguageMenu(context, type);
        return languageMenu.buildMenu(languages);

    }

    /**
     * Always returns a view, with no emptiness check. The status text becomes the caption, and a
     * tap on the image container opens MapActivity.
     */
    public LinearLayout buildMapSection(final CatalogData data) {
        LinearLayout mapLayout = (LinearLayout) inflater.inflate(R.layout.map_section, null);
        LinearLayout mapImageContainer = (LinearLayout) mapLayout.findViewById(R.id.ll_map_img_container);
        TextView mapText = (TextView) mapLayout.findViewById(R.id.newspaper_map_text);


        mapText.setText(data.getStatus());

        mapImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MapActivity.class);
                context.startActivity(intent);
            }
        });


        return mapLayout;
    }

    /**
     * Checks only that the genres list is non-empty, then lets FeaturedSliderView build the slider
     * in banner mode from the whole catalog.
     */
    public RelativeLayout buildPromoBannerSection(final CatalogData data) {

        ArrayList<AccountInfo2> promoList = data.getGenres();

        if (promoList == null || promoList.size() == 0)
            return null;

        return new FeaturedSliderView(context).buildView(data, "banner");
    }

    /**
     * Checks only that the publications list is non-empty, then lets FeaturedSliderView build the
     * slider in publisher mode.
     */
    public RelativeLayout buildPublisherPromoSection(final CatalogData data) {


        ArrayList<PublicationDetail> publishers = data.getPublications();
        if (publishers == null || publishers.size() == 0)
            return null;
        return new FeaturedSliderView(context).buildView(data, "publisher");
    }

    /**
     * Builds a publisher logo slider by setting publisherLayout and publisherHolder, which
     * addPublishers appends to; returns null when there are no publications. No description line
     * is filled here.
     */
    public LinearLayout buildPublisherSection(final CatalogData data) {

        ArrayList<PublicationDetail> publishers = data.getPublications();
        if (publishers == null || publishers.size() == 0)

            return null;
        publisherLayout = (LinearLayout) inflater.inflate(R.layout.publisher_logo_slider, null);
        TextView tvHeader = (TextView) publisherLayout.findViewById(R.id.tvSectionListHeaderCaption);
        publisherHolder = (LinearLayout) publisherLayout.findViewById(R.id.llHolder);
        tvHeader.setText(data.getStatus());
        addPublishers(publishers);
        return publisherLayout;
    }

    /**
     * Logs a shown event each time it is built. Either face marks the app as rated first. The
     * happy face then asks for a rating in a dialog, and the sad face opens FeedbackActivity.
     */
    public LinearLayout buildRateSection() {
        RwHelper.logGaEvent(context, "rate_section", "shown", "HomeActivity", 0);
        LinearLayout rateAppLayout = (LinearLayout) inflater.inflate(R.layout.rate_app_view, null);
        ImageView ivHappy = (ImageView) rateAppLayout.findViewById(R.id.iv_happy);
        ImageView ivSad = (ImageView) rateAppLayout.findViewById(R.id.iv_sad);

        ivHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RwHelper.logGaEvent(context, "rate_section_happy", "clicked", "HomeActivity", 0);
                markAppRated();
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Show us some love");

                alert.setMessage("Please rate us 5 star");

                // The negative button only logs; the dialog closes on its own when a button is
                // pressed.
                alert.setNegativeButton("May be later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RwHelper.logGaEvent(context, "rate_section_happy_later", "clicked", "HomeActivity", 0);

                    }
                });

                // Rate Now logs, then calls openRateUs, which needs the context to be a
                // MyActivity.
                alert.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RwHelper.logGaEvent(context, "rate_section_happy_rate", "clicked", "HomeActivity", 0);
                        ((MyActivity) context).openRateUs();

                    }
                });

                alert.show();

            }
        });

        ivSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RwHelper.logGaEvent(context, "rate_section_sad", "clicked", "HomeActivity", 0);
                markAppRated();
                Intent intent = new Intent(context, FeedbackActivity.class);
                context.startActivity(intent);

            }
        });

        return rateAppLayout;
    }

    /**
     * Returns null for fewer than three titles. Collections.shuffle reorders the caller's list in
     * place before the cards are added, so each build can show a different order. Nothing is
     * excluded, and the publisher name doubles as the analytics section title.
     */
    public LinearLayout buildRecommendedPublisher(final String type, final String publisherId, final String publisherName, final ArrayList<OfferDetails> titles) {

        if (titles == null || titles.size() < 3) return null;
        Collections.shuffle(titles);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.recommended_publisher, null);
        titlesHolder = (LinearLayout) layout.findViewById(R.id.llTitles);
        MyTextView tvPubName = (MyTextView) layout.findViewById(R.id.tvPname);
        TextView tvSeeMore = (TextView) layout.findViewById(R.id.tv_see_more);
        tvPubName.setText(publisherName);

        addRecommendedTitles(type, publisherName, titles, new ArrayList<String>());

        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // See-more opens PublisherActivity with the publisher id and an empty name.
                Intent intent = new Intent(context, PublisherActivity.class);
                intent.putExtra("publisher_id", publisherId);
                intent.putExtra("publisher_name", "");
                context.startActivity(intent);
            }
        });
        return layout;
    }

    /**
     * Returns null for fewer than three titles, shuffles the caller's list in place and builds the
     * heading from tagKey and tagType. type is compared directly, so it must be non-null.
     */
    public LinearLayout buildRecommendedTag(final String type, final String tagKey,
                                            final String tagType, final ArrayList<OfferDetails> titles, ArrayList<String> excludedTitleIds, String message) {

        if (titles == null || titles.size() < 3) return null;
        Collections.shuffle(titles);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.recommended_tag, null);
        titlesHolder = (LinearLayout) layout.findViewById(R.id.llTitles);
        MyTextView tvPubName = (MyTextView) layout.findViewById(R.id.tvPname);
        TextView tvSeeMore = (TextView) layout.findViewById(R.id.tv_see_more);
        TextView tvMessage = (TextView) layout.findViewById(R.id.tvHeaderDesc);
        tvSeeMore.setVisibility(View.GONE);

        // Capitalises the first letter of each part and pluralises the type. Example: tagKey
        // comics and tagType genre give "Comics Genres"; with tagType null the text is just
        // "Comics".
        String seeMoreText = "";
        if (tagKey != null) {
            seeMoreText = Character.toUpperCase(tagKey.charAt(0)) + tagKey.substring(1);
        }

        if (tagType != null) {
            seeMoreText += " " + Character.toUpperCase(tagType.charAt(0)) + tagType.substring(1) + "s";
        }
        // The description appears only for local-recommendation with a message that is non-empty
        // and not the text null.
        if (type.equalsIgnoreCase("local-recommendation") && message != null && !message.isEmpty() && !message.equalsIgnoreCase("null")) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        tvPubName.setText(seeMoreText);
        // The assembled heading also becomes the analytics section title for each card.
        addRecommendedTitles(type, seeMoreText, titles, excludedTitleIds);
        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                Intent intent = new Intent(context, TitleListActivity.class);
                intent.putExtra("tag_type", tagType);
                intent.putExtra("tag_key", tagKey);
                intent.putExtra("type", tagType);
                context.startActivity(intent);
            }
        });
        return layout;
    }

    /**
     * Builds a rich banner from the catalog's publishers entries. The header first shows the
     * catalog status and is then replaced by each banner's getEmail text. As a result, the last
     * banner's text, image request and click listener are the ones that remain.
     */
    public LinearLayout buildRichBannerSection(final CatalogData data) {

        ArrayList<AccountInfo3> banners = data.getPublishers();
        if (banners == null || banners.size() == 0)
            return null;

        richBannerLayout = (LinearLayout) inflater.inflate(R.layout.rich_banner, null);
        TextView tvHeader = (TextView) richBannerLayout.findViewById(R.id.tvHeader);
        tvHeader.setText(data.getStatus());
        LinearLayout llContent = (LinearLayout) richBannerLayout.findViewById(R.id.llSectionContent);
        ImageView ivBanner = (ImageView) richBannerLayout.findViewById(R.id.ivBanner);
        TextView tvBannerText = (TextView) richBannerLayout.findViewById(R.id.tvBannerText);
        for (int i = 0; i < banners.size(); i++) {

            final AccountInfo3 banner = banners.get(i);
            String imageUrl = RwHelper.toWebpCacheUrl(banner.getUserId());
            RwHelper.loadImage(context, imageUrl, ivBanner, null);
            tvHeader.setText(banner.getEmail());
            tvBannerText.setText(banner.getFirstName());
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so
            // getPhone and getLastName must hold color strings.
            tvBannerText.setTextColor(Color.parseColor(banner.getPhone()));
            tvBannerText.setBackgroundColor(Color.parseColor(banner.getLastName()));
            richBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing matches the full banner, but every type takes its target value from
                    // getCity. Tag-promotion also reads state, zip and country for the tag type,
                    // content type and display name.
                    String bannerType = banner.getAddress();
                    String bannerSource = banner.getToken();
                    if (bannerType == null) return;
                    if (bannerSource != null)
                        RwHelper.logGaEvent(context, "Banner Click : rich : " + bannerType, "clicked", bannerSource, 0);


                    if (bannerType.equalsIgnoreCase("tag-promotion")) {
                        Intent intent = new Intent(context, TitleListActivity.class);
                        intent.putExtra("tag_type", banner.getState());
                        intent.putExtra("tag_key", banner.getCity());
                        intent.putExtra("type", banner.getZip());
                        intent.putExtra("tag_display_name", banner.getCountry());
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("web-promotion")) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", banner.getCity());
                        intent.putExtra("open_web_view", false);
                        context.startActivity(intent);


                    } else if (bannerType.equalsIgnoreCase("web-inapp-promotion")) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", banner.getCity());
                        intent.putExtra("open_web_view", true);
                        context.startActivity(intent);
                    } else if (bannerType.equalsIgnoreCase("title-promotion")) {
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication_id", banner.getCity());
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("deals-promotion")) {

                        Intent intent = new Intent(context, DealActivity.class);
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("publisher-promotion")) {

                        Intent intent = new Intent(context, PublisherActivity.class);
                        intent.putExtra("publisher_id", banner.getCity());
                        intent.putExtra("publisher_name", "");
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("wallet-promotion")) {
                        if (LoginPrefs.getUserData(context) == null) {
                            Toast.makeText(context, "Please login to recharge your wallet", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, WalletActivity.class);
                        context.startActivity(intent);

                    } else if (bannerType.equalsIgnoreCase("signup-promotion")) {
                        if (LoginPrefs.getUserData(context) != null) return;
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (bannerType.equalsIgnoreCase("type-promotion")) {
                        Intent intent = new Intent(context, TypeActivity.class);
                        intent.putExtra("type", banner.getCity());
                        context.startActivity(intent);
                    }

                }
            });
        }
        return richBannerLayout;
    }

    /**
     * Builds a tappable list with one menu item per digicase entry. Each item keeps its
     * ArchiveEntry as its view tag, so the shared click code can read it back. Taps open
     * TitleListActivity with the entry's description as tag type and its id as key.
     */
    public LinearLayout buildTagList(final CatalogData data) {
        ArrayList<ArchiveEntry> tags = data.getDigicases();

        if (tags == null || tags.size() == 0) return null;

        LinearLayout tagList = (LinearLayout) inflater.inflate(R.layout.tag_list, null);
        LinearLayout mBtnCategorySelectorMenu = (LinearLayout) tagList.findViewById(R.id.llCategorySelectorMenu);
        for (int i = 0; i < tags.size(); i++) {
            LinearLayout menuItem = (LinearLayout) inflater.inflate(R.layout.category_selector_menu_item, null);
            menuItem.setTag(tags.get(i));
            TextView tvCategorySelectorMenuItem = (TextView) menuItem.findViewById(R.id.tvCategorySelectorMenuItem);
            tvCategorySelectorMenuItem.setText(tags.get(i).getName());
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArchiveEntry tag = (ArchiveEntry) view.getTag();
                    Intent intent = new Intent(context, TitleListActivity.class);
                    intent.putExtra("tag_type", tag.getDescription());
                    intent.putExtra("tag_key", tag.getId());
                    // Home's builder has no type; the tag's own type is the content type then.
                    intent.putExtra("type", type != null ? type : tag.getDescription());
                    intent.putExtra("tag_display_name", tag.getName());
                    context.startActivity(intent);

                }
            });
            mBtnCategorySelectorMenu.addView(menuItem);
        }
        return tagList;
    }

    /**
     * Returns null when there are no titles, or when the only title comes from a catalog whose
     * user name is previous-issues-list. Otherwise it sets up the gallery and adds the
     * publications, skipping selectedId.
     */
    public LinearLayout buildPreviousIssuesSection(CatalogData data) {

        titles = data.getTitles();
        if (titles == null || titles.size() == 0)

            return null;
        if (titles.size() == 1 && data.getUserName().equals("previous-issues-list")) return null;
        setupGallery(data);
        addPublications(data);
        return galleryLayout;
    }


}
