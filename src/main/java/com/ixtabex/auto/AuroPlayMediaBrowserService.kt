/*
 * Serves a media host a two-folder browse tree built from AutoStateStore. Items whose category is
 * not "custom" go under the services folder, and "custom" ones go under the streams folder.
 * onCreate builds a paused, active session, publishes its token, marks the store connected and
 * registers a listener that refreshes all three ids. Picking an item only forwards it to the store
 * and shows its metadata; playback stays paused at position 0.
 */
package com.ixtabex.auto

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat

class AuroPlayMediaBrowserService : MediaBrowserServiceCompat() {

    /**
     * Created in onCreate; sessionCallback and onDestroy both use it, so neither may run before
     * onCreate.
     */
    private lateinit var mediaSession: MediaSessionCompat

    companion object {
        /**
         * The three ids below are the only parent ids onLoadChildren answers; any other id gets an
         * empty list.
         */
        private const val ROOT_ID = "auroplay_root"
        private const val TAB_SERVICES = "auroplay_services"
        private const val TAB_STREAMS = "auroplay_streams"
        /**
         * Applied on create, after a selection and on pause. Play-from-media-id stays in, so the
         * host keeps letting the user pick items.
         */
        private const val PLAY_PAUSE_STOP: Long = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
        /**
         * Both hints are sent with value 1, the list-row style, for folders and playable items
         * alike.
         */
        private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
        private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
        private const val CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1
    }

    override fun onCreate() {
        super.onCreate()

        mediaSession = MediaSessionCompat(this, "AuroPlayMediaSession").apply {
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            setCallback(sessionCallback)
            setPlaybackState(state(PlaybackStateCompat.STATE_PAUSED, PLAY_PAUSE_STOP))
            isActive = true
        }

        // Publishing the token lets browsers that connect through onGetRoot reach this session's
        // controls.
        sessionToken = mediaSession.sessionToken
        // Passing the store's own video and car-screen flags back changes only isConnected;
        // omitting them would reset both to false through the default arguments.
        AutoStateStore.updateConnection(
            isConnected = true,
            supportsVideoPlayback = AutoStateStore.supportsVideoPlayback,
            carScreenAvailable = AutoStateStore.carScreenAvailable
        )

        // This replaces any earlier listener; updateItems calls it on the main looper, and the
        // host then reloads the root and both folders.
        AutoStateStore.onItemsUpdated = {
            notifyChildrenChanged(ROOT_ID)
            notifyChildrenChanged(TAB_SERVICES)
            notifyChildrenChanged(TAB_STREAMS)
        }
    }

    override fun onDestroy() {
        AutoStateStore.onItemsUpdated = null
        // While a car screen is available, the disconnect is left to IxtaBexSession.onDestroy,
        // because reporting it here would also clear carScreenAvailable.
        if (!AutoStateStore.carScreenAvailable) {
            AutoStateStore.updateConnection(isConnected = false, supportsVideoPlayback = false)
        }
        mediaSession.isActive = false
        mediaSession.release()
        super.onDestroy()
    }

    /**
     * Every caller gets the same root and hints; the package, uid and root hints are not
     * consulted.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        val extras = Bundle().apply {
            putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE)
            putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE)
        }
        return BrowserRoot(ROOT_ID, extras)
    }

    /**
     * Answers synchronously from one store snapshot. With the default items, none is "custom", so
     * the services folder lists four entries and the streams folder is empty.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        val items = mutableListOf<MediaItem>()

        when (parentId) {
            ROOT_ID -> {
                items.add(browsable(TAB_SERVICES, "Streaming Apps", "Your pinned entertainment hub"))
                items.add(browsable(TAB_STREAMS, "Saved Streams", "Bookmarks synced from AuroPlay"))
            }
            TAB_SERVICES -> {
                AutoStateStore.items
                    .filter { it.category != "custom" }
                    .forEach { item ->
                        items.add(playable(item.id, item.title, item.subtitle.ifBlank { "Open in AuroPlay (parked)" }))
                    }
            }
            TAB_STREAMS -> {
                AutoStateStore.items
                    .filter { it.category == "custom" }
                    .forEach { item ->
                        items.add(playable(item.id, item.title, item.subtitle.ifBlank { item.url }))
                    }
            }
        }

        result.sendResult(items)
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // A null or unknown id returns without notifying the store or touching the session.
            val chosen = AutoStateStore.items.firstOrNull { it.id == mediaId } ?: return
            AutoStateStore.notifyItemSelected(chosen)

            mediaSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, chosen.id)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, chosen.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "For video, open \"AuroPlay Screen\" in the car's app list")
                    .build()
            )
            // Nothing plays here; the state stays paused so another item can be picked.
            mediaSession.setPlaybackState(state(PlaybackStateCompat.STATE_PAUSED, PLAY_PAUSE_STOP))
        }

        override fun onPause() {
            mediaSession.setPlaybackState(state(PlaybackStateCompat.STATE_PAUSED, PLAY_PAUSE_STOP))
        }

        override fun onStop() {
            // Stopped leaves only play and play-from-id, dropping pause and stop.
            mediaSession.setPlaybackState(state(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID))
        }
    }

    /**
     * browsable and playable differ only in the flag: browsable ids open through onLoadChildren,
     * and playable ones go to onPlayFromMediaId.
     */
    private fun browsable(mediaId: String, title: String, subtitle: String): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
            .setSubtitle(subtitle)
            .build()
        return MediaItem(description, MediaItem.FLAG_BROWSABLE)
    }

    private fun playable(mediaId: String, title: String, subtitle: String): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
            .setSubtitle(subtitle)
            .build()
        return MediaItem(description, MediaItem.FLAG_PLAYABLE)
    }

    /**
     * Position is fixed at 0 and speed at 1, so the host never shows progress.
     */
    private fun state(playbackState: Int, actions: Long): PlaybackStateCompat {
        return PlaybackStateCompat.Builder()
            .setActions(actions)
            .setState(playbackState, 0L, 1f)
            .build()
    }
}
