/*
 * Shows search results for a set of news entities: it reads a JSON query and the entity data from
 * the launching intent, asks the view model to fetch, and lists the returned articles, photos and
 * videos as titled sections. Three LiveData streams feed three handlers that share one result list
 * and one failure counter. Each non-empty success adds a section and pushes the whole list to the
 * results adapter. Entities other than search queries and article titles appear as chips in a
 * bottom sheet, and checking or unchecking a chip edits the selection. The refresh button
 * serializes that edited selection with Gson, resets the counter and the list, and fetches again.
 */
package com.ralvotor.newslens.ui.searchresults

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiResult
import app.news.binding.DrawableIds
import app.news.binding.LayoutIds
import app.news.binding.StringIds
import app.util.AnalyticsLogger
import app.util.AppState
import app.util.NetworkUtils
import app.util.ResultState
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.ralvotor.newslens.domains.NewsLens
import com.ralvotor.newslens.models.NewsLensData
import com.ralvotor.newslens.models.NewsStoryData
import com.ralvotor.newslens.models.SearchResults
import com.ralvotor.newslens.ui.results.ResultSectionsAdapter
import app.viewmodels.SearchResultsViewModel
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_search_results.*

class SearchResultsActivity : AppCompatActivity(), EntityAdapter.OnEntityCheckedListener {
    private val TAG = SearchResultsActivity::class.java.simpleName
    // Entity data from the intent extra "news_lens_data". It is null when that extra is absent,
    // and then no chips are built.
    private var newsLensData: NewsLensData? = null
    // The selection that refresh serializes. It is set only when the intent also carries a "json"
    // payload, so without one, refresh and chip toggles do nothing.
    private var selectedNewsLensData: NewsLensData? = null
    // Created in onCreate. The handlers reach it only through ?., so a call made while it is null
    // is skipped.
    private var newsLensResultsAdapter: ResultSectionsAdapter? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    // Built on first access through a factory that takes the application, so the same view model
    // instance serves the fetch calls and all three observers.
    private val viewModel by lazy {
        val activity = requireNotNull(this) {
            "You can only access the viewModel after onActivityCreated()"
        }
        ViewModelProvider(this, SearchResultsViewModel.SearchResultsViewModelFactory(activity.application)).get(
            SearchResultsViewModel::class.java
        )
    }
    // Sections in display order. The handlers add to this list and pass the same list to the
    // adapter each time.
    private var searchResultsList: ArrayList<SearchResults> = ArrayList()
    // Chip labels and the entities behind them, kept in step: both are filled together, so index i
    // in one matches index i in the other.
    private val entities: ArrayList<String> = ArrayList()
    private val newsLensEntities: ArrayList<NewsLens> = ArrayList()
    // One counter shared by all three streams. IntRef lets each observer lambda bump the same
    // count. The third failure from any mix logs status 0 and calls setLoaded(false). For
    // example, articles ERROR, photos isSuccess false and videos ERROR makes 3. Each refresh
    // starts it again at 0.
    private val failedCounter = Ref.IntRef()

