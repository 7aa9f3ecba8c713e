/*
 * Hosts the recent-searches screen. It sets a Material toolbar as the action bar with Up
 * navigation shown, logs the current app config, and places RecentSearchesFragment into the frame
 * layout. Pressing Up is treated the same as pressing Back.
 */
package com.ralvotor.newslens.ui.recentsearches

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.news.binding.LayoutIds
import app.news.binding.ViewIds
import app.util.AppState
import com.google.android.material.appbar.MaterialToolbar
import com.ralvotor.newslens.ui.RecentSearchesFragment

class RecentSearchesActivity : AppCompatActivity() {

    /* MEMBERS */
    private val tag = RecentSearchesActivity::class.java.simpleName

    /* INIT */
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_recent_searches)
        setSupportActionBar(findViewById<MaterialToolbar>(ViewIds.toolbar))

        // The action bar can be null if the theme provides none, so the Up setup is applied only
        // when it exists.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        Log.d(tag, "design: ${AppState.config}")

        // Read the design from the app config
        AppState.config?.design

        // Show recent searches fragment
        supportFragmentManager.beginTransaction().apply {
            // This runs on every onCreate, recreation included, so a new fragment instance always
            // replaces whatever the container holds, under the tag "RecentSearches".
            replace(ViewIds.frameLayout, RecentSearchesFragment.create(), "RecentSearches")
        }.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // Returning true marks the home item as handled after going back.
        android.R.id.home -> { super.onBackPressed(); true }
        else -> super.onOptionsItemSelected(item)
    }
}
