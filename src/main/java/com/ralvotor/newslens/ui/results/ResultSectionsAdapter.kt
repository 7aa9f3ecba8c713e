/*
 * Shows search results as a vertical list of titled sections, and each section holds a horizontal
 * list of stories. Callers replace the data with updateResults and report loading state with
 * setLoaded, and both refresh the whole list. When there are no sections and loading is not marked
 * done, a single error row takes the place of the list. The inner lists of all sections take views
 * from one shared pool of recycled views.
 */
package com.ralvotor.newslens.ui.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.news.R
import app.util.AppState
import com.ralvotor.newslens.models.SearchResults
import com.ralvotor.newslens.ui.searchresults.ErrorViewHolder

class ResultSectionsAdapter(
        context: Context,
        private val results: ArrayList<SearchResults>
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * All sections' child lists share this pool, so story views that scroll out of one section can
     * be reused in another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * This starts as true, so an empty adapter shows no rows until setLoaded(false) is called.
     */
    private var isLoaded: Boolean = true

    /**
     * Replaces the contents only if the new list differs from the one held. An equal list leaves
     * the data and the view as they are.
     */
    fun updateResults(results: ArrayList<SearchResults>) {
        if (this.results != results) {
            this.results.clear()
            this.results.addAll(results)
            notifyDataSetChanged()
        }
    }

    fun setLoaded(load: Boolean) {
        isLoaded = load
        notifyDataSetChanged()
    }

    /**
     * Example: with no results and isLoaded false, this gives 1, a single error row. With no
     * results and isLoaded true, it gives 0. With three sections it gives 3, whatever isLoaded is.
     */
    override fun getItemCount(): Int {
        return if (this.results.size > 0) {
            this.results.size
        } else {
            if (isLoaded) {
                0
            } else {
                1
            }
        }
    }

    /**
     * The type depends only on whether any sections exist, not on position: 1 means a section row
     * and 0 means the error row. onCreateViewHolder must test for the same two values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (results.size > 0) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Views are reset before binding because holders are reused. Without the reset, a section
        // with a null title would keep the label of the section bound before it.
        if (holder is ResultViewHolder) {
            holder.resetViews()
            holder.bind(position)
        } else if (holder is ErrorViewHolder) {
            holder.reset()
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            ResultViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_recycler_view, parent, false)
            )
        } else {
            ErrorViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_error_view, parent, false)
            )
        }
    }

    inner class ResultViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val item = results[position]
            if (item.title != null) {
                itemView.findViewById<TextView>(
                        R.id.labelTextView
                ).text = item.title
            }
            val settings = AppState.settings
            if (settings != null) {
                settings.config
            }
            // A section whose stories are null or empty gets no child adapter or layout manager in
            // this call.
            item.stories?.let {
                if (it.size > 0) {
                    itemView.findViewById<RecyclerView>(R.id.childRecyclerView).apply {
                        layoutManager = if (item.title
                                        ?.contains("Related Articles") == true
                        ) {
                            LinearLayoutManager(
                                    context, LinearLayoutManager.HORIZONTAL, false
                            )
                        } else {
                            LinearLayoutManager(
                                    context, LinearLayoutManager.HORIZONTAL, false
                            )
                        }
                        adapter = com.ralvotor.newslens.ui.searchresults.SearchResultsAdapter(
                                context,
                                it,
                                item.title
                        )
                        setRecycledViewPool(viewPool)
                    }
                }
            }
        }

        fun resetViews() {
            itemView.findViewById<TextView>(
                    R.id.labelTextView
            ).text = ""
        }
    }
}
