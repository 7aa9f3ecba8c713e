// Stand-in for what the retired kotlin-android-extensions plugin generated for layout
// activity_search_results: code keeping `import kotlinx.android.synthetic.main.activity_search_results.*`
// compiles unchanged.
package kotlinx.android.synthetic.main.activity_search_results

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.news.binding.R

/**
 * Each of these getters looks the view up again with findViewById on every read, searching the
 * activity's current content, so nothing is cached. The view found under the id is cast to the
 * declared type, so a view of another class under that id fails with ClassCastException.
 */
val Activity.recentEntities: ConstraintLayout get() = findViewById(R.id.recentEntities)
val Activity.expandShrinkButton: ImageView get() = findViewById(R.id.expandShrinkButton)
val Activity.entitiesRecyclerView: RecyclerView get() = findViewById(R.id.entitiesRecyclerView)
val Activity.newsLensResultsRecyclerView: RecyclerView get() = findViewById(R.id.newsLensResultsRecyclerView)
val Activity.refreshEntitiesData: Button get() = findViewById(R.id.refreshEntitiesData)