    // setContentView has to run first, because every synthetic view reference used below reads
    // from that layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_search_results)
        if (intent != null) {
            // Both extras are optional. A fetch starts only when "json" is present and the network
            // is up; with no network, a short toast shows instead.
            val jsonPayload = intent.getStringExtra("json")
            newsLensData = intent.getParcelableExtra("news_lens_data")
            if (jsonPayload != null) {
                // This is the same object as newsLensData, not a copy, so entity toggles in
                // onEntityChecked change both.
                selectedNewsLensData = newsLensData
                if (NetworkUtils.isNetworkAvailable(this@SearchResultsActivity)) {
                    viewModel.fetchData(jsonPayload)
                } else {
                    Toast.makeText(this, getString(StringIds.no_network), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        // Reads the toolbar design from the app config, when there is one.
        AppState.config?.let { config ->
            config.toolbarDesignConfig
        }
        // Without an entity list, the sheet stays as laid out and bottomSheetBehavior is never
        // assigned, so any later read of it would throw.
        newsLensData?.entities?.let { entities ->
            bottomSheetBehavior = BottomSheetBehavior.from(recentEntities)
            for (entity: NewsLens in entities) {
                // Only entities a user can toggle become chips. For example, PERSON, SEARCH QUERY
                // and PLACE give two chips, PERSON and PLACE.
                if (entity.type != "SEARCH QUERY" && entity.type != "ARTICLE TITLE") {
                    this.entities.add(entity.name)
                    newsLensEntities.add(entity)
                }
            }
            // With at least one chip, the sheet opens expanded; with none, it is hidden.
            when (this.entities.size > 0) {
                true -> {
                    expandShrinkButton.setImageResource(DrawableIds.ic_baseline_keyboard_arrow_down_24)
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        // Keeps the arrow in line with the sheet: down when expanded and up when
                        // collapsed. Other states, such as dragging, leave the icon as it is.
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                BottomSheetBehavior.STATE_EXPANDED -> {
                                    expandShrinkButton.setImageResource(DrawableIds.ic_baseline_keyboard_arrow_down_24)
                                }
                                BottomSheetBehavior.STATE_COLLAPSED -> {
                                    expandShrinkButton.setImageResource(DrawableIds.ic_baseline_keyboard_arrow_up_24)
                                }
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                    // Any state other than expanded, including collapsed or settling, is taken as
                    // a request to expand.
                    expandShrinkButton.setOnClickListener { view ->
                        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                        } else {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    // Gets both parallel lists and reports toggles back to this activity through
                    // onEntityChecked.
                    var entityAdapter = EntityAdapter(this, this.entities, newsLensEntities)
                    entitiesRecyclerView.apply {
                        // Flexbox wraps the chips into rows from the left instead of stacking them
                        // in one column.
                        val layoutManager = FlexboxLayoutManager(this@SearchResultsActivity)
                        layoutManager.flexDirection = FlexDirection.ROW
                        layoutManager.justifyContent = JustifyContent.FLEX_START
                        this.layoutManager = layoutManager
                        itemAnimator = DefaultItemAnimator()
                        adapter = entityAdapter
                        entityAdapter.setListener(this@SearchResultsActivity)
                    }
                }
                false -> recentEntities.visibility = View.GONE
            }

        }

        // Starts empty. Sections arrive through updateResults as each stream succeeds.
        newsLensResultsAdapter = ResultSectionsAdapter(this, ArrayList())
        newsLensResultsRecyclerView.apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            adapter = newsLensResultsAdapter
            itemAnimator = DefaultItemAnimator()

            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (
                        !recyclerView.canScrollVertically(SCROLL_DIRECTION_DOWN)
                        &&
                        newState == RecyclerView.SCROLL_STATE_IDLE
                    ) {
                        newsLensData?.entities?.let { list ->
                            for (entity: NewsLens in list) {
                                if (entity.type == "PERSON") {
                                }
                            }
                        }
                    }

                    if (!recyclerView.canScrollVertically(SCROLL_DIRECTION_UP)) {

                    }
                }
            })
        }
        // The observers are tied to this activity's lifecycle, and all three share failedCounter,
        // so failures from any stream add up.
        viewModel.getPhotosLiveData().observe(this@SearchResultsActivity) { photosResults ->
            handlePhotosState(this, failedCounter, photosResults)
        }
        viewModel.getVideosLiveData().observe(this@SearchResultsActivity) { videosResults ->
            handleVideosState(this, failedCounter, videosResults)
        }
        viewModel.getNewsLiveData().observe(this@SearchResultsActivity) { articlesResults ->
            handleArticlesState(this, failedCounter, articlesResults)
        }

        // Refresh sends the selection as it has been edited through the chips.
        refreshEntitiesData.setOnClickListener { view ->
            onRefreshClicked(this, view)
        }
    }

    private fun onRefreshClicked(activity: SearchResultsActivity, view: View) {
        refreshEntitiesData()
    }

    // Null results are ignored. LOADING turns on the adapter's loading state. A successful,
    // non-empty reply is appended as "Related Photos", and a reply whose isSuccess is not true, or
    // an ERROR, counts one failure. A success with a null or empty story list adds nothing and
    // counts no failure.
    private fun handlePhotosState(
        activity: SearchResultsActivity,
        failedCounter: Ref.IntRef,
        photosResults: ApiResult<*>?
    ) {
        photosResults?.apply {
            when (status) {
                ResultState.LOADING -> {
                    activity.newsLensResultsAdapter?.setLoaded(true)
                }
                ResultState.SUCCESS -> {
                    // data is untyped in ApiResult<*>, so it is cast here. Null data fails the
                    // isSuccess check and counts as a failure.
                    val photosStoryData = data as NewsStoryData?
                    if (photosStoryData?.isSuccess == true) {
                        photosStoryData.stories?.run {
                            if (size > 0) {
                                // Appending puts photos after any sections already shown; for
                                // example, [Articles] becomes [Articles, Photos].
                                val r = SearchResults("Related Photos", this)
                                activity.searchResultsList.add(r)
                                activity.newsLensResultsAdapter?.updateResults(activity.searchResultsList)
                            }
                        }
                    } else {
                        failedCounter.element++
                        if (failedCounter.element == 3) {
                            AnalyticsLogger.logImageResultsStatus(0)
                            activity.newsLensResultsAdapter?.setLoaded(false)
                        }
                    }
                }
                ResultState.ERROR -> {
                    failedCounter.element++
                    if (failedCounter.element == 3) {
                        AnalyticsLogger.logImageResultsStatus(0)
                        activity.newsLensResultsAdapter?.setLoaded(false)
                    }
                }
                else -> {}
            }
        }
    }

