/*
 * Puts one entity name on a chip and relays its checked changes to the adapter's listener,
 * together with the position, name and NewsLens captured when the row was bound.
 */
package com.ralvotor.newslens.ui.searchresults

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.ralvotor.newslens.domains.NewsLens
import app.news.binding.ViewIds
import app.util.AppState

class EntityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun reset(){

    }

    fun bind(position: Int, entity: String, listener: EntityAdapter.OnEntityCheckedListener?, newsLens: NewsLens) {
        itemView.findViewById<Chip>(ViewIds.entityName).text = entity
        AppState.settings?.let { settings ->
            settings.config
        }
        // Setting the listener again on every bind stops a recycled chip from reporting the
        // previous row's position and entity.
        itemView.findViewById<Chip>(ViewIds.entityName).setOnCheckedChangeListener { button, isChecked ->
            listener?.onEntityChecked(position, entity, newsLens, isChecked)
        }
    }
}
