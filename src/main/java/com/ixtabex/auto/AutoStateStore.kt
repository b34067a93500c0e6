package com.ixtabex.auto

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object AutoStateStore {

    @Volatile
    var isConnected: Boolean = false
        private set

    @Volatile
    var supportsVideoPlayback: Boolean = false
        private set

    @Volatile
    var carScreenAvailable: Boolean = false
        private set

    /**
     * Each listener is a single slot: assigning one replaces the previous one, and null silences
     * it.
     */
    @Volatile
    var onConnectionChanged: ((Boolean, Boolean, String) -> Unit)? = null

    @Volatile
    var onItemSelected: ((AutoStreamingItem) -> Unit)? = null

    @Volatile
    var onItemsUpdated: (() -> Unit)? = null

    /**
     * Used at startup and whenever updateItems receives an empty list, so the browser never shows
     * empty tabs from an empty update.
     */
    private val defaultItems = listOf(
        AutoStreamingItem("youtube", "YouTube", "Plays on the car screen", "https://m.youtube.com", "video", false),
        AutoStreamingItem("twitch", "Twitch", "Live streams on the car screen", "https://m.twitch.tv", "video", false),
        AutoStreamingItem("vimeo", "Vimeo", "Plays on the car screen", "https://vimeo.com/watch", "video", false),
        AutoStreamingItem("spotify", "Spotify", "Music & Podcasts", "https://open.spotify.com", "audio", false),
    )

    private val _items = CopyOnWriteArrayList(defaultItems)

    /** Stable snapshot of the currently known streaming items. */
    val items: List<AutoStreamingItem>
        get() = synchronized(_items) { _items.toList() }

    fun statusMessage(): String {
        return if (isConnected) {
            // A car screen outranks parked video support when both flags are set.
            if (carScreenAvailable) {
                "Android Auto Connected · Car Screen Ready"
            } else if (supportsVideoPlayback) {
                "Android Auto Connected · Parked Video Ready"
            } else {
                "Android Auto Connected · Companion Mode"
            }
        } else {
            "Android Auto Ready (Connect USB/Wireless or DHU)"
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stores the latest connection state and reports it to the listener
     * currently registered in [onConnectionChanged]. Notifications are
     * delivered on the **main looper**.
     */
    fun updateConnection(
        isConnected: Boolean,
        supportsVideoPlayback: Boolean = false,
        carScreenAvailable: Boolean = false,
    ) {
        // All three fields are written on every call, so omitted flags reset to false.
        this.isConnected = isConnected
        this.supportsVideoPlayback = supportsVideoPlayback
        this.carScreenAvailable = carScreenAvailable

        // Built before posting, so the message matches this call's values even if another update
        // runs first. The listener itself is read when the post runs.
        val message = statusMessage()
        mainHandler.post {
            onConnectionChanged?.invoke(isConnected, supportsVideoPlayback, message)
        }
    }

    /**
     * Forwards a selection event to the listener registered in
     * [onItemSelected] on the main looper.
     */
    fun notifyItemSelected(item: AutoStreamingItem) {
        mainHandler.post { onItemSelected?.invoke(item) }
    }

    fun updateItems(newItems: List<AutoStreamingItem>) {
        // Replaced under the same lock as the snapshot, so no reader sees the list half updated.
        synchronized(_items) {
            _items.clear()
            // An empty list restores the defaults instead of clearing the tabs.
            _items.addAll(if (newItems.isNotEmpty()) newItems else defaultItems)
        }
        mainHandler.post { onItemsUpdated?.invoke() }
    }
}
