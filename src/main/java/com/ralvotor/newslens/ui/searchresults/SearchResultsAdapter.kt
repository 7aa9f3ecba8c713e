/*
 * Builds the rows of a search-results list and picks a row layout and holder class for each story.
 * getItemViewType maps a story's type string to a view type, and onCreateViewHolder inflates the
 * layout for that type. onBindViewHolder then binds according to the holder's class. Photo stories
 * use PhotoViewHolder and video stories use the inner ResultViewHolder. Any other type uses
 * NewsStoryViewHolder. An empty list maps to the error view type.
 */
package com.ralvotor.newslens.ui.searchresults

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralvotor.newslens.models.NewsStory
import com.ralvotor.newslens.ui.storydetails.NewsLensStoryDetailsActivity
import app.util.AnalyticsLogger
import app.util.DateUtils2

class SearchResultsAdapter(private val context: Context, private val searchResults: List<NewsStory>,private val sectionTitle:String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type ids only need to be distinct. TYPE_NEWS_VIDEOS has no branch of its own in
     * onCreateViewHolder, so it ends up with the default ResultViewHolder.
     */
    private val TYPE_NEWS_LEFT_IMAGE_BANNER_CARD = 2
    private val TYPE_NEWS_PHOTOS = 3
    private val TYPE_ERROR = 0
    private val TYPE_NEWS_VIDEOS = 1
    /**
     * Example: type "photos" gives TYPE_NEWS_PHOTOS and "videos" gives TYPE_NEWS_VIDEOS. "news" or
     * any other string falls through to TYPE_NEWS_LEFT_IMAGE_BANNER_CARD. The empty check comes
     * first, so the list is never indexed while it is empty.
     */
    override fun getItemViewType(position: Int): Int {
        if (searchResults.isNotEmpty()) {
            val newsPost = searchResults[position]
            if (newsPost.type == "photos") return TYPE_NEWS_PHOTOS
            if (newsPost.type == "videos") return TYPE_NEWS_VIDEOS
        } else return TYPE_ERROR
        return TYPE_NEWS_LEFT_IMAGE_BANNER_CARD
    }

    /**
     * It is inner so it can read the adapter's searchResults and context. It binds by position
     * rather than by story.
     */
    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun reset(){

        }

        fun bind(position: Int) {
            val newsPost = this@SearchResultsAdapter.searchResults[position]
            itemView.findViewById<TextView>(app.news.binding.ViewIds.title).text = newsPost.title
            // media type 1 gets the play icon and a video thumbnail
            if (newsPost.mediaType == 1) {
                // The safe call leaves the row as it is when the inflated layout has no play icon.
                itemView.findViewById<ImageButton>(app.news.binding.ViewIds.play_icon)
                    ?.visibility = View.VISIBLE
                Glide.with(itemView)
                    .load(newsPost.image!!.url)
                    .into(itemView.findViewById<ImageView>(app.news.binding.ViewIds.video_thumbnail))
            }
            // The date is converted to a string first, and DateUtils2 turns that string into a
            // relative time label.
            itemView.findViewById<TextView>(app.news.binding.ViewIds.postTime).text =
                DateUtils2.relativeTimeFromString(newsPost.date.toString())
            itemView.findViewById<View>(app.news.binding.ViewIds.clickableOverlay).setOnClickListener {
                val intent = Intent(
                    itemView.context,
                    NewsLensStoryDetailsActivity::class.java
                )
                intent.putExtra("item", newsPost)
                AnalyticsLogger.logPostClicked(newsPost.id,newsPost.type)

                // The activity is started through the Context passed to the adapter, not through
                // the row view's context.
                this@SearchResultsAdapter.context.startActivity(intent)
            }
        }
    }


    /**
     * Each holder class gets the data its bind method expects. ResultViewHolder and
     * ErrorViewHolder take the position, while PhotoViewHolder and NewsStoryViewHolder take the
     * story itself. NewsStoryViewHolder is cleared with recycle instead of reset.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ResultViewHolder) {
            holder.reset()
            holder.bind(position)

        } else {
            if (holder is NewsStoryViewHolder) {
                holder.recycle()
                holder.bind(searchResults[position])


            } else if (holder is PhotoViewHolder){
                holder.reset()
                holder.bind(searchResults[position])

            }
            else if (holder is ErrorViewHolder){
                holder.reset()
                holder.bind(position)
            }
        }
    }

    /**
     * The checks run in this order: error, banner card, photos. Every other view type, including
     * TYPE_NEWS_VIDEOS, gets item_search_results and a ResultViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_ERROR){
            val itemView = LayoutInflater.from(parent.context)
                .inflate(app.news.binding.LayoutIds.item_error_view, parent, false)
            return ErrorViewHolder(itemView)
        }
        if (viewType == TYPE_NEWS_LEFT_IMAGE_BANNER_CARD){

            val itemView = LayoutInflater.from(parent.context)
                .inflate(app.news.binding.LayoutIds.item_left_image_banner_card_view, parent, false)
            return NewsStoryViewHolder(itemView)
        } else if (viewType == TYPE_NEWS_PHOTOS){
            val itemView = LayoutInflater.from(parent.context)
                .inflate(app.news.binding.LayoutIds.item_photos_view, parent, false)
            return PhotoViewHolder(itemView)
        }
        val itemView = LayoutInflater.from(parent.context)
            .inflate(app.news.binding.LayoutIds.item_search_results, parent, false)
        return ResultViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A "Related Articles" section shows at most 5 rows.
        if (sectionTitle== "Related Articles") return minOf(5, searchResults.size)
        return searchResults.size
    }

}
