/*
 * Hosts a ViewPager that pages through the galleries of one NewsStory. newInstance stores the
 * story in the arguments bundle under ARG_PARAM1, and onCreate reads it back. onViewCreated then
 * builds a PhotoGalleryPagerAdapter from it, so the story is already set when the adapter is made.
 * Arguments are restored when the fragment is recreated. The pager uses childFragmentManager
 * because its pages are nested inside this fragment.
 */
package com.ralvotor.newslens.ui.storydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ralvotor.newslens.models.NewsStory

class PhotoGalleryFragment : Fragment() {
    private var newsStory: NewsStory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            newsStory = it.getParcelable(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(app.news.binding.LayoutIds.fragment_news_lens_photo_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pagerAdapter = PhotoGalleryPagerAdapter(childFragmentManager, newsStory)
        requireView().findViewById<ViewPager>(app.news.binding.ViewIds.pager).adapter = pagerAdapter

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        const val ARG_PARAM1 = "param1"
        /**
         * This lets Java callers reach newInstance directly on the class, without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(newsStory: NewsStory) =
            PhotoGalleryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, newsStory)
                }
            }
    }
}
