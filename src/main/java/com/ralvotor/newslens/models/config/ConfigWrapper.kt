package com.ralvotor.newslens.models.config

/** The NewsLens settings as the app holds them (AppState.settings). */
data class ConfigWrapper(
    val config: NewsLensConfig? = null
)
