/*
 * Wraps the recent-search DAO: loadRecentSearches suspends on getAll and returns its result
 * unchanged.
 */
package com.ralvotor.newslens.ui.recentsearches

import com.ralvotor.newslens.domains.search.RecentSearchDao
import com.ralvotor.newslens.models.RecentSearch

class RecentSearchesRepository(
    private val dao: RecentSearchDao
) {
    /* SUSPENDS */
    suspend fun loadRecentSearches(): List<RecentSearch> = dao.getAll()
}
