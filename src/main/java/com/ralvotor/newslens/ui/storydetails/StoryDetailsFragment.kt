/*
 * Renders one story passed in as a parcelable argument and, for video stories, drives an ExoPlayer
 * bound to the layout's video view. The player lives only between paired lifecycle callbacks:
 * onStart and onStop on API 24 and above, onResume and onPause below it. releasePlayer saves the
 * play state, window and position, and preparePlayer restores them. Share buttons go through
 * share, which narrows an ACTION_SEND intent to an installed app when one matches and always shows
 * a chooser.
 */
package com.ralvotor.newslens.ui.storydetails

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.news.binding.LayoutIds
import app.news.lens.databinding.FragmentStoryDetailsNewsLensBinding
import app.util.AppState
import app.util.DateUtils2
import app.util.PlayerEventListener
import app.news.lens.viewmodels.StoryDetailsViewModel
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.Util
import com.ralvotor.newslens.models.NewsStory

/**
 * Story page showing the title, update time and HTML description. Media type 1 stories with a video
 * attachment get a player; all others get the story image. Share buttons sit below.
 */
class StoryDetailsFragment : Fragment() {
    private val TAG: String = StoryDetailsFragment::class.java.simpleName
    private var story: NewsStory? = null
    /**
     * Built on first access in onCreateView from the host activity's application, so the activity
     * must already be attached; the model is scoped to this fragment.
     */
    private val viewModel by lazy {
        requireNotNull(this) { "You can only access the viewModel after onActivityCreated()" }
        activity!!.application.run {
            ViewModelProvider(this@StoryDetailsFragment, StoryDetailsViewModel.Factory(this)).get(StoryDetailsViewModel::class.java)
        }
    }

