package com.ralvotor.newslens.models

/** Body of a story search: a success flag and the stories found. */
data class NewsStoryData(
    val isSuccess: Boolean? = null,
    val stories: ArrayList<NewsStory>? = null
)
