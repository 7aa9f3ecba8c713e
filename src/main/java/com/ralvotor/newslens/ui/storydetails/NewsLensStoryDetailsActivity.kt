/*
 * Shows one NewsStory received as the "item" parcelable extra. The toolbar title is set from the
 * story type, and a photo gallery fragment or a story details fragment is placed in the frame
 * layout. The toolbar must be installed as the support action bar first, because supportActionBar
 * is null until then. The options menu offers up navigation and a share action that sends the
 * story's title and body as plain text.
 */
package com.ralvotor.newslens.ui.storydetails

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.ralvotor.newslens.models.NewsStory

class NewsLensStoryDetailsActivity: AppCompatActivity() {
    private var newsStory: NewsStory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(app.news.binding.LayoutIds.activity_story_details_news_lens)
        setSupportActionBar(findViewById<MaterialToolbar>(app.news.binding.ViewIds.toolbar))
        newsStory = intent?.getParcelableExtra("item")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // A null story, or a type other than these three, leaves the toolbar title unchanged.
        when(newsStory?.type){
            "news" -> {
                supportActionBar?.title = "Read Story"
            }
            "photos" -> {
                supportActionBar?.title = "View Story"
            }
            "videos" -> {
                supportActionBar?.title = "Watch Story"
            }
        }
        // The test uses contains, not equality, so any type that includes "photos" gets the
        // gallery. "news" and "videos" get StoryDetailsFragment. A null story adds no fragment at
        // all.
        newsStory?.let { story ->
            if(story.type.contains("photos")){
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(app.news.binding.ViewIds.frameLayout,
                    PhotoGalleryFragment.newInstance(story), "StoryDetails")
                transaction.commit()
            }else {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(app.news.binding.ViewIds.frameLayout,
                    StoryDetailsFragment.newInstance(story), "StoryDetails")
                transaction.commit()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(app.news.binding.MenuIds.menu_story_details, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow behaves like the system back button.
            android.R.id.home -> {
                // Handle the back button click here
                super.onBackPressed()
                true
            }
            app.news.binding.ViewIds.nav_share->{
                // Handle the menu item click here
                sharePost()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun sharePost(){
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TITLE, newsStory?.title.toString())
            // With a null story the templates print "null". Example: title "Flood" and body "Roads
            // closed" are sent as "Flood", a newline, then "Roads closed".
            putExtra(Intent.EXTRA_TEXT, "${newsStory?.title}\n${newsStory?.body}")
            type = "text/plain"
        }

        // A null chooser title shows the system share sheet with its default heading.
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)

    }
}
