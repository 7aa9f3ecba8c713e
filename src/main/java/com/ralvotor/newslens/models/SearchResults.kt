package com.ralvotor.newslens.models

/** One section of the results list ("Related Articles", "Related Photos", "Related Videos"). */
data class SearchResults(
    val title: String?,
    val stories: List<NewsStory>?
)
