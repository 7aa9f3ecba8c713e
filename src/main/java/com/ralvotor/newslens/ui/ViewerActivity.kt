/*
 * Shows an image that arrives either as a local Uri (intent data or EXTRA_STREAM) or as an
 * "image_url" extra, then looks it up through ViewerViewModel. For a local image, onCreate
 * previews it, scales it with resizeImage, writes a JPEG copy into getOutputDirectory and, for
 * content Uris, points selectedUri at that copy; the upload button then compresses that file and
 * sendFile observes the ViewModel's result. For a URL, Glide shows it and fetchImageInfo starts
 * the lookup at once. Both response handlers switch the progress and status views by ResultState,
 * and a result with information opens SearchResultsActivity and finishes this screen.
 */
package com.ralvotor.newslens.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.news.binding.R
import app.api.ApiResult
import app.util.AnalyticsLogger
import app.util.AppState
import app.util.NetworkUtils
import app.util.ResultState

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralvotor.newslens.database.RWNewsLensDatabase
import com.ralvotor.newslens.models.NewsLensData
import com.ralvotor.newslens.ui.searchresults.SearchResultsActivity
import com.ralvotor.newslens.ui.viewer.ViewerViewModel

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality

import kotlinx.android.synthetic.main.activity_viewer.*
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream

class ViewerActivity : AppCompatActivity() {

    /**
     * Holds the local image; onCreate swaps content Uris for the file Uri of the saved copy, so
     * onUploadClicked can treat uri.path as a real file path.
     */
    private var selectedUri: Uri? = null
    private var imageUrl: String? = null

    /**
     * Built on first access, which happens only in sendFile or fetchImageInfo, both reached after
     * onCreate; the factory receives the database instance and the application.
     */
    private val viewModel by lazy {
        val activity = requireNotNull(this) {
            "You can only access the viewModel after onActivityCreated()"
        }
        ViewModelProvider(
            activity,
            ViewerViewModel.ViewerViewModelFactory(
                database = RWNewsLensDatabase.getInstance(activity),
                app = activity.application
            )
        )[ViewerViewModel::class.java]
    }
    private val TAG = ViewerActivity::class.java.simpleName

    /**
     * Stays empty unless the "scanned_from" extra came with a local image; it is only read when a
     * successful upload is added to recent searches.
     */
    private var scannedFrom: String = ""

    /**
     * Uses a "rwnewslens" folder in the first external media directory and falls back to filesDir
     * when there is none or it cannot be created; saveImage and the Uri rewrite in onCreate both
     * call this, so they agree on where the copy lives.
     */
    private fun getOutputDirectory(): File {
        val mediaDir = externalMediaDirs.firstOrNull()?.let {
            File(it, "rwnewslens").apply { mkdirs() }
        }
        return if (mediaDir != null && mediaDir.exists()) mediaDir else filesDir
    }

