/*
 * Shows a photo-type story as a single image loaded with Glide, and opens the story details screen
 * when the row's overlay is tapped.
 */
package com.ralvotor.newslens.ui.searchresults

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralvotor.newslens.models.NewsStory
import com.ralvotor.newslens.ui.storydetails.NewsLensStoryDetailsActivity
import app.news.binding.ViewIds
import app.util.AnalyticsLogger

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun reset(){

    }

    fun bind(item: NewsStory) {
        Glide.with(itemView)
            .load(item.image!!.url)
            .into(itemView.findViewById<ImageView>(ViewIds.newsStoryImageView))

        // The tap logs the post id and type first. It then passes the whole NewsStory as the
        // "item" extra, which NewsLensStoryDetailsActivity reads back with getParcelableExtra.
        itemView.findViewById<View>(ViewIds.clickableOverlay).setOnClickListener {
            AnalyticsLogger.logPostClicked(item.id,item.type)
            val intent = Intent(itemView.context, NewsLensStoryDetailsActivity::class.java)
            intent.putExtra("item", item)
            itemView.context.startActivity(intent)
        }
    }
}
