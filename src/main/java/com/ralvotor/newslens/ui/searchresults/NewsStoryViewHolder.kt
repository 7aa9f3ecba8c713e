/*
 * Fills one search-result row from a NewsStory: the title, an image loaded by Glide from the
 * story's image URL, and a relative time built from the story date. Tapping the row's overlay logs
 * the click and opens the story details screen with the story attached.
 */
package com.ralvotor.newslens.ui.searchresults

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.news.binding.ViewIds
import app.util.AnalyticsLogger
import app.util.DateUtils2
import com.bumptech.glide.Glide
import com.ralvotor.newslens.models.NewsStory
import com.ralvotor.newslens.ui.storydetails.NewsLensStoryDetailsActivity

class NewsStoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  fun bind(item: NewsStory) {
    itemView.findViewById<TextView>(ViewIds.title).text = item.title
    Glide.with(itemView)
      .load(item.image!!.url)
      .into(itemView.findViewById<ImageView>(ViewIds.newsStoryImageView))
    val timestamp = item.date
    itemView.findViewById<TextView>(ViewIds.dateTime).text = DateUtils2.relativeTimeFromString(timestamp.toString())
    itemView
      .findViewById<View>(ViewIds.clickableOverlay)
      .setOnClickListener { view: View? ->
        AnalyticsLogger.logPostClicked(item.id, item.type)
        val intent = Intent(
          itemView.context, NewsLensStoryDetailsActivity::class.java
        )
        // The whole story goes in under the key "item", so the receiving screen has to read that
        // same key.
        intent.putExtra("item", item)
        itemView.context.startActivity(intent)
      }
  }

  fun recycle() {}
}
