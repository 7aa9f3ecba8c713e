package com.ralvotor.newslens.models

/**
 * One row of the recent image searches: the image's Uri, the uploaded file's path and name, where
 * the image came from, the server's JSON answer and when the search was made (epoch millis).
 */
data class RecentSearch(
    val uri: String,
    val entity: String,
    val entityImage: String,
    val entityType: String,
    val entityType2: String,
    val timestamp: Long,
    val id: Long = 0
)
