package com.ralvotor.newslens.models.config

/**
 * NewsLens look and limits: the longest side of an image before upload (px), the screens' design
 * values and the toolbar design.
 */
data class NewsLensConfig(
    val maxImageSize: Int = 600,
    val design: Map<String, String>? = null,
    val toolbarDesignConfig: ToolbarDesignConfig? = null
) {
    fun maxSize(): Int = maxImageSize

    /** Toolbar design: its background colour as "#RRGGBB". */
    data class ToolbarDesignConfig(
        val backgroundColor: String? = null
    )
}
