package com.ralvotor.newslens.domains.search

import com.ralvotor.newslens.models.RecentSearch

/** Access to the stored recent image searches (RWNewsLensDatabase.recentSearchDao()). */
interface RecentSearchDao {
    suspend fun insert(recentSearch: RecentSearch)

    /** Every stored search, newest first. */
    suspend fun getAll(): List<RecentSearch>
}