    private lateinit var binding: FragmentStoryDetailsNewsLensBinding
    private var player: SimpleExoPlayer? = null
    /**
     * Carried across player instances: releasePlayer copies these from the old player and
     * preparePlayer applies them, so the first start plays at window 0, position 0.
     */
    private var playWhenReady = true
    private var currentWindow: Int = 0
    private var playbackPosition: Long = 0
    /**
     * Set only in onViewCreated for video stories, which runs before the onStart or onResume that
     * call preparePlayer.
     */
    private lateinit var audioAttributes: AudioAttributes
    private var eventListener: PlayerEventListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            story = it.getParcelable(StoryDetailsFragment.ARG_PARAM1)
        }


    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_story_details_news_lens, container, false)
        binding.apply {
            // Ties bound observable data to the view lifecycle rather than the fragment's, which
            // can outlive its view.
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@StoryDetailsFragment.viewModel
        }
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Below API 24 the player is released here; on 24 and above onStop does it instead.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()

        }
    }

    override fun onResume() {
        super.onResume()
        // On API 24 and above this only rebuilds a missing player; the media check keeps non-video
        // stories from ever creating one.
        if (Util.SDK_INT < Build.VERSION_CODES.N || player == null) {
            story?.let {
                if (it.mediaType == 1 && it.attachments?.video != null) {
                    preparePlayer()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            story?.let {
                if (it.mediaType == 1 && it.attachments?.video != null) {
                    preparePlayer()
                }
            }
        }

    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no story argument nothing is bound and the share buttons get no listeners.
        story?.let { data ->
            binding.apply {
                heading.text = data.title
                date.text = "Updated: ${
                DateUtils2.formatUnixTime(data.updatedAt, "dd-MMMM-yyyy kk:mm:ss")
                }"

                data.description?.let {
                    // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument
                    // overload. A null description leaves desc as the layout set it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        desc.text = Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        @Suppress("DEPRECATION")
                        desc.text = Html.fromHtml(it)
                    }
                }

                // media type 1 marks a video story; other stories show their image
                if (data.mediaType == 1 && data.attachments?.video != null) {
                    val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // preparePlayer passes these with true, so the player manages audio focus
                    // itself.
                    audioAttributes = AudioAttributes.Builder().apply {
                        setUsage(1)
                        setContentType(3)
                    }.build()
                    // Creates the player; the later onStart or onResume call reuses it and only
                    // resets media, position and listener.
                    preparePlayer()
                } else {
                    image.visibility = View.VISIBLE
                    video.visibility = View.GONE
                    // A mediaType 1 story without a video attachment also lands here, and any
                    // story shown here must have a non-null image.
                    Glide.with(image).load(data.image!!.url).into(image)
                }

                // Each button passes one key to share; the default button's empty key matches no
                // branch, leaving every text/plain handler available.
                shareDefault.setOnClickListener { shareDefault(it) }
                shareWhatsapp.setOnClickListener { shareWhatsapp(it) }
                shareInstagram.setOnClickListener { shareInstagram(it) }
                shareTwitter.setOnClickListener { shareTwitter(it) }
                shareFacebook.setOnClickListener { shareFacebook(it) }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun shareDefault(view: View) {
        this.share("")
    }

    private fun shareWhatsapp(view: View) {
        this.share("whatsappShare")
    }

    private fun shareInstagram(view: View) {
        this.share("instagramShare")
    }

    private fun shareTwitter(view: View) {
        this.share("twitterShare")
    }

    private fun shareFacebook(view: View) {
        this.share("fbShare")
    }

    private fun share(pkg: String) {
        var share = Intent()
        share.run {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TITLE, "${story?.title}")
            putExtra(Intent.EXTRA_TEXT, "${story?.title}\n${story?.url}")
            type = "text/plain"
        }

        // For example twitterShare with an installed app whose package contains
        // com.twitter.android pins the intent to that app; an empty result leaves it unpinned.
        if (applySharePackage(pkg, share).isNotEmpty()) {
            share.setPackage(applySharePackage(pkg, share))
        }
        // Even a pinned intent goes through the chooser; the null argument means no chooser title.
        share = Intent.createChooser(share, null)
        startActivity(share)

    }

    /**
     * Maps a share key, case-insensitively, to a package fragment, looks it up and sets the found
     * package on share as a side effect. Returns that package, or an empty string for an unknown
     * key or no installed match.
     */
    private fun applySharePackage(pkg: String, share: Intent): String {
        var packageName = ""
        when {
            pkg.equals("fbShare", ignoreCase = true) -> {
                packageName = findSharePackage(share, "com.facebook.katana")
                if (packageName.isNotEmpty()) {
                    share.setPackage(packageName)
                }
            }
            pkg.equals("gmailShare", ignoreCase = true) -> {
                packageName = findSharePackage(share, "com.google.android.gm")
                if (packageName.isNotEmpty()) {
                    share.setPackage(packageName)
                }
            }
            pkg.equals("twitterShare", ignoreCase = true) -> {
                packageName = findSharePackage(share, "com.twitter.android")
                if (packageName.isNotEmpty()) {
                    share.setPackage(packageName)
                }
            }
            pkg.equals("whatsappShare", ignoreCase = true) -> {
                packageName = findSharePackage(share, "com.whatsapp")
                if (packageName.isNotEmpty()) {
                    share.setPackage(packageName)
                }
            }
            pkg.equals("instagramShare", ignoreCase = true) -> {
                packageName = findSharePackage(share, "com.instagram.android")
                if (packageName.isNotEmpty()) {
                    share.setPackage(packageName)
                }
            }
        }
        return packageName
    }

    /**
     * Queries the package manager through AppState's application context for activities handling
     * share and returns the first whose lowercased package name contains pkgName. The substring
     * test only matches if pkgName is lowercase, and any exception is reported the same as no
     * match.
     */
    private fun findSharePackage(share: Intent, pkgName: String): String {
        try {
            val ctx = AppState.appContext!!
            var pkgManager: PackageManager? = null
            pkgManager = ctx.packageManager
            val resInfo = pkgManager!!.queryIntentActivities(share, 0)
            if (!resInfo.isEmpty()) {
                for (resolveInfo in resInfo) {
                    val lowerCase = resolveInfo.activityInfo.packageName.lowercase()
                    if (lowerCase.contains(pkgName)) {
                        return resolveInfo.activityInfo.packageName
                    }
                }
            }
        } catch (e: Exception) {
        }

        return ""
    }

    private fun preparePlayer() {
        if (player == null) {
            // Caps track selection at standard-definition video.
            val trackSelector = DefaultTrackSelector(context!!)
            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .also {
                                it
                                        .setMaxVideoSizeSd()
                            }
            )
            player =
                    SimpleExoPlayer.Builder(context!!)
                            .also {
                                it.setTrackSelector(trackSelector)
                            }
                            .build()

        }
        story?.let {
            binding.video.player = player
            // Plays only the first video attachment; the list must be non-empty and its url
            // non-null.
            val video = story?.attachments?.video?.get(0)!!
            val mediaSource = MediaItem.fromUri(Uri.parse(video.url!!))
            player?.apply {
                setMediaItem(mediaSource)
                setPlayWhenReady(this@StoryDetailsFragment.playWhenReady)
                seekTo(currentWindow, playbackPosition)
                // Removing the previous listener keeps a reused player from reporting each event
                // twice.
                eventListener?.let { removeListener(it) }
                eventListener = PlayerEventListener()
                addListener(eventListener!!)
                setAudioAttributes(this@StoryDetailsFragment.audioAttributes, true)
                prepare()

            }
        }
    }

    /**
     * Nulling player is what makes preparePlayer and onResume build a fresh one next time.
     */
    private fun releasePlayer() {
        player?.let {
            playWhenReady = it.playWhenReady
            playbackPosition = it.currentPosition
            currentWindow = it.currentWindowIndex
            // Relies on preparePlayer having attached eventListener to this player.
            it.removeListener(eventListener!!)
            it.release()
            player = null

        }
    }


    companion object {
        /**
         * Key shared by newInstance and onCreate for the story Parcelable.
         */
        private const val ARG_PARAM1 = "item"

        fun newInstance(item: NewsStory) =
                StoryDetailsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_PARAM1, item)
                    }
                }
    }
}
