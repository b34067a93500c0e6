/*
 * Robolectric tests for the media browser service that a car's media host connects to. A
 * MediaBrowserCompat is bound in-process to a created service instance. Child lists are read
 * through subscriptions, and the session callback is driven directly, with results checked on a
 * MediaControllerCompat and on AutoStateStore. AutoStateStore is a shared singleton, so reset
 * empties its items, drops the connection and removes the selection listener after each test.
 */
package com.ixtabex.auto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fields initialise in declaration order, so the service is created before connect() binds to
     * it.
     */
    private final ServiceController<AuroPlayMediaBrowserService> service =
            Robolectric.buildService(AuroPlayMediaBrowserService.class).create();
    private final MediaBrowserCompat browser = connect();

    @After
    public void reset() {
        AutoStateStore.INSTANCE.updateItems(Collections.emptyList());
        AutoStateStore.INSTANCE.updateConnection(false, false, false);
        AutoStateStore.INSTANCE.setOnItemSelected(null);
        idle();
    }

    private static void idle() {
        // Runs only tasks that are already due; the clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaBrowserCompat connect() {
        ComponentName name = new ComponentName(app, AuroPlayMediaBrowserService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // Routes bindService for this component to the binder of the service created above, so the
        // browser connects without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(bind));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Connecting completes on the main looper; idling delivers the connection before the
        // browser is used.
        idle();
        return browser;
    }

    private List<String> children(String parentId) {
        List<String> shown = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> items) {
                for (MediaItem item : items) {
                    // Each child is recorded as mediaId|subtitle|browsable.
                    shown.add(item.getMediaId() + "|" + item.getDescription().getSubtitle() + "|" + item.isBrowsable());
                }
            }
        });
        // Results arrive on the main looper; the list stays empty if none came.
        idle();
        return shown;
    }

    @Test
    public void rootHasTwoTabsAndItemsSplitByCustomCategory() {
        // One video item and two custom items, one of them without a subtitle.
        AutoStateStore.INSTANCE.updateItems(List.of(
                new AutoStreamingItem("tv", "TV", "", "https://example.com/tv", "video", false),
                new AutoStreamingItem("mine", "Mine", "", "https://example.com/mine", "custom", false),
                new AutoStreamingItem("talk", "Talk", "Daily", "https://example.com/talk", "custom", false)));
        idle();
        // The root lists two browsable tabs.
        assertEquals(List.of("auroplay_services|Your pinned entertainment hub|true",
                "auroplay_streams|Bookmarks synced from AuroPlay|true"), children(browser.getRoot()));
        // Only the video item is in the services tab, with a fixed subtitle instead of its own.
        assertEquals(List.of("tv|Open in AuroPlay (parked)|false"), children("auroplay_services"));
        // Custom items go to the streams tab; an empty subtitle is replaced by the item's URL.
        assertEquals(List.of("mine|https://example.com/mine|false", "talk|Daily|false"), children("auroplay_streams"));
    }

    /** The car's media host sends transport commands to the session; it is played by direct calls. */
    private MediaSessionCompat.Callback transport() throws ReflectiveOperationException {
        // Reads the private sessionCallback field from the service instance, so renaming that
        // field breaks this helper.
        Field callback = AuroPlayMediaBrowserService.class.getDeclaredField("sessionCallback");
        callback.setAccessible(true);
        return (MediaSessionCompat.Callback) callback.get(service.get());
    }

    @Test
    public void playFromMediaIdSelectsTheItemAndStaysPausedThenStops() throws Exception {
        // Creating the service alone marks the store connected.
        assertTrue(AutoStateStore.INSTANCE.isConnected());
        List<String> selected = new ArrayList<>();
        // The listener has a Kotlin function type, so the lambda returns Unit.
        AutoStateStore.INSTANCE.setOnItemSelected(item -> { selected.add(item.getId()); return kotlin.Unit.INSTANCE; });
        MediaControllerCompat controller = new MediaControllerCompat(app, browser.getSessionToken());
        // This test sets no items, yet the id twitch is found and selected.
        transport().onPlayFromMediaId("twitch", null);
        idle();
        assertEquals(List.of("twitch"), selected);
        // After selection, the state is PAUSED and the play-from-media-id action is still offered.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertEquals(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID, controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
        // An unknown id selects nothing; stop moves to STOPPED and still offers the action.
        transport().onPlayFromMediaId("unknown", null);
        transport().onStop();
        idle();
        assertEquals(List.of("twitch"), selected);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        assertEquals(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID, controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
        // pause takes effect without idling.
        transport().onPause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        // Destroying the service while no car screen is available disconnects the store.
        service.destroy();
        idle();
        assertFalse(AutoStateStore.INSTANCE.isConnected());
    }

    @Test
    public void destroyKeepsTheConnectionWhileTheCarScreenIsAvailable() {
        // With all three flags set, destroying the service leaves the connection in place.
        AutoStateStore.INSTANCE.updateConnection(true, true, true);
        service.destroy();
        assertTrue(AutoStateStore.INSTANCE.isConnected());
    }
}
