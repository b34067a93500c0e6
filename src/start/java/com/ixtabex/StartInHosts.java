/*
 * Runs the app's entry points under Robolectric in one sequence and prints what each yields: the
 * phone bridge's status, the car session's first screen, pages and streams on the car surface, the
 * media tabs before and after items are synced, the Browse list, and a cast confirmed on the car.
 * Each step that hands work to the app idles the main looper before reading anything back. A
 * second test builds a circle path and edits a header list. All inputs come from system
 * properties.
 */
package com.ixtabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.SurfaceContainer;
import androidx.car.app.model.Action;
import androidx.car.app.model.Item;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle.State;
import androidx.media.MediaBrowserServiceCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.horcrux.svg.SvgView;
import com.horcrux.svg.a;
import com.ixtabex.auto.AuroPlayMediaBrowserService;
import com.ixtabex.auto.CarAutoBridgeModule;
import com.ixtabex.auto.CarAutoBridgePackage;
import com.ixtabex.auto.CarBrowseListScreen;
import com.ixtabex.auto.CarScreenRenderer;
import com.ixtabex.auto.IxtaBexCarAppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PathPoint;
import unnamed.PathSegment;
import unnamed.PooledHolder;
import unnamed.SvgLength;

/**
 * Starts each part of the app the way its host does, with the stand-ins of those hosts (Android Auto's
 * app-testing, a MediaBrowserCompat client, the React Native stand-in, Robolectric for Android), and
 * prints what the app shows for the input given as -D properties. It does the hosts' part only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartInHosts {
    /**
     * Shared context for the bridge, the car context, the services and the views.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs what is queued on the main looper; work the app posts there has not happened until this
     * is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks through the action's delegate, as the car host does, with a callback that does
     * nothing, then idles so the listener's work is done.
     */
    private static void click(Action action) {
        action.getOnClickDelegate().sendClick(new OnDoneCallback() {});
        idle();
    }

    /**
     * Gives a bridge method a fresh Promise, idles so posted work can settle it, and returns the
     * value the promise holds.
     */
    private static Object call(java.util.function.Consumer<Promise> method) {
        Promise promise = new Promise();
        method.accept(promise);
        idle();
        return promise.getValue();
    }

    @Test
    public void appInItsHosts() {
        // The package's first native module is taken as the bridge; the cast throws if another
        // module comes first.
        CarAutoBridgeModule phone = (CarAutoBridgeModule) new CarAutoBridgePackage()
                .createNativeModules(new ReactApplicationContext(app)).get(0);
        System.out.println("phone  getAutoStatus: " + call(phone::getAutoStatus));

        TestCarContext car = TestCarContext.createCarContext(app);
        // The car context is made RESUMED before the session exists, and the session is then moved
        // to STARTED.
        car.getLifecycleOwner().getRegistry().setCurrentState(State.RESUMED);
        SessionController session = new SessionController(
                Robolectric.setupService(IxtaBexCarAppService.class).onCreateSession(), car, new Intent())
                .moveToState(State.STARTED);
        idle();
        System.out.println("phone  getAutoStatus after the car session starts: " + call(phone::getAutoStatus));
        Screen first = session.getSession().onCreateScreen(new Intent());
        // The cast expects the first screen to return a navigation template.
        NavigationTemplate template = (NavigationTemplate) first.onGetTemplate();
        List<String> actions = new ArrayList<>();
        // Actions are named by their icon's resource entry name.
        for (Action action : template.getActionStrip().getActions()) {
            actions.add(app.getResources().getResourceEntryName(action.getIcon().getIcon().getResId()));
        }
        System.out.println("car    " + first.getClass().getSimpleName() + " actions: " + actions
                + ", map actions: " + template.getMapActionStrip().getActions());

        // Hands the app an 800 by 480 surface at 160 dpi through the surface callback, then idles
        // before readiness is read.
        car.getCarService(TestAppManager.class).getSurfaceCallback().onSurfaceAvailable(
                new SurfaceContainer(new Surface(new SurfaceTexture(0)), 800, 480, 160));
        idle();
        System.out.println("car    surface handed over, car screen ready: " + CarScreenRenderer.INSTANCE.isSurfaceReady());
        CarScreenRenderer.INSTANCE.show(System.getProperty("page"), false);
        idle();
        System.out.println("car    page on the car screen, WebView URL: " + shadowOf(shown(WebView.class)).getLastLoadedUrl());
        CarScreenRenderer.INSTANCE.show(System.getProperty("stream"), false);
        idle();
        System.out.println("car    stream on the car screen, VideoView URI: " + shadowOf(shown(VideoView.class)).getVideoURIString());

        MediaBrowserCompat browser = mediaBrowser();
        printTabs(browser);

        // The items property holds entries split by ';', with fields split by '|' as id, title,
        // url and an optional category; for example 1|Radio|u1;2|Clips|u2|video gives two maps,
        // only the second with a category, and an entry with fewer than three fields throws.
        WritableArray items = Arguments.createArray();
        for (String entry : System.getProperty("items").split(";")) {
            String[] field = entry.split("\\|");
            WritableMap item = Arguments.createMap();
            item.putString("id", field[0]);
            item.putString("title", field[1]);
            item.putString("url", field[2]);
            if (field.length > 3) item.putString("category", field[3]);
            items.pushMap(item);
        }
        System.out.println("phone  syncStreamingItems " + items + ": " + call(p -> phone.syncStreamingItems(items, p)));
        idle();
        // The tabs are printed again after the sync, so the two printouts show what it changed.
        printTabs(browser);
        List<String> rows = new ArrayList<>();
        // A new Browse screen is built on the same car context, and only the row titles of its
        // single list are kept.
        for (Item row : ((ListTemplate) new CarBrowseListScreen(car).onGetTemplate()).getSingleList().getItems()) {
            rows.add(((Row) row).getTitle().toString());
        }
        System.out.println("car    Browse list: " + rows);

        String page = System.getProperty("cast");
        System.out.println("phone  castToCarScreen " + page + ": " + call(p -> phone.castToCarScreen("", page, false, p)));
        List<Screen> pushed = car.getCarService(TestScreenManager.class).getScreensPushed();
        // The confirmation is taken as the last screen pushed, and its template must be a message
        // template.
        MessageTemplate confirm = (MessageTemplate) pushed.get(pushed.size() - 1).onGetTemplate();
        System.out.println("car    " + confirm.getMessage() + " -> " + confirm.getActions().get(0).getTitle());
        // Taps the first action, whose title was just printed, then reads the WebView again to see
        // what the car screen shows after the tap.
        click(confirm.getActions().get(0));
        System.out.println("car    WebView URL: " + shadowOf(shown(WebView.class)).getLastLoadedUrl());
        session.moveToState(State.DESTROYED);
    }

    private MediaBrowserCompat mediaBrowser() {
        AuroPlayMediaBrowserService service = Robolectric.setupService(AuroPlayMediaBrowserService.class);
        ComponentName name = new ComponentName(app, AuroPlayMediaBrowserService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // Registers the service's binder for this component, so that binding, when the browser
        // connects, reaches the service set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(bind));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle();
        return browser;
    }

    private static void printTabs(MediaBrowserCompat browser) {
        // Subscribes to the root, then from its callback to each tab; every subscription is
        // dropped after its first load, so a later call subscribes anew.
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String root, List<MediaItem> tabs) {
                System.out.println("media  root " + root);
                for (MediaItem tab : tabs) {
                    browser.subscribe(tab.getMediaId(), new MediaBrowserCompat.SubscriptionCallback() {
                        @Override
                        public void onChildrenLoaded(String id, List<MediaItem> children) {
                            List<String> shown = new ArrayList<>();
                            for (MediaItem child : children) {
                                shown.add(child.getDescription().getTitle() + " (" + child.getDescription().getSubtitle() + ")");
                            }
                            System.out.println("media    " + tab.getDescription().getTitle() + ": " + shown);
                            browser.unsubscribe(id);
                        }
                    });
                }
                browser.unsubscribe(root);
            }
        });
        idle();
    }

    private static <T> T shown(Class<T> type) {
        // Views are looked for in the newest dialog: the first child of its content view, then
        // that child's direct children.
        Dialog presentation = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            // The first direct child of the type wins; deeper views are not searched, and null
            // comes back when none matches.
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        }
        return null;
    }

    @Test
    public void libraryExamples() {
        // The circle property is comma-separated numbers; only the first three are used, so fewer
        // than three throws.
        double[] circle = Arrays.stream(System.getProperty("circle").split(",")).mapToDouble(Double::parseDouble).toArray();
        SvgView svg = new SvgView(app);
        a view = new a(new com.facebook.react.bridge.ReactContext(app));
        svg.addView(view);
        view.d = new SvgLength(circle[0], false);
        view.e = new SvgLength(circle[1], false);
        view.f = new SvgLength(circle[2], false);
        // The path is built with no canvas and no paint; only the elements it leaves are printed,
        // one line each with type and points.
        view.getPath(null, null);
        System.out.println("svg    circle " + Arrays.toString(circle) + " path elements:");
        for (PathSegment segment : view.elements) {
            StringBuilder points = new StringBuilder();
            for (PathPoint point : segment.points) points.append(" (").append(point.x).append(", ").append(point.y).append(")");
            System.out.println("svg      type " + segment.type + points);
        }

        PooledHolder headers = new PooledHolder(0, false);
        // The headers property holds lines split by ';', added in order.
        for (String line : System.getProperty("headers").split(";")) headers.addHeaderLine(line);
        String name = System.getProperty("find");
        // Prints the flat name and value array, then what the list gives for the name in the find
        // property.
        System.out.println("headers " + Arrays.toString(headers.toStringArray().namesAndValues)
                + ", last " + name + ": " + headers.findHeaderValue(name));
        // After that name is removed, the array is printed again to show what went.
        headers.removeHeader(name);
        System.out.println("headers without " + name + ": " + Arrays.toString(headers.toStringArray().namesAndValues));
    }
}
