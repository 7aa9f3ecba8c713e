// Stand-in for what the retired kotlin-android-extensions plugin generated for layout activity_viewer:
// code keeping `import kotlinx.android.synthetic.main.activity_viewer.*` compiles unchanged.
package kotlinx.android.synthetic.main.activity_viewer

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.news.binding.R

val Activity.preview: ImageView get() = findViewById(R.id.preview)
val Activity.uploadFile: Button get() = findViewById(R.id.uploadFile)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.statusMessageTextView: TextView get() = findViewById(R.id.statusMessageTextView)
