/*
 * Shows one gallery item as a captioned image. newInstance packs the Gallery into the fragment
 * arguments, onCreate unpacks it, and onViewCreated sets the caption text and has Glide load
 * imageUrl into the image view. Without arguments the inflated layout stays unfilled.
 */
package com.ralvotor.newslens.ui.storydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.news.binding.LayoutIds
import app.news.binding.ViewIds
import com.bumptech.glide.Glide
import com.ralvotor.newslens.models.Gallery

class GalleryImageFragment : Fragment() {
    /**
     * Null until onCreate reads the argument, and stays null if the fragment was built without
     * newInstance, in which case onViewCreated binds nothing.
     */
    private var gallery: Gallery? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            gallery = it.getParcelable(GalleryImageFragment.ARG_PARAM1)
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.fragment_news_lens_photo_gallery_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gallery?.let {
            view.findViewById<TextView>(ViewIds.captionTextView).text = it.caption
            Glide.with(context!!)
                    .load(it.imageUrl)
                    .into(view.findViewById<ImageView>(ViewIds.galleryImage))
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    companion object {
        private const val ARG_PARAM1 = "param1"

        /**
         * Arguments are restored when the fragment is recreated, so the item survives
         * configuration changes, unlike a constructor parameter.
         */
        fun newInstance(gallery: Gallery) =
                GalleryImageFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_PARAM1, gallery)
                    }
                }
    }


}
