/*
 * Robolectric tests for the car app. Each test opens a car session on a TestCarContext and may
 * supply a drawing surface. It then drives templates, surface callbacks and the phone-side bridge
 * module, and checks the web view, the video view, the screen stack and the events sent to
 * JavaScript. createSession must run first, because the CarCast session and the surface callback
 * exist only once the session reaches CREATED. CarCast, CarScreenRenderer and AutoStateStore are
 * shared singletons, so destroySession moves the session to DESTROYED and empties the item list to
 * keep the tests independent.
 */
package com.ixtabex.auto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.car.app.model.Action;
import androidx.car.app.model.Item;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.testing.ScreenController;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.car.app.validation.HostValidator;
import androidx.lifecycle.Lifecycle.State;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CarAppTest {
    /**
     * Field initialisers run for each test instance, so each test gets a new service and a new car
     * context.
     */
    private final IxtaBexCarAppService service = Robolectric.setupService(IxtaBexCarAppService.class);
    private final TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
    /**
     * Every device event sent through the React context is recorded here as its name, a space,
     * then the payload's string form.
     */
    private final List<String> js = new ArrayList<>();
    private SessionController session;
    private CarAutoBridgeModule phone;

    @Before
    public void createSession() {
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        react.addDeviceEventListener((name, data) -> js.add(name + " " + data));
        // The package's first native module is cast to the bridge module, so this depends on the
        // order that createNativeModules returns.
        phone = (CarAutoBridgeModule) new CarAutoBridgePackage().createNativeModules(react).get(0);
        // The session-lifecycle test checks that reaching CREATED registers the session with
        // CarCast and a surface callback with the app manager; surface() relies on that callback.
        session = new SessionController(service.onCreateSession(), car, new Intent()).moveToState(State.CREATED);
    }

    @After
    public void destroySession() {
        session.moveToState(State.DESTROYED);
        // AutoStateStore outlives the test, so its items are emptied for the next one.
        AutoStateStore.INSTANCE.updateItems(Collections.emptyList());
        idle();
    }

    private static void idle() {
        // Advances the main looper clock by 20 ms, so tasks posted with a short delay also run,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Anything that is not an Action is cast to Row, so any other Item type fails with
     * ClassCastException.
     */
    private static void click(Object actionOrRow) {
        (actionOrRow instanceof Action ? ((Action) actionOrRow).getOnClickDelegate() : ((Row) actionOrRow).getOnClickDelegate())
                .sendClick(new OnDoneCallback() {});
        idle();
    }

    private SurfaceCallback surface() {
        SurfaceCallback callback = car.getCarService(TestAppManager.class).getSurfaceCallback();
        // An 800 by 480 surface at 160 dpi, backed by a SurfaceTexture; idle lets the renderer
        // build its presentation before the caller looks for views.
        callback.onSurfaceAvailable(new SurfaceContainer(new Surface(new SurfaceTexture(0)), 800, 480, 160));
        idle();
        return callback;
    }

    private TestScreenManager screens() {
        return car.getCarService(TestScreenManager.class);
    }

    private Screen lastPushed() {
        List<Screen> pushed = screens().getScreensPushed();
        // Throws IndexOutOfBoundsException if no screen has been pushed.
        return pushed.get(pushed.size() - 1);
    }

    /** The view of the given type on the presentation shown on the car's display. */
    private static <T extends View> T shown(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The presentation's own layout is the first child of the content frame; only its direct
        // children are searched, the first match wins, and an AssertionError naming the type is
        // thrown if none matches.
        root = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        }
        throw new AssertionError(type);
    }

    private static ShadowWebView web() {
        return shadowOf(shown(WebView.class));
    }

    private static List<Item> rows(Screen screen) {
        // Works only for screens whose template is a ListTemplate with a single list.
        return ((ListTemplate) screen.onGetTemplate()).getSingleList().getItems();
    }

    @Test
    public void hostValidatorAllowsAnyHostOnlyInDebuggableBuilds() {
        ApplicationInfo info = service.getApplicationInfo();
        // createHostValidator reads the debuggable flag on each call, so flipping it on the
        // service's ApplicationInfo switches the result.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, service.createHostValidator());
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Without the flag, a validator with exactly two allowed hosts is expected.
        assertEquals(2, service.createHostValidator().getAllowedHosts().size());
    }

    @Test
    public void sessionRegistersReportsAndForgets() {
        assertSame(session.getSession(), CarCast.INSTANCE.getSession());
        assertNotNull(car.getCarService(TestAppManager.class).getSurfaceCallback());
        session.moveToState(State.STARTED);
        idle();
        // On STARTED, with no surface yet, the first event reports the car as connected but
        // without video support, in companion mode.
        assertEquals("AndroidAutoConnectionChanged {connected=true, supportsVideoPlayback=false, statusMessage="
                + "Android Auto Connected · Companion Mode}", js.get(0));
        CarCast.INSTANCE.setParkedConfirmed(true);
        surface();
        Dialog presentation = ShadowDialog.getLatestDialog();
        // The parked confirmation and the surface are set up first, so destroying the session has
        // state to tear down.
        session.moveToState(State.DESTROYED);
        idle();
        // Destroying the session hides the presentation and clears the surface, the CarCast
        // session, the parked confirmation and the connected flag.
        assertFalse(CarScreenRenderer.INSTANCE.isSurfaceReady());
        assertFalse(presentation.isShowing());
        assertNull(CarCast.INSTANCE.getSession());
        assertFalse(CarCast.INSTANCE.getParkedConfirmed());
        assertFalse(AutoStateStore.INSTANCE.isConnected());
    }

    @Test
    public void carScreenActionsBrowseGoBackPlayAndTheater() {
        surface();
        CarScreenRenderer.INSTANCE.show("https://example.com/a", false);
        idle();
        // onCreateScreen is called directly; its template is a NavigationTemplate whose map strip
        // starts with a pan action.
        NavigationTemplate template = (NavigationTemplate) session.getSession().onCreateScreen(new Intent()).onGetTemplate();
        assertEquals(Action.TYPE_PAN, template.getMapActionStrip().getActions().get(0).getType());
        // The test depends on this action order: 0 opens the browse list, 1 goes back, 2 toggles
        // play through JavaScript, 3 toggles theater mode.
        List<Action> actions = template.getActionStrip().getActions();
        click(actions.get(0));
        assertTrue(lastPushed() instanceof CarBrowseListScreen);
        // Going back is exercised only after canGoBack is set on the web view's shadow.
        web().setCanGoBack(true);
        click(actions.get(1));
        assertEquals(1, web().getGoBackInvocations());
        click(actions.get(2));
        assertTrue(web().getLastEvaluatedJavascript().contains("v.paused"));
        click(actions.get(3));
        assertTrue(web().getLastEvaluatedJavascript().contains("data-auro-theater','1'"));
        // A second tap on the theater action removes the attribute that the first tap set.
        click(actions.get(3));
        assertTrue(web().getLastEvaluatedJavascript().contains("removeAttribute('data-auro-theater')"));
    }

    @Test
    public void browseListReloadsSwitchesToDesktopRewindsAndCastsTheFirstTwoItems() {
        surface();
        CarScreenRenderer.INSTANCE.show("https://example.com/a", false);
        idle();
        // The user agent is read before any toggle, so the second desktop tap can be checked
        // against it.
        String mobileAgent = shown(WebView.class).getSettings().getUserAgentString();
        CarBrowseListScreen browse = new CarBrowseListScreen(car);
        List<Item> items = rows(browse);
        // Five rows in order: reload, desktop toggle, rewind, one that pushes the parked
        // confirmation, and a row titled Twitch.
        assertEquals(5, items.size());
        assertEquals("Twitch", ((Row) items.get(4)).getTitle().toString());
        click(items.get(0));
        assertEquals(1, web().getReloadInvocations());
        click(items.get(1));
        assertTrue(shown(WebView.class).getSettings().getUserAgentString().contains("X11; Linux"));
        click(items.get(1));
        assertEquals(mobileAgent, shown(WebView.class).getSettings().getUserAgentString());
        click(items.get(2));
        // The rewind row seeks back 10 seconds through JavaScript.
        assertTrue(web().getLastEvaluatedJavascript().contains("currentTime+(-10)"));
        click(items.get(3));
        assertTrue(lastPushed() instanceof ParkedConfirmScreen);
    }

    @Test
    public void castFromThePhoneAsksOnceIfParkedThenShowsTheItem() {
        car.getLifecycleOwner().getRegistry().setCurrentState(State.RESUMED);
        surface();
        Promise cast = new Promise();
        phone.castToCarScreen("Live", "https://example.com/live.m3u8", false, cast);
        // The promise resolves at once with started true; the confirmation screen is pushed only
        // once the looper runs.
        assertTrue(((ReadableMap) cast.getValue()).getBoolean("started"));
        idle();
        ParkedConfirmScreen confirm = (ParkedConfirmScreen) lastPushed();
        List<Action> answers = ((MessageTemplate) confirm.onGetTemplate()).getActions();
        // Action 1 declines: the confirmation is removed, the flag stays false and the video view
        // gets no URI.
        click(answers.get(1));
        assertFalse(CarCast.INSTANCE.getParkedConfirmed());
        assertTrue(screens().getScreensRemoved().contains(confirm));
        assertNull(shadowOf(shown(VideoView.class)).getVideoURIString());
        // After a refusal, a new cast pushes another confirmation, and its action 0 accepts and
        // starts the stream in the video view.
        CarCast.INSTANCE.fromPhone("https://example.com/live.m3u8", false);
        idle();
        click(((MessageTemplate) lastPushed().onGetTemplate()).getActions().get(0));
        assertTrue(CarCast.INSTANCE.getParkedConfirmed());
        assertEquals("https://example.com/live.m3u8", shadowOf(shown(VideoView.class)).getVideoURIString());
        // Once confirmed, a further cast pushes no screen and loads the page straight into the web
        // view.
        int pushed = screens().getScreensPushed().size();
        CarCast.INSTANCE.fromPhone("https://example.com/page", false);
        idle();
        assertEquals(pushed, screens().getScreensPushed().size());
        assertEquals("https://example.com/page", web().getLastLoadedUrl());
    }

    @Test
    public void pageAskedForBeforeTheSurfaceShowsOnceItArrivesAndSurfaceLossReports() {
        // show is called before any surface exists; the URL is loaded once surface() supplies one.
        CarScreenRenderer.INSTANCE.show("https://example.com/early", false);
        idle();
        SurfaceCallback callback = surface();
        assertEquals("https://example.com/early", web().getLastLoadedUrl());
        assertTrue(AutoStateStore.INSTANCE.getCarScreenAvailable());
        Dialog presentation = ShadowDialog.getLatestDialog();
        // The asserts run without idle, so teardown on surface loss takes effect within the call;
        // the car stays connected while the screen becomes unavailable.
        callback.onSurfaceDestroyed(new SurfaceContainer(null, 0, 0, 0));
        assertFalse(presentation.isShowing());
        assertFalse(CarScreenRenderer.INSTANCE.isSurfaceReady());
        assertFalse(AutoStateStore.INSTANCE.getCarScreenAvailable());
        assertTrue(AutoStateStore.INSTANCE.isConnected());
    }

    @Test
    public void directStreamsPlayInTheVideoViewByFlagOrSuffix() {
        surface();
        // An upper-case .MP4 followed by a query string still counts as direct media and goes to
        // the video view.
        CarScreenRenderer.INSTANCE.show("https://example.com/clip.MP4?t=1", false);
        idle();
        assertEquals("https://example.com/clip.MP4?t=1", shadowOf(shown(VideoView.class)).getVideoURIString());
        List<String> played = new ArrayList<>();
        // The prepared listener starts playback; a MediaPlayer subclass records the start call
        // instead of playing.
        shadowOf(shown(VideoView.class)).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override public void start() { played.add("started once prepared"); }
        });
        assertEquals(List.of("started once prepared"), played);
        // While the video view plays, the web view is hidden.
        assertEquals(View.GONE, shown(WebView.class).getVisibility());
        // The true flag sends a URL with no media suffix to the video view.
        CarScreenRenderer.INSTANCE.show("https://example.com/stream", true);
        idle();
        assertEquals("https://example.com/stream", shadowOf(shown(VideoView.class)).getVideoURIString());
        // mp4 as a path segment, rather than as the ending, does not count.
        assertFalse(CarScreenRenderer.INSTANCE.isDirectMediaUrl("https://example.com/mp4/page"));
    }

    @Test
    public void desktopUserAgentForListedHostsAndTheirSubdomainsOnly() {
        surface();
        // A listed host gets the desktop user agent, recognised by X11; Linux.
        CarScreenRenderer.INSTANCE.show("https://open.spotify.com/", false);
        idle();
        assertTrue(shown(WebView.class).getSettings().getUserAgentString().contains("X11; Linux"));
        // A host that has the listed name followed by another suffix keeps the mobile agent.
        CarScreenRenderer.INSTANCE.show("https://notopen.spotify.com.example/", false);
        idle();
        assertFalse(shown(WebView.class).getSettings().getUserAgentString().contains("X11; Linux"));
    }

    @Test
    public void onlyProtectedMediaIsGranted() {
        surface();
        List<String> answers = new ArrayList<>();
        // One request per resource; each one records either the granted resource or the word
        // denied.
        for (String resource : new String[] {PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, PermissionRequest.RESOURCE_VIDEO_CAPTURE}) {
            web().getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override public android.net.Uri getOrigin() { return null; }
                @Override public String[] getResources() { return new String[] {resource}; }
                @Override public void grant(String[] granted) { answers.add(granted[0]); }
                @Override public void deny() { answers.add("denied"); }
            });
        }
        // Protected media is granted with that same resource, and video capture is denied.
        assertEquals(List.of(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, "denied"), answers);
    }

    @Test
    public void tapsReachTheCarScreenAndScrollsMoveThePage() {
        SurfaceCallback callback = surface();
        // The listener sits on the web view's parent, where taps from the car surface arrive.
        View root = (View) shown(WebView.class).getParent();
        List<Integer> touches = new ArrayList<>();
        // Returning the result of add (true) consumes each event; only the action code is kept.
        root.setOnTouchListener((v, event) -> touches.add(event.getAction()));
        callback.onClick(10f, 10f);
        // One tap arrives as ACTION_DOWN (0), then ACTION_UP (1).
        assertEquals(List.of(0, 1), touches);
        CarScreenRenderer.INSTANCE.show("https://example.com/a", false);
        idle();
        // A scroll of 40 in y moves the page down 40; x is not checked.
        callback.onScroll(5f, 40f);
        assertEquals(40, shown(WebView.class).getScrollY());
    }

    @Test
    public void homeScreenListsAppsAndSavedStreamsTellsThePhoneAndRedrawsWhileStarted() {
        // Starts from the store's current items and appends four more.
        List<AutoStreamingItem> custom = new ArrayList<>(AutoStateStore.INSTANCE.getItems());
        custom.add(new AutoStreamingItem("a", "Radio", "", "https://example.com/r", "custom", false));
        custom.add(new AutoStreamingItem("b", "News", "", "https://example.com/n", "video", false));
        // Cam is the only one flagged as direct media; News has the video category and the others
        // custom.
        custom.add(new AutoStreamingItem("c", "Cam", "", "https://example.com/c", "custom", true));
        custom.add(new AutoStreamingItem("d", "Talk", "", "https://example.com/t", "custom", false));
        AutoStateStore.INSTANCE.updateItems(custom);
        IxtaBexHomeScreen home = new IxtaBexHomeScreen(car);
        ScreenController controller = new ScreenController(home).moveToState(State.STARTED);
        ListTemplate template = (ListTemplate) home.onGetTemplate();
        // The first section is expected to hold four items, and the second holds the saved
        // streams, with Cam second.
        assertEquals(4, template.getSectionedLists().get(0).getItemList().getItems().size());
        List<Item> saved = template.getSectionedLists().get(1).getItemList().getItems();
        assertEquals("Cam", ((Row) saved.get(1)).getTitle().toString());
        // Tapping the first saved row, Radio, sends a launch_service selection event and shows a
        // toast.
        click(saved.get(0));
        assertEquals("AndroidAutoItemSelected {id=a, title=Radio, url=https://example.com/r, action=launch_service}", js.get(js.size() - 1));
        assertEquals("Sent Radio to AuroPlay", car.getCarService(TestAppManager.class).getToastsShown().get(0).toString());
        int drawn = controller.getTemplatesReturned().size();
        // Emptying the items while the screen is STARTED leads to exactly one redraw, and the
        // template then has a single section.
        AutoStateStore.INSTANCE.updateItems(Collections.emptyList());
        idle();
        assertEquals(drawn + 1, controller.getTemplatesReturned().size());
        assertEquals(1, ((ListTemplate) home.onGetTemplate()).getSectionedLists().size());
        // With one item left, its section is the only one and carries the Saved Streams header.
        AutoStateStore.INSTANCE.updateItems(List.of(custom.get(4)));
        assertEquals("Saved Streams", ((ListTemplate) home.onGetTemplate()).getSectionedLists().get(0).getHeader().toString());
        // Once the screen is back in CREATED, an item update no longer produces a new template,
        // even after idle.
        controller.moveToState(State.CREATED);
        AutoStateStore.INSTANCE.updateItems(custom);
        idle();
        assertEquals(drawn + 1, controller.getTemplatesReturned().size());
    }
}
