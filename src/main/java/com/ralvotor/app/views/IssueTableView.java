/*
 * Builds a publisher section as a LinearLayout: a header from the type, an optional "see more"
 * link, tag chips, and a table of issue cards. buildView stores the issue list in a field before
 * anything else, because the chip and "see more" click handlers and fillTable read it. fillTable
 * lays the cards out in rows of two or three, shows each card's price or "Free", and wires a card
 * toolbar whose actions depend on whether the issue costs money. Tapping a card opens the
 * publication screen, with a shared-element transition where the API level allows it.
 */
package com.ralvotor.app.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.viewerlib.ViewerSettings;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.MyActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.PublisherTitleActivity;
import com.ralvotor.app.core.ArchiveEntry;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.utility.NetCoreEvents;

import app.account.AnalyticsTracker;
import app.account.CartController;
import app.account.RwHelper;

import java.util.ArrayList;

/**
 * Builds a publisher's table of issue cards with tag chips and a see-more link.
 */


public class IssueTableView {

    private final Context context;
    private LayoutInflater inflater;
    private TableLayout tableLayout;
    /**
     * Set by buildView and shared with fillTable and the click handlers. Its first entry supplies
     * the publisher id and name for the chip and "see more" targets.
     */
    private ArrayList<OfferDetails> issues;
    private LinearLayout rootLayout;
    private LinearLayout tagHolder;

    /**
     * Holds only the most recently built card after fillTable runs.
     */
    private CardView cardView;

    public IssueTableView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns true only when it wrote a discounted price. With no discount, or a discount not
     * below the price, it writes nothing and returns false so the caller writes the plain price.
     */
    private Boolean applyPriceText(TextView priceText, OfferDetails detail) {
        Double price = detail.getGeneralValue("issue");

        if (!detail.hasDiscount()) return false;

        Double discount = detail.getDiscountValue("issue");

        // For price 100 and discount 80 the text becomes "INR 100.00  INR 80.00". len is 10, so
        // only the first "INR 100.00" is struck through.
        if (price > discount) {
            priceText.setText("INR " + String.format("%.2f", (price)),
                    TextView.BufferType.SPANNABLE);
            int len = priceText.getText().length();
            priceText.setText(priceText.getText() + "  " + "INR "
                    + String.format("%.2f", discount));
            ((Spannable) priceText.getText()).setSpan(
                    new StrikethroughSpan(), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return true;
        }
        return false;
    }

    /**
     * Each chip opens the publisher title list filtered by that tag's id, flagged to load category
     * data, and uses the first issue for the publisher id and name.
     */
    private void addTagChips(ArrayList<ArchiveEntry> tags, final String type) {
        for (int i = 0; i < tags.size(); i++) {
            final ArchiveEntry tag = tags.get(i);
            View tagView = inflater.inflate(R.layout.tag_holder, null);
            MyTextView tagName = (MyTextView) tagView.findViewById(R.id.tvTagName);
            tagName.setText(tag.getName());

            tagName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PublisherTitleActivity.class);
                    // getViewCount is turned into a string by concatenation with an empty string
                    // to form the publisher id extra.
                    intent.putExtra("publisher_id", "" + issues.get(0).getViewCount());
                    intent.putExtra("type", type);
                    intent.putExtra("publisher_name", issues.get(0).getAddress());
                    intent.putExtra("category", tag.getId());
                    intent.putExtra("load_category_data", true);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });


