/*
 * Feeds a fixed list of RecentSearch items to a RecyclerView. Each holder inflates the item layout
 * and is bound to the search at its adapter position.
 */
package com.ralvotor.newslens.ui.recentsearches

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.news.binding.LayoutIds
import androidx.recyclerview.widget.RecyclerView
import com.ralvotor.newslens.models.RecentSearch

class RecentSearchesAdapter(
    context: Context,
    private val searches: List<RecentSearch>
) : RecyclerView.Adapter<RecentSearchViewHolder>() {

    /* OVERRIDES */
    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot leaves attaching the view to the RecyclerView, while the
        // parent still supplies the layout params.
        val itemView = inflater.inflate(LayoutIds.item_recent_searches_view, parent, false)

        // Return view holder
        return RecentSearchViewHolder(itemView)
    }

    override
    fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
        holder.recycle()
        // The position indexes straight into the list, which is valid because getItemCount reports
        // this same list's size.
        holder.bind(position, searches[position])
    }

    override
    fun getItemCount(): Int = searches.count()
}