    // Follows the same flow as handlePhotosState, but adds a "Related Videos" section at the end
    // of the list.
    private fun handleVideosState(
        activity: SearchResultsActivity,
        failedCounter: Ref.IntRef,
        videosResults: ApiResult<*>?
    ) {
        videosResults?.apply {
            when (status) {
                ResultState.LOADING -> activity.newsLensResultsAdapter?.setLoaded(true)
                ResultState.SUCCESS -> {
                    val videosStoryData = data as NewsStoryData?
                    if (videosStoryData?.isSuccess == true) {
                        videosStoryData.stories?.run {
                            if (size > 0) {
                                val r = SearchResults("Related Videos", this)
                                activity.searchResultsList.add(r)
                                activity.newsLensResultsAdapter?.updateResults(activity.searchResultsList)
                            }
                        }
                    } else {
                        failedCounter.element++
                        if (failedCounter.element == 3) {
                            AnalyticsLogger.logImageResultsStatus(0)
                            activity.newsLensResultsAdapter?.setLoaded(false)
                        }
                    }
                }
                ResultState.ERROR -> {
                    failedCounter.element++
                    if (failedCounter.element == 3) {
                        AnalyticsLogger.logImageResultsStatus(0)
                        activity.newsLensResultsAdapter?.setLoaded(false)
                    }
                }
                else -> {}
            }
        }
    }

    // Follows the same flow again, but inserts articles at index 0, so they come before whatever
    // arrived first.
    private fun handleArticlesState(
        activity: SearchResultsActivity,
        failedCounter: Ref.IntRef,
        articlesResults: ApiResult<*>?
    ) {
        articlesResults?.apply {
            when (status) {
                ResultState.LOADING -> activity.newsLensResultsAdapter?.setLoaded(true)
                ResultState.SUCCESS -> {

                    val newsStoryData = data as NewsStoryData?
                    if (newsStoryData?.isSuccess == true) {
                        newsStoryData.stories?.run {
                            if (size > 0) {
                                val r = SearchResults("Related Articles", this)
                                // For example, with [Photos, Videos] already shown, the list
                                // becomes [Articles, Photos, Videos]. Photos and videos keep the
                                // order in which they arrived.
                                activity.searchResultsList.add(0, r)
                                activity.newsLensResultsAdapter?.updateResults(activity.searchResultsList)
                            }
                        }
                    } else {
                        failedCounter.element++
                        if (failedCounter.element == 3) {
                            AnalyticsLogger.logImageResultsStatus(0)
                            activity.newsLensResultsAdapter?.setLoaded(false)
                        }
                    }
                }
                ResultState.ERROR -> {
                    failedCounter.element++
                    if (failedCounter.element == 3) {
                        AnalyticsLogger.logImageResultsStatus(0)
                        activity.newsLensResultsAdapter?.setLoaded(false)
                    }
                }
                else -> {}
            }
        }
    }

    // Does nothing when there is no selection or it has no entity list. Offline, only a toast
    // shows and the current sections stay on screen.
    private fun refreshEntitiesData() {
        selectedNewsLensData?.entities?.let {
            // Serializes the selection as it stands now, including entities toggled through
            // onEntityChecked.
            val jsonPayload = Gson().toJson(selectedNewsLensData)
            if (NetworkUtils.isNetworkAvailable(this@SearchResultsActivity)) {
                // Resets the shared counter before the new round, so the third-failure check
                // counts only this round's replies.
                failedCounter.element = 0
                viewModel.fetchData(jsonPayload)
                // Clearing the list and pushing it empty removes the previous sections. New ones
                // are added as the fresh replies come in.
                searchResultsList.clear()
                newsLensResultsAdapter?.updateResults(searchResultsList)
            } else {
                Toast.makeText(this, getString(StringIds.no_network), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    // Edits the entity collection of selectedNewsLensData in place: checking adds the entity, and
    // unchecking removes a matching one. Nothing is fetched here; the change takes effect on the
    // next refresh. With no selection loaded, the call does nothing.
    override fun onEntityChecked(position: Int, entityName: String, entity: NewsLens, checked: Boolean) {
        selectedNewsLensData?.let {
            it.entities?.let { entities ->
                if (checked) {
                    entities.add(entity)
                } else {
                    entities.remove(entity)
                }
            }
        }
    }

    // These lifecycle overrides only call through to the superclass.
    override fun onStart() {
        super.onStart()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Direction arguments for canScrollVertically: a negative value checks upward movement, and a
    // positive value checks downward.
    companion object {
        const val SCROLL_DIRECTION_UP = -1
        const val SCROLL_DIRECTION_DOWN = 1
    }
}