    /**
     * Shows a toast when offline and returns silently when there is no local image, as on the URL
     * path; compression runs in lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    private fun onUploadClicked() {
        if(NetworkUtils.isNetworkAvailable(this)){
            val uri: Uri = selectedUri ?: return
            val actualImageFile = File(uri.path!!)
            lifecycleScope.launch {
                val compressedImageFile = Compressor.compress(
                    this@ViewerActivity,
                    actualImageFile
                ) {
                    quality(100)
                }
                Log.d(
                    "ViewerActivity",
                    "compressed: ${compressedImageFile.name} ${compressedImageFile.absolutePath} "
                )
                // The original uri goes along with the compressed file's path and name, and these
                // three are what addToRecentSearches stores on success.
                sendFile(uri,compressedImageFile.absolutePath,compressedImageFile.name,compressedImageFile)
            }
        }else{
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show()
        }
    }

    fun getScannedFrom():String{
        return scannedFrom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewer)
        intent?.let {
            // VIEW-style intents carry the image in data, share intents in EXTRA_STREAM; data is
            // checked first.
            selectedUri = intent.data ?: intent.getParcelableExtra(Intent.EXTRA_STREAM)
            if (selectedUri != null) {
                preview.setImageURI(selectedUri)

                if(intent.hasExtra("scanned_from")){
                   scannedFrom =  intent.getStringExtra("scanned_from")!!
                }
                // The full-size image is decoded through the content resolver and only then scaled
                // down, so the saved copy never exceeds the configured bounds except for square
                // images.
                val bitmap = resizeImage(MediaStore.Images.Media.getBitmap(this@ViewerActivity.contentResolver,selectedUri))
                val path = selectedUri!!.path!!
                // Content Uris get their name from the provider's display name, file Uris from the
                // file itself; this name becomes the saved copy's file name.
                val name = if (selectedUri!!.scheme == "content") displayName(selectedUri!!) else selectedUri!!.toFile().name;

                saveImage(bitmap,path,name)
                // A shared content Uri is no file to upload: its saved copy is.
                if (selectedUri!!.scheme == "content") selectedUri = Uri.fromFile(File(getOutputDirectory(), name))

            } else if (intent.hasExtra("image_url")) {
                // The URL path needs no upload tap: the lookup starts here right after the preview
                // load is requested.
                imageUrl = intent.getStringExtra("image_url")
                Glide.with(preview.context).load(imageUrl).into(preview)
                imageUrl?.let {
                    fetchImageInfo(it)
                }

            }
        }

        AppState.config?.toolbarDesignConfig?.let {
            it.backgroundColor
        }

        // Only the local-image path gives this button something to send, since selectedUri stays
        // null when an image URL was used.
        uploadFile.setOnClickListener {
            onUploadClicked()
        }

    }

    /**
     * Falls back to lastPathSegment when the query returns no cursor or no rows; wrapping in
     * File(...).name keeps only the last path component, so "a/b.jpg" becomes "b.jpg" and the copy
     * lands directly in the output directory.
     */
    private fun displayName(uri: Uri): String =
        File(contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment!!).name

    /**
     * Bounds default to 600 and are both replaced by AppState.config.maxSize() when a config
     * exists; a null image is returned as null.
     */
    private fun resizeImage(image:Bitmap?):Bitmap?{

        var maxWidth = 600 // setting 600px as default max width
        var maxHeight = 600

        AppState.config?.let {
            maxWidth = it.maxSize()
            maxHeight = it.maxSize()
        }


        if(image==null) return image;
        val width = image.width
        val height = image.height

        var newWidth = maxWidth;
        var newHeight = maxHeight;
        // Landscape 1200x800 with bound 600 gives widthFactor 2.0, so 600x400; a landscape image
        // already within bounds keeps its size.
        if(width>height){
            if(width>maxWidth){
                val widthFactor = width.toFloat() / maxWidth;
                newHeight = (height / widthFactor).toInt()

            }else{
                newWidth = width
                newHeight =  height
            }

        }else if(height>width){
            if(height>maxHeight){
                val heightFactor = height.toFloat() / maxHeight;
                newWidth = (width / heightFactor).toInt()

            }else{

                newWidth = width
                newHeight =  height
            }
        }

        return Bitmap.createScaledBitmap(image,newWidth,newHeight,true)
    }

