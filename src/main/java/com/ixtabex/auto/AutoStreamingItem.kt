/*
 * Holds one browsable entry that both the store and the media browser use.
 */
package com.ixtabex.auto

data class AutoStreamingItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val url: String,
    val category: String,
    val isDirectMediaStream: Boolean,
)
