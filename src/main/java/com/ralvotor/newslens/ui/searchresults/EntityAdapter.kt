/*
 * Shows entity names as checkable rows and reports each check change to one listener, with the row
 * position and the matching NewsLens. entities and newsLensEntities are parallel lists read by the
 * same position. The row count comes from entities, so newsLensEntities must be at least as long.
 * setListener should run before rows are bound.
 */
package com.ralvotor.newslens.ui.searchresults

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralvotor.newslens.domains.NewsLens

class EntityAdapter(context: Context, entities: ArrayList<String>, newsLensEntities: ArrayList<NewsLens>) :
    RecyclerView.Adapter<EntityViewHolder>() {

    private val entities = entities
    private val newsLensEntities = newsLensEntities
    private var listener: OnEntityCheckedListener? = null

    interface OnEntityCheckedListener{
        public fun onEntityChecked(position: Int, entityName: String, newsLens: NewsLens, isChecked: Boolean)
    }

    override fun onBindViewHolder(holder: EntityViewHolder, position: Int) {
        holder.reset()
        // The listener is handed over at bind time, so rows bound while it is still null ignore
        // checks until they are bound again.
        holder.bind(position, entities[position], listener, newsLensEntities[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntityViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(app.news.binding.LayoutIds.item_entity_view, parent, false)
        return EntityViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    public fun setListener(listener: OnEntityCheckedListener) {
        this.listener = listener
    }
}