            // Chips are added in the order of the tags list.
            tagHolder.addView(tagView);
        }
    }

    public LinearLayout buildView(ArrayList<OfferDetails> data, final String type,
                                  int showingCount, ArrayList<ArchiveEntry> tags) {

        // Returns null for a null or empty list, so callers must handle a missing section.
        if (data == null || data.size() == 0) {
            return null;
        }

        // Must happen before fillTable and before any click handler runs, since they all read
        // issues.
        issues = data;

        rootLayout = (LinearLayout) inflater.inflate(R.layout.publisher_tables, null);

        TextView header = (TextView) rootLayout.findViewById(R.id.tvHeader);
        TextView seeMore = (TextView) rootLayout.findViewById(R.id.tv_see_more);
        tableLayout = (TableLayout) rootLayout.findViewById(R.id.tlTitles);
        tagHolder = (LinearLayout) rootLayout.findViewById(R.id.llTagHolder);

        // Capitalises the first letter and adds an "s"; for example "magazine" becomes
        // "Magazines". An empty type would throw here.
        header.setText(Character.toUpperCase(type.charAt(0)) + type.substring(1) + "s");

        // The link is hidden when showingCount is at most the number of issues and shown only when
        // showingCount is larger.
        if (showingCount <= issues.size()) {
            seeMore.setVisibility(View.GONE);
        } else {
            seeMore.setVisibility(View.VISIBLE);
            seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PublisherTitleActivity.class);
                    intent.putExtra("publisher_id", "" + issues.get(0).getViewCount());
                    intent.putExtra("type", type);
                    intent.putExtra("publisher_name", issues.get(0).getAddress());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });
        }

        if (tags != null && tags.size() > 0) {
            addTagChips(tags, type);
        }

        fillTable();

        return rootLayout;
    }

    /**
     * Rows hold three cards on tablets and two elsewhere. rowsCount is the whole number of full
     * rows, raised to 1 when there are fewer issues than columns. For example, 3 issues on a phone
     * give rowsCount 1, and 1 issue on a phone gives 0 raised to 1.
     */
    public void fillTable() {
        int rowsCount = 0;
        // i indexes issues across all rows and is only advanced after a card is added.
        int i = 0;
        Boolean isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
        int columns = isTablet ? 3 : 2;
        rowsCount = (int) (issues.size() / columns);
        if (issues.size() > 0 && rowsCount == 0) {
            rowsCount = 1;
        }

        for (int r = 0; r < rowsCount; r++) {
            TableRow tr = new TableRow(context);
            TableLayout.LayoutParams trp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            trp.gravity = Gravity.CENTER;
            // With a weight sum of 1, each cell gets 1/3 on tablets and 0.5 on phones.
            tr.setWeightSum(1f);
            tr.setLayoutParams(trp);

            for (int c = 0; c < columns; c++) {
                TableRow.LayoutParams tdp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                tdp.gravity = Gravity.CENTER;

                tdp.weight = columns > 2 ? (float) (1.0 / (float) (columns)) : 0.5f;

                final OfferDetails data = issues.get(i);

                View itemView = inflater.inflate(R.layout.issue_item, null);

                itemView.setLayoutParams(tdp);

                // In the single-row case with a partial row, for example 1 issue on a phone, each
                // card gets a fixed 350 pixel width instead of a weighted share.
                if (issues.size() % columns != 0 && rowsCount == 1) {
                    itemView.getLayoutParams().width = 350;
                    itemView.requestLayout();
                }

                ImageView coverImage = (ImageView) itemView.findViewById(R.id.ivProduct);

                cardView = (CardView) itemView.findViewById(R.id.cv);
                TextView title = (TextView) itemView.findViewById(R.id.tvTitle);
                TextView priceText = (TextView) itemView.findViewById(R.id.tvVolume);
                Toolbar toolbar = (Toolbar) itemView.findViewById(R.id.toolbar);

                String coverUrl = RwHelper.toWebpCacheUrl(issues.get(i).getImageForSize("300"));

                title.setText(data.getTermsUrl());

                // The boxed value is unboxed here. Zero or less counts as free, both for the price
                // text and for which toolbar actions are shown.
                double price = data.getGeneralValue("issue");

                if (price > 0) {
                    if (!applyPriceText(priceText, data))
                        priceText.setText("INR " + String.format("%.2f", (price)));
                } else {
                    priceText.setText("Free");
                }

                RwHelper.loadImage(context, coverUrl, coverImage, null);

                if (toolbar != null) {
                    toolbar.inflateMenu(R.menu.card_toolbar_menu);
                    Menu menu = toolbar.getMenu();

                    final MenuItem addToCart = menu.findItem(R.id.card_addToCart);
                    final MenuItem buy = menu.findItem(R.id.card_buy);
                    final MenuItem read = menu.findItem(R.id.card_read);
                    final MenuItem download = menu.findItem(R.id.card_download);

                    // Free issues offer read and download, and priced issues offer add to cart and
                    // buy, so each card shows exactly two of the four actions.
                    if (!(price > 0)) {
                        addToCart.setVisible(false);
                        buy.setVisible(false);
                        read.setVisible(true);
                        download.setVisible(true);
                    } else {
                        addToCart.setVisible(true);
                        buy.setVisible(true);
                        read.setVisible(false);
                        download.setVisible(false);
                    }

                    // Final copies let the listener pass the cover URL and the price, as a string,
                    // to the download call.
                    final String finalCoverUrl = coverUrl;
                    final Double finalPrice = price;
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.card_addToCart) {
                                // Both cart actions add quantity 1 of this offer and differ only
                                // in the last argument: false for add to cart, true for buy.
                                new CartController(((MyActivity) context)).addToCart(data.getOfferId(),
                                        data.getName(), 1, false);
                                NetCoreEvents.addToCart(context, data);

                            } else if (menuItem.getItemId() == R.id.card_read) {
                                new AnalyticsTracker(context).openVolume(data.getOfferId() + "",
                                        false, data.getShopName(), data.getAvailableOn(), data.getCategory());
                                RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));

                            } else if (menuItem.getItemId() == R.id.card_download) {
                                RwHelper.logGaEvent(context, "download-free-publisher-title-list", "clicked", "publisher-title-list", 0);

                                ViewerSettings.getInstance()
                                        .downloadViewer(
                                                data.getOfferId() + "",
                                                data.getCategory(),
                                                true,
                                                data.getCode(), finalCoverUrl, data.getName(), data.getTermsUrl(), data.getShortDescription(), String.valueOf(finalPrice));

                            } else if (menuItem.getItemId() == R.id.card_buy) {
                                new CartController(((MyActivity) context)).addToCart(data.getOfferId(),
                                        data.getName(), 1, true);
                                NetCoreEvents.addToCart(context, data);
                            }

                            // Every item click is reported as handled, including ids not matched
                            // above.
                            return true;
                        }
                    });
                }

                // The cardView field is overwritten on each card; the listener goes on the card
                // just found. From API 21 the cover is shared under "title_image" + title id, so the
                // target must use the same transition name.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            ActivityOptions options =
                                    ActivityOptions.makeSceneTransitionAnimation(((Activity) context), coverImage, "title_image" + data.getName());
                            final Intent intent = new Intent(context, PublicationActivity.class);
                            intent.putExtra("publication", data);
                            context.startActivity(intent, options.toBundle());
                        } else {
                            final Intent intent = new Intent(context, PublicationActivity.class);
                            intent.putExtra("publication", data);
                            context.startActivity(intent);
                        }
                    }
                });

                tr.addView(itemView);

                // Advances the shared index and ends the row as soon as the last issue is placed.
                // This is how a single short row stops before running past the list.
                if (++i == issues.size())
                    break;
            }

            tableLayout.addView(tr);

            // Stops adding rows once every issue has been placed.
            if (i == issues.size())
                break;

        }
    }

}
