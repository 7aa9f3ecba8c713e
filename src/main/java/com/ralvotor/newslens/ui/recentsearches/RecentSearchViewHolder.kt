/*
 * Shows one saved search as a list row: its image is loaded from the stored URI, its timestamp is
 * formatted, and its JSON is parsed into NewsLensData. The parsed lenses, minus query and title
 * entries, feed a horizontal nested list through EntityAdapter. The click listener is attached
 * only inside bind, so bind must run before the row reacts to taps. A tap starts
 * SearchResultsActivity with both the raw JSON and the parsed object.
 */
package com.ralvotor.newslens.ui.recentsearches

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.news.binding.ViewIds
import app.util.DateUtils2
import com.google.gson.Gson
import com.ralvotor.newslens.domains.NewsLens
import com.ralvotor.newslens.models.NewsLensData
import com.ralvotor.newslens.models.RecentSearch
import com.ralvotor.newslens.ui.searchresults.EntityAdapter
import com.ralvotor.newslens.ui.searchresults.SearchResultsActivity

class RecentSearchViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /* MEMBERS */
    private val viewPool = RecyclerView.RecycledViewPool()


    /* PRIVATE */
    private
    /**
     * Builds an explicit intent from the row's own context, so the caller only needs to supply the
     * data.
     */
    fun openSearchResults(
        recentSearch: RecentSearch,
        newsLensData: NewsLensData,
        view: View
    ) {
        val intent =
            Intent(itemView.context, SearchResultsActivity::class.java)
        intent.run {
            // The extra under "json" is the same value that bind handed to Gson, so the results
            // screen receives the unparsed form too.
            putExtra("json", recentSearch.entityType2)
            putExtra("news_lens_data", newsLensData)
        }
        itemView.context.startActivity(intent)
    }

    /* PUBLIC */
    fun bind(
        position: Int,
        recentSearch: RecentSearch
    ) {
        // Set image view
        val imageView = itemView.findViewById<ImageView>(ViewIds.recentSearchedImage)
        // The stored string is turned into a Uri and the ImageView loads it directly.
        imageView.setImageURI(Uri.parse(recentSearch.uri))

        // Set time
        val textView = itemView.findViewById<TextView>(ViewIds.imageSearchTime)
        // The pattern yields day, short month name, short weekday, and 12-hour time with an AM/PM
        // marker.
        textView.text = DateUtils2.formatMillis(recentSearch.timestamp, "dd MMM, EEE hh:mm a")

        // Parse json data
        val newsLensData = Gson().fromJson(recentSearch.entityType2, NewsLensData::class.java)

        // Get the lenses
        newsLensData.entities?.let { lenses ->
            // Create separate lists
            val names = ArrayList<String>()
            val values = ArrayList<NewsLens>()

            // Only lenses whose type is neither "SEARCH QUERY" nor "ARTICLE TITLE" are kept. Names
            // and lenses are added in the same step, so both lists stay index-aligned. For
            // example, lenses typed PERSON, SEARCH QUERY and PLACE leave two entries in each list.
            lenses.forEach { lens ->
                if (lens.type != "SEARCH QUERY" && lens.type != "ARTICLE TITLE") {
                    names.add(lens.name)
                    values.add(lens)
                }
            }

            // When every lens is filtered out, the nested list is not touched at all.
            if (names.size > 0) {
                val adapter =
                    EntityAdapter(itemView.context, names, values)
                val recyclerView = itemView.findViewById<RecyclerView>(ViewIds.entitiesRecyclerView)
                recyclerView.layoutManager = LinearLayoutManager(itemView.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
                recyclerView.itemAnimator = DefaultItemAnimator()
                recyclerView.adapter = adapter
                // The pool belongs to this holder, so each rebind of the nested list reuses the
                // item views it already created.
                recyclerView.setRecycledViewPool(viewPool)
            }
        }

        // Wireup listeners
        itemView.setOnClickListener { openSearchResults(recentSearch, newsLensData, it) }
    }

    fun recycle() {}
}