    /**
     * Does nothing for a null bitmap; an older file with the same name is deleted first so the new
     * JPEG (quality 90) replaces it.
     */
    private fun saveImage(bitmap: Bitmap?, path: String, name: String) {
        if (bitmap != null) {
            Log.d(TAG, "$path $name")

            val mediaDir = getOutputDirectory()
            val file = File(mediaDir, name)

            if(file.exists()) file.delete()
            try {
                FileOutputStream(file).use { output ->
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    90,
                    output
                );
                output.flush();
                }
                Log.d(TAG, "try");
            } catch (e: Exception) {
                e.printStackTrace();
                Log.d(TAG, "exception: $e");
            }
        }
    }

    private fun sendFile(uri: Uri, absolutePath: String, name: String, file:File) {
        // Observing with this activity as owner ties delivery to its lifecycle; every state the
        // ViewModel emits, loading included, goes to the handler.
        viewModel.sendFile(file).observe(this) {response->
            handleUploadResponseWithFile(uri, absolutePath,name,response)
        }
    }

    private fun fetchImageInfo(imageUrl: String) {
       viewModel.fetchDataByImageUrl(imageUrl)
             .observe(this){ response -> handleImageUrlResponse(response)}
    }

    /**
     * A null result is ignored; on SUCCESS the JsonObject is turned back into text and parsed by
     * Gson into NewsLensData, and hasInformation decides between opening results and showing the
     * not-found message; SUCCESS with null data only hides the spinner and status.
     */
    private fun handleUploadResponseWithFile(uri: Uri, absolutePath: String, name: String, result: ApiResult<*>?) {
        result?.let {
            when (it.status) {
                ResultState.SUCCESS -> {
                    progressBar.visibility = View.GONE
                    statusMessageTextView.visibility=View.GONE
                    val json = result.data as JsonObject?
                    json?.let {
                        val model = Gson().fromJson(json.toString(), NewsLensData::class.java)
                        if (model.hasInformation()) {
                            AnalyticsLogger.logEntitiesStatus(1)
                            startActivity(
                                Intent(this, SearchResultsActivity::class.java).apply {
                                    // Runs while the Intent is being built, so the search is
                                    // recorded before startActivity and finish.
                                    viewModel.addToRecentSearches(uri,absolutePath,name,getScannedFrom(),json.toString())
                                    putExtra("json", json.toString())
                                    putExtra("news_lens_data", model)
                                })
                            finish()
                        } else {
                            AnalyticsLogger.logEntitiesStatus(0)
                            statusMessageTextView?.let {
                                it.visibility = View.VISIBLE
                                it.text = "No information found in image"
                                it.setTextColor(it.resources.getColor(R.color.error_text_color))
                            }
                        }
                    }
                }
                // Preview and upload button are hidden while the lookup runs; the ERROR branch
                // does not show the upload button again.
                ResultState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                    statusMessageTextView.visibility = View.VISIBLE
                    preview.visibility= View.GONE
                    uploadFile.visibility= View.GONE
                    statusMessageTextView.text = "Getting information from uploaded image"

                }
                ResultState.ERROR -> {
                    progressBar.visibility = View.GONE;
                    preview.visibility= View.GONE
                    statusMessageTextView?.let {
                        it.visibility = View.VISIBLE
                        it.text = "No information found in image"
                        it.setTextColor(it.resources.getColor(R.color.error_text_color))
                    }
                    // When offline the toast shows the no-network string, otherwise the error
                    // message carried by the result.
                    if(!NetworkUtils.isNetworkAvailable(this)){
                        Toast.makeText(this,R.string.no_network, Toast.LENGTH_LONG).show()
                    }else{
                        Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Same state handling as the upload handler, except that nothing is added to recent searches,
     * since a URL lookup has no local file or Uri to store.
     */
    private fun handleImageUrlResponse(result: ApiResult<*>?) {
        result?.let {
            when (it.status) {
                ResultState.SUCCESS -> {
                    progressBar.visibility = View.GONE
                    statusMessageTextView.visibility=View.GONE
                    val json = result.data as JsonObject?
                    json?.let {
                        val model = Gson().fromJson(json.toString(), NewsLensData::class.java)
                        if (model.hasInformation()) {
                            AnalyticsLogger.logEntitiesStatus(1)
                            startActivity(
                                Intent(this, SearchResultsActivity::class.java).apply {
                                    putExtra("json", json.toString())
                                    putExtra("news_lens_data", model)
                                })
                            finish()
                        } else {
                            AnalyticsLogger.logEntitiesStatus(0)
                            statusMessageTextView?.let {
                                it.visibility = View.VISIBLE
                                it.text = "No information found in image"
                                it.setTextColor(it.resources.getColor(R.color.error_text_color))
                            }
                        }
                    }
                }
                ResultState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                    statusMessageTextView.visibility = View.VISIBLE
                    preview.visibility= View.GONE
                    uploadFile.visibility= View.GONE
                    statusMessageTextView.text = "Getting information from uploaded image"

                }
                ResultState.ERROR -> {
                    progressBar.visibility = View.GONE;
                    preview.visibility= View.GONE
                    statusMessageTextView?.let {
                        it.visibility = View.VISIBLE
                        it.text = "No information found in image"
                        it.setTextColor(it.resources.getColor(R.color.error_text_color))
                    }
                    if(!NetworkUtils.isNetworkAvailable(this)){
                        Toast.makeText(this,R.string.no_network, Toast.LENGTH_LONG).show()

                    }else{
                        Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();

                    }

                }
            }
        }
    }

}
