/*
 * Supplies one GalleryImageFragment for each gallery in the story's attachments. A null story,
 * null attachments or a null gallery list give a count of zero, so the pager shows no pages.
 */
package com.ralvotor.newslens.ui.storydetails

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralvotor.newslens.models.NewsStory

class PhotoGalleryPagerAdapter(supportFragmentManager: FragmentManager, newsStory: NewsStory?) :
    FragmentPagerAdapter(supportFragmentManager) {
    private val story = newsStory
    override fun getCount(): Int {
        return story?.attachments?.galleries?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        val gallery = story?.attachments?.galleries?.get(position)
        return GalleryImageFragment.newInstance(gallery!!)
    }
}
