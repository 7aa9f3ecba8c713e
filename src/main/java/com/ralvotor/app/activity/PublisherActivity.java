/*
 * Shows a publisher page with header details, an expandable description and a column of issue
 * sections separated by inline ads, plus a bottom banner and sharing. onCreate either binds a
 * PublicationDetail passed in the extras right away or keeps the id and name extras, then asks
 * PublisherLoader for the publisher data. onPublisherLoaded stores the result, binds the header if
 * that has not happened yet, logs tracking events and requests the newspaper section.
 * loadNextSection then appends the section for each type it is handed and requests the next type,
 * so sections are added in a fixed chain that ends at journal. Each section is built by the one
 * shared IssueTableView with a size taken from the counts parsed by parseCounts.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.ConfigSections.AdSlots;
import com.ralvotor.app.core.PublicationDetail;
import com.ralvotor.app.core.ArchiveEntry;
import com.ralvotor.app.utility.FirebaseEventLogger;
import com.ralvotor.app.views.IssueTableView;
import com.ralvotor.app.views.MyTextView;

import app.account.PublisherLoader;
import app.account.RwHelper;
import app.account.TrackActivityPresenter;
import app.listener.FlagListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherActivity extends MyActivity implements FlagListener {

    private RelativeLayout bannerAdLayout;
    private AdSlots adConfig;
    /**
     * Set from the "publisherObj" extra or by onPublisherLoaded; the section builders,
     * bindPublisherDetails and trackPublisherView read it without a null check, so they assume one
     * of those has run.
     */
    private PublicationDetail publisher;
    private CoordinatorLayout coordinatorLayout;
    private Context context;
    private LinearLayout contentLayout;
    private IssueTableView sectionBuilder;
    private CircularProgressView progressView;
    /**
     * Used as the action-bar title and in share texts; comes from the publisher's getTitleId value
     * or from the "publisher_name" extra.
     */
    private String publisherName;
    /**
     * Set only when no publisher object was passed in; when present it is preferred as the share
     * id.
     */
    private String publisherId;
    private PublisherLoader presenter;
    private JSONObject publisherCounts;
    /**
     * True when the publisher arrived through the extras: the header is then bound in onCreate,
     * onPublisherLoaded skips rebinding, and retry refetches by author name instead of by id.
     */
    private boolean hasPublisherObj = false;
    /**
     * These five counts start at 0, are filled by parseCounts and are passed as the size argument
     * to IssueTableView.buildView for the matching section.
     */
    private int newspaperCount = 0;
    private int magazineCount = 0;
    private int comicCount = 0;
    private int bookCount = 0;
    private int journalCount = 0;
    private MyTextView nameView, descriptionView, publicationCountView, issueCountView;
    private MyTextView noDataView, fullDescView, hideDescView;
    private LinearLayout descriptionLayout;

    /**
     * Falls back to a single space when no name is known, so the action-bar title is never set to
     * null.
     */
    private String getDisplayName() {
        return publisherName == null ? " " : publisherName;
    }

    /**
     * Must run after setContentView; noDataView starts hidden and is shown only by showLoadError.
     */
    private void bindViews() {

        coordinatorLayout = (CoordinatorLayout) findViewById(com.ralvotor.app.R.id.coordinatorLayout);
        bannerAdLayout = (RelativeLayout) findViewById(com.ralvotor.app.R.id.rlBannerAd);
        nameView = (MyTextView) findViewById(com.ralvotor.app.R.id.tv_publisher_name);
        descriptionView = (MyTextView) findViewById(com.ralvotor.app.R.id.tv_publisher_desc);
        publicationCountView = (MyTextView) findViewById(com.ralvotor.app.R.id.tv_publication_count);
        issueCountView = (MyTextView) findViewById(com.ralvotor.app.R.id.tv_issue_count);
        fullDescView = findViewById(com.ralvotor.app.R.id.tv_fullissuedesc);
        hideDescView = findViewById(com.ralvotor.app.R.id.tv_hideissuedesc);
        descriptionLayout = findViewById(com.ralvotor.app.R.id.llDescription);
        contentLayout = (LinearLayout) findViewById(com.ralvotor.app.R.id.ll_content);
        progressView = (CircularProgressView) findViewById(com.ralvotor.app.R.id.progress_view);
        noDataView = (MyTextView) findViewById(com.ralvotor.app.R.id.no_data_text);
        noDataView.setVisibility(View.GONE);

    }

    /**
     * Logs a link made from the author name, together with the title and the getThumbnail value,
     * through FirebaseEventLogger; it does nothing until both context and publisher are set.
     */
    private void sendPublisherLink() {
        if (context != null && publisher != null) {
            FirebaseEventLogger.logEvent(context, publisher.getTitleId(),
                    publisher.getThumbnail(),
                    "http://www.newsshelf.example/goto/p/" + this.publisher.getAuthorName());
        }
    }

    /**
     * The adConfig parameter here is the entry list handed to buildView, not the ad-slot field.
     * The IssueTableView is created on first use and shared by all five section builders; when
     * buildView returns null nothing is added, not even the inline ad.
     */
    private void addBookSection(ArrayList<ArchiveEntry> adConfig) {

        if (sectionBuilder == null)
            sectionBuilder = new IssueTableView(context);

        LinearLayout inflatedView = sectionBuilder.buildView(publisher.getIssues(), "book",
                bookCount, adConfig);
        if (inflatedView != null) {
            contentLayout.addView(inflatedView);
            loadInlineAd();
        }

    }

    /**
     * Same pattern as addBookSection, using the getSections list and comicCount.
     */
    private void addComicSection(ArrayList<ArchiveEntry> adConfig) {
        if (sectionBuilder == null)
            sectionBuilder = new IssueTableView(context);
        LinearLayout inflatedView = sectionBuilder.buildView(publisher.getSections(), "comic",
                comicCount, adConfig);
        if (inflatedView != null) {
            contentLayout.addView(inflatedView);
            loadInlineAd();
        }
    }

    /**
     * Same pattern as addBookSection, using the getBookmarks list and journalCount.
     */
    private void addJournalSection(ArrayList<ArchiveEntry> adConfig) {
        if (sectionBuilder == null)
            sectionBuilder = new IssueTableView(context);
        LinearLayout inflatedView = sectionBuilder.buildView(publisher.getBookmarks(), "journal",
                journalCount, adConfig);
        if (inflatedView != null) {
            contentLayout.addView(inflatedView);
            loadInlineAd();
        }
    }

    /**
     * Same pattern as addBookSection, using the getLatestItems list and magazineCount.
     */
    private void addMagazineSection(ArrayList<ArchiveEntry> adConfig) {
        if (sectionBuilder == null)
            sectionBuilder = new IssueTableView(context);
        LinearLayout inflatedView = sectionBuilder.buildView(publisher.getLatestItems(), "magazine",
                magazineCount, adConfig);
        if (inflatedView != null) {
            contentLayout.addView(inflatedView);
            loadInlineAd();
        }
    }

    /**
     * Same pattern as addBookSection, using the getPopularItems list and newspaperCount.
     */
    private void addNewspaperSection(ArrayList<ArchiveEntry> adConfig) {
        if (sectionBuilder == null)
            sectionBuilder = new IssueTableView(context);
        LinearLayout inflatedView = sectionBuilder.buildView(publisher.getPopularItems(), "newspaper",
                newspaperCount, adConfig);
        if (inflatedView != null) {
            contentLayout.addView(inflatedView);
            loadInlineAd();
        }
    }

    /**
     * Hides the spinner and fills the header: the title goes to the action bar and the name view,
     * and the getCoverUrl and getLanguage values are shown as the publication and issue counts.
     */
    private void bindPublisherDetails() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        publisherName = publisher.getTitleId();
        getSupportActionBar().setTitle(getDisplayName());
        nameView.setText(publisherName);
        publicationCountView.setText(publisher.getCoverUrl() + " Publications");
        issueCountView.setText(publisher.getLanguage() + " Issues");

        String titleDesc = publisher.getThumbnail();

        // The description block and its toggles are wired only when the text is longer than 50
        // characters; for example, a 40-character text leaves descriptionLayout untouched and adds
        // no expand or collapse handlers.
        if (titleDesc != null && !titleDesc.isEmpty()
                && titleDesc.length() > 50 && !publisher.getThumbnail().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(publisher.getThumbnail());
            fullDescView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String label = "publisherdescdisplay::" +
                            publisher.getAuthorName() + ":" +
                            publisher.getTitleId();
                    RwHelper.logGaEvent(context, label, "expand", "PublisherActivity", 0);

                    // Integer.MAX_VALUE lifts the line cap entirely; the collapse handler below
                    // puts it back to 2 and swaps which toggle is visible.
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    fullDescView.setVisibility(View.GONE);
                    hideDescView.setVisibility(View.VISIBLE);
                }
            });
            hideDescView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String label = "publisherdescdisplay::" +
                            publisher.getAuthorName() + ":" +
                            publisher.getTitleId();
                    RwHelper.logGaEvent(context, label, "collapse", "PublisherActivity", 0);
                    descriptionView.setMaxLines(2);
                    fullDescView.setVisibility(View.VISIBLE);
                    hideDescView.setVisibility(View.GONE);
                }
            });
        }

        String screenName = "Publisher : " + publisher.getAuthorName() + " : " + publisher.getTitleId();
        RwHelper.logScreenView(context, screenName);

        // Counts are parsed here, so they are ready before any section request is made in either
        // load path.
        parseCounts();
    }

    private void parseCounts() {
        // When getRawJson gives null, all five counts keep their current values.
        publisherCounts = publisher.getRawJson();
        if (publisherCounts == null)
            return;
        try {
            // JSONException and NumberFormatException are caught, so a value that is not a
            // base-10 integer leaves that count at its previous value.
            String count = publisherCounts.getString("newspapers");
            newspaperCount = Integer.parseInt(count);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            String count = publisherCounts.getString("magazines");
            magazineCount = Integer.parseInt(count);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            String count = publisherCounts.getString("comics");
            comicCount = Integer.parseInt(count);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            String count = publisherCounts.getString("books");
            bookCount = Integer.parseInt(count);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            String count = publisherCounts.getString("journals");
            journalCount = Integer.parseInt(count);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bottom banner only when the bottom slot exists, its count is exactly 1 and its
     * type is "ad_manager"; any other count or type shows nothing.
     */
    private void loadBannerAd() {

        if (adConfig != null) {
            if (adConfig.getBottom() != null
                    && adConfig.getBottom().getCount() == 1) {

                if (adConfig.getBottom().getAdType().equals("ad_manager")) {
                    ((MyActivity) context).showCoordinatorBannerAd(coordinatorLayout, bannerAdLayout,
                            adConfig.getBottom().getAdUnitId(), adConfig.getBottom().getSize());
                }
            }
        }
    }

    /**
     * Adds one inline ad to contentLayout under the same count-of-1 and "ad_manager" rule, reading
     * the size from the AppConfig singleton rather than from adConfig; it runs after each section
     * added and once in onPublisherLoaded.
     */
    private void loadInlineAd() {
        if (adConfig != null) {
            if (adConfig.getEachWidget() != null && adConfig.getEachWidget().getCount() == 1) {
                if (adConfig.getEachWidget().getAdType().equals("ad_manager"))
                    ((MyActivity) context).showInlineBannerAd(contentLayout, adConfig.getEachWidget().getAdUnitId(),
                            AppConfig.getInstance().getSections().getPublisher().getEachWidget().getSize());
            }
        }
    }

    /**
     * The snackbar is indefinite, so it stays until the user acts. Retry repeats the fetch made in
     * onCreate.
     */
    private void showRetrySnackbar() {
        // Retry hides the error text, shows the spinner and repeats the fetch: by author name with
        // false when the object came from extras, otherwise by id with true.
        View.OnClickListener myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                presenter.fetchSections(hasPublisherObj ? publisher.getAuthorName() : publisherId,
                        !hasPublisherObj);
            }
        };
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", myOnClickListener);
        snackbar.setActionTextColor(this.getResources().getColor(com.ralvotor.app.R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Sends {"publisher_id": authorName} as a publisher_view event through TrackActivityPresenter,
     * with this activity as its listener; if put throws, no event is sent.
     */
    private void trackPublisherView() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("publisher_id", this.publisher.getAuthorName());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        TrackActivityPresenter presenter = new TrackActivityPresenter(this);
        presenter.logEvent("publisher_view", jsonObject.toString());
    }

    // sections are requested one after another: newspaper, magazine, book, comic, journal
    public void loadNextSection(ArrayList<ArchiveEntry> adConfig, String type) {
        // Type matching ignores case. Journal adds its section and requests nothing further, and
        // an unrecognised type adds nothing, so either one ends the chain.
        if (type.equalsIgnoreCase("newspaper")) {
            addNewspaperSection(adConfig);
            presenter.fetchTags(publisher.getAuthorName(), "magazine");
        } else if (type.equalsIgnoreCase("magazine")) {
            addMagazineSection(adConfig);
            presenter.fetchTags(publisher.getAuthorName(), "book");
        } else if (type.equalsIgnoreCase("book")) {
            addBookSection(adConfig);
            presenter.fetchTags(publisher.getAuthorName(), "comic");
        } else if (type.equalsIgnoreCase("comic")) {
            addComicSection(adConfig);
            presenter.fetchTags(publisher.getAuthorName(), "journal");
        } else if (type.equalsIgnoreCase("journal")) {
            addJournalSection(adConfig);
        }
    }

    /**
     * Replaces the spinner with the unable-to-load text; the retry snackbar appears only when
     * RwHelper reports no network, so other failures show only the text.
     */
    public void showLoadError() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        noDataView.setText(com.ralvotor.app.R.string.unable_to_load_text);
        noDataView.setVisibility(View.VISIBLE);

        if (!RwHelper.isNetworkAvailable(context)) {
            showRetrySnackbar();
        }
    }

    @Override
    public void onFlag(Boolean flag) {

        Log.d("activity tracked >> ", "publisher_view " + flag);
    }

    /**
     * A null publisher is handled as a load failure.
     */
    public void onPublisherLoaded(PublicationDetail publisher) {
        if (publisher == null) {
            showLoadError();
            return;
        }

        this.publisher = publisher;
        // Skipped when the header was already bound from the extras in onCreate, so it is not
        // bound twice.
        if (!hasPublisherObj) {
            bindPublisherDetails();
        }
        trackPublisherView();
        sendPublisherLink();
        // Requesting the newspaper section starts the chain that loadNextSection continues.
        presenter.fetchTags(this.publisher.getAuthorName(), "newspaper");
        loadInlineAd();
        loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.ralvotor.app.R.layout.publisher);

        // Ad slots come from the publisher section of the AppConfig singleton; adConfig stays null
        // when either level is missing, which turns off every ad on this screen.
        if (AppConfig.getInstance().getSections() != null) {
            if (AppConfig.getInstance().getSections().getPublisher() != null)
                adConfig = AppConfig.getInstance().getSections().getPublisher();
        }
        // context has to be set before bindPublisherDetails and the loader callbacks, because the
        // section, ad and logging methods all use it.
        context = this;
        Bundle extras = getIntent().getExtras();

        if (extras != null)
            publisher = (PublicationDetail) extras.getSerializable("publisherObj");
        // Views are bound before bindPublisherDetails, which writes into them.
        bindViews();

        presenter = new PublisherLoader(this);

        //show from extras
        if (publisher != null) {
            // Binding here, before any fetch, shows the header at once from the passed object.
            hasPublisherObj = true;
            bindPublisherDetails();
            publisherName = publisher.getTitleId();
            presenter.fetchSections(publisher.getAuthorName(), false);
        }
        // fetch publisher by id
        else {
            // Without a publisher object, the id and name extras drive the fetch, which is made
            // with true, the opposite flag to the object path.
            publisherId = extras.getString("publisher_id");
            publisherName = extras.getString("publisher_name");
            presenter.fetchSections(publisherId, true);
        }
        // The title falls back to a single space when publisher_name was absent.
        super.initActivity(getDisplayName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.ralvotor.app.R.menu.share, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Any item other than share, and share before the publisher is known, is passed to the
        // superclass.
        if (id != com.ralvotor.app.R.id.action_share) {
            return super.onOptionsItemSelected(item);
        }

        if (publisher == null) {
            return super.onOptionsItemSelected(item);
        }
        // no id extra is given when the publisher object was passed in
        String shareId = publisherId != null ? publisherId : publisher.getAuthorName();
        //GA
        String lbl = "share-publisher::"
                + shareId;
        // The label gains ":title" only when publisherName is set; for example, id "42" and title
        // "Daily" give "share-publisher::42:Daily".
        if (publisherName != null) {
            lbl = lbl + ":" + publisher.getTitleId();
        }
        RwHelper.logGaEvent(context, lbl, "clicked", "PublisherActivity", 0);
        String myLink = "http://www.newsshelf.example/goto/p/" + shareId;
        // The share texts are stored in inherited fields rather than passed as arguments, so all
        // of them are assigned before shareViaIntents runs.
        String dynamicLink = createDynamicLink(myLink);
        String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        emailBody = "Read publications by " + publisherName + " on " + dynamicLink
                + " . Download newsshelf app & read newspapers, magazines, books & comics online & offline. Download now ! "
                + appLink;
        emailSubject = "Read publication by " + publisherName + " on " + dynamicLink;
        smsText = emailBody;
        twitterText = "Read publications by " + publisherName + " on " + dynamicLink + ". Download "
                + "@newsshelf app- " + appLink;
        facebookText = "Read publications by " + publisherName + " on " + dynamicLink
                + " .Download newsshelf app & read newspapers, magazines, books & comics online & offline. Download now ! "
                + appLink;
        logShareEvent(shareId, publisherName);
        shareViaIntents();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
