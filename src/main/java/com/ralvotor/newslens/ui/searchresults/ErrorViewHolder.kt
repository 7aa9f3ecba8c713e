/*
 * Fills the message row shown for an empty result list. The text is chosen each time the row is
 * bound: a no-network message while NetworkUtils reports no connection, otherwise a no-items-found
 * message.
 */
package com.ralvotor.newslens.ui.searchresults

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.news.binding.StringIds
import app.news.binding.ViewIds
import app.util.NetworkUtils

class ErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun reset(){

    }

    fun bind(position: Int) {
        if (!NetworkUtils.isNetworkAvailable(itemView.context))
            itemView.findViewById<TextView>(ViewIds.errorTextView).text =
                itemView.context.resources.getString(StringIds.no_network)
        else
            itemView.findViewById<TextView>(ViewIds.errorTextView).text =
                itemView.context.resources.getString(StringIds.no_items_found)
    }
}
