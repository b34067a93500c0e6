package com.ixtabex.auto;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.*;
import android.os.Looper;
import android.provider.Settings;
import com.facebook.react.bridge.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneModuleTest {
    /**
     * Static because the URL handler factory can be installed only once per JVM; the handler reads
     * the current port at each connection, so each test's new server is reached. It is volatile
     * because that read happens on whichever thread opens the connection.
     */
    private static volatile int port;
    /**
     * A thread-safe list, so events added from another thread while the test reads do not break
     * iteration.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private CarAutoBridgeModule m;
    private HttpServer server;
    private final AutoStateStore store = AutoStateStore.INSTANCE;

    @Before
    public void setUp() {
        ctx.addDeviceEventListener((n, d) -> events.add(n + " " + d));
        m = (CarAutoBridgeModule) new CarAutoBridgePackage().createNativeModules(ctx).get(0);
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for open exchanges to finish.
        if (server != null) server.stop(0);
        store.updateConnection(false, false, false);
        store.updateItems(List.of());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowPackageManager spm() {
        return shadowOf(app.getPackageManager());
    }

    /**
     * Returns the promise as soon as the call returns; methods that settle later must be waited
     * on, as download does.
     */
    private static Promise call(Consumer<Promise> c) {
        Promise p = new Promise();
        c.accept(p);
        return p;
    }

    private static ReadableMap map(Promise p) {
        // Fails with the rejection message if the promise was rejected.
        assertFalse(p.getMessage(), p.isRejected());
        return (ReadableMap) p.getValue();
    }

    private static JavaOnlyMap js(String... kv) {
        JavaOnlyMap r = new JavaOnlyMap();
        // Keys and values alternate; an odd count fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) r.putString(kv[i], kv[i + 1]);
        return r;
    }

    private void activity(String pkg, String action, String cat, String scheme) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        // Registers pkg.Main with a single filter for the action, the category and, when given, a
        // data scheme.
        spm().addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(cat);
        if (scheme != null) f.addDataScheme(scheme);
        spm().addIntentFilterForActivity(c, f);
    }

    private void install(String pkg, String label, int category, boolean launcher) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        ApplicationInfo ai = pi.applicationInfo = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // -1 is ApplicationInfo.CATEGORY_UNDEFINED, used for packages with no category.
        ai.category = category;
        spm().installPackage(pi);
        // Only launcher packages get a MAIN/LAUNCHER activity.
        if (launcher) activity(pkg, ACTION_MAIN, CATEGORY_LAUNCHER, null);
    }

    private String status() {
        ReadableMap s = map(call(m::getAutoStatus));
        // Flattens the status to connected, video support, car screen and message, separated by
        // spaces.
        return s.getBoolean("connected") + " " + s.getBoolean("supportsVideoPlayback") + " "
                + s.getBoolean("carScreenAvailable") + " " + s.getString("statusMessage");
    }

    @Test
    public void autoStatus() {
        assertEquals("false false false Android Auto Ready (Connect USB/Wireless or DHU)", status());
        store.updateConnection(true, true, true);
        assertEquals("true true true Android Auto Connected · Car Screen Ready", status());
        store.updateConnection(true, false, false);
        assertEquals("true false false Android Auto Connected · Companion Mode", status());
        store.updateConnection(false, false, false);
        spm().setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, true);
        // With the automotive feature set, the module reports connected and video support even
        // though the store is disconnected.
        assertEquals("true true false Android Automotive OS · Parked Video Ready", status());
    }

    @Test
    public void eventsReachJs() {
        m.addListener("x");
        store.updateConnection(true, true, false);
        // A direct-media item is reported as play_stream, the other as launch_service.
        store.notifyItemSelected(new AutoStreamingItem("s", "S", "", "u", "custom", true));
        store.notifyItemSelected(new AutoStreamingItem("p", "P", "", "v", "video", false));
        idle();
        assertEquals(List.of("AndroidAutoConnectionChanged {connected=true, supportsVideoPlayback=true, statusMessage=Android Auto Connected · Parked Video Ready}",
                "AndroidAutoItemSelected {id=s, title=S, url=u, action=play_stream}",
                "AndroidAutoItemSelected {id=p, title=P, url=v, action=launch_service}"), events);
        m.removeListeners(1);
        // After the listener is removed and the React instance is marked inactive, a connection
        // change sends nothing.
        ctx.setHasActiveReactInstance(false);
        events.clear();
        store.updateConnection(false, false, false);
        idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void syncStreamingItems() {
        JavaOnlyMap direct = js("id", "a", "title", "A", "url", "https://a/", "subtitle", "sub", "category", "video");
        direct.putBoolean("isDirectMediaStream", true);
        // Of five inputs only the first two are kept; the last three each lack one of id, title
        // and url.
        ReadableArray in = JavaOnlyArray.of(direct, js("id", "b", "title", "B", "url", "https://b/"),
                js("title", "T", "url", "u"), js("id", "i", "url", "u"), js("id", "i", "title", "T"));
        assertEquals(true, call(p -> m.syncStreamingItems(in, p)).getValue());
        // A missing subtitle and category default to an empty string and custom, and the direct
        // flag defaults to false.
        assertEquals(Arrays.asList(new AutoStreamingItem("a", "A", "sub", "https://a/", "video", true),
                new AutoStreamingItem("b", "B", "", "https://b/", "custom", false)), store.getItems());
        // An empty list leaves four items, the first with id youtube.
        call(p -> m.syncStreamingItems(new JavaOnlyArray(), p));
        assertEquals("youtube 4", store.getItems().get(0).getId() + " " + store.getItems().size());
    }

    @Test
    public void installedStreamingApps() throws Exception {
        install("com.google.android.youtube", "YouTube", -1, true);
        install("com.instagram.android", "Instagram", -1, false);
        install("org.acme.radio", "Acme Radio", -1, true);
        install("org.acme.sound", "Sound", ApplicationInfo.CATEGORY_AUDIO, true);
        install("org.acme.notes", "Notes", -1, true);
        install("com.whatsapp", "WhatsApp", ApplicationInfo.CATEGORY_VIDEO, true);
        install("org.acme.tube", "Tube Mail", -1, true);
        // Expected: the first two packages (the second even without a launcher), Acme Radio, and
        // Sound through its audio category; Notes, Tube Mail and the package tagged CATEGORY_VIDEO
        // are left out.
        ReadableArray a = (ReadableArray) call(m::getInstalledStreamingApps).getValue();
        Map<String, String> got = new HashMap<>();
        for (int i = 0; i < a.size(); i++) got.put(a.getMap(i).getString("packageName"), a.getMap(i).getString("name") + " " + a.getMap(i).getString("category"));
        assertEquals(Map.of("com.google.android.youtube", "YouTube video", "com.instagram.android", "Instagram reels",
                "org.acme.radio", "Acme Radio video", "org.acme.sound", "Sound audio"), got);
        assertEquals(4, a.size());
        // The first entry's icon is Base64 PNG data, checked by the standard eight-byte PNG
        // signature.
        byte[] png = Base64.getDecoder().decode(a.getMap(0).getString("iconBase64"));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, Arrays.copyOf(png, 8));
    }

    @Test
    public void isAppInstalled() throws Exception {
        install("org.acme.radio", "Acme Radio", -1, false);
        assertEquals(true, call(p -> m.isAppInstalled("org.acme.radio", p)).getValue());
        assertEquals(false, call(p -> m.isAppInstalled("org.acme.gone", p)).getValue());
    }

    private String launch(String pkg, String deep, String store) {
        ReadableMap r = map(call(p -> m.launchAppByPackage(pkg, deep, store, p)));
        // Reads and consumes the next started activity; it is null when none was started.
        Intent i = shadowOf(app).getNextStartedActivity();
        return r.getBoolean("opened") + " " + r.getBoolean("usedFallback") + " " + (i == null ? null
                : i.getAction() + " " + i.getData() + " " + i.getPackage() + " " + ((i.getFlags() & FLAG_ACTIVITY_NEW_TASK) != 0));
    }

    @Test
    public void launchAppByPackage() throws Exception {
        activity("a.deep", ACTION_VIEW, CATEGORY_DEFAULT, "deep");
        activity("a.launch", ACTION_MAIN, CATEGORY_LAUNCHER, null);
        // A package whose filter handles the deep link's scheme gets the link as ACTION_VIEW,
        // aimed at that package, with FLAG_ACTIVITY_NEW_TASK.
        assertEquals("true false " + ACTION_VIEW + " deep://v/1 a.deep true", launch("a.deep", "deep://v/1", "market://x"));
        // A package with only a launcher activity is opened through ACTION_MAIN, with no data.
        assertEquals("true false " + ACTION_MAIN + " null a.launch true", launch("a.launch", "deep://v/1", "market://x"));
        // With the package absent and an empty deep link, the store URL is opened with no target
        // package, and usedFallback is true.
        assertEquals("true true " + ACTION_VIEW + " market://d?id=n null true", launch("a.none", "", "market://d?id=n"));
        // With the package absent and no store URL, nothing starts and opened is false.
        assertEquals("false true null", launch("a.none", "deep://v/1", ""));
    }

    @Test
    public void audioFocusAndPlaybackService() {
        assertEquals(true, call(m::requestMediaAudioFocus).getValue());
        AudioManager am = app.getSystemService(AudioManager.class);
        // Focus is requested for full gain with media usage.
        AudioFocusRequest req = shadowOf(am).getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN + " " + AudioAttributes.USAGE_MEDIA, req.getFocusGain() + " " + req.getAudioAttributes().getUsage());
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is replayed into a built service; startCommand makes it post its
        // foreground notification.
        Service svc = Robolectric.buildService(BackgroundPlaybackService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals(".auto.BackgroundPlaybackService AuroPlay auroplay_playback",
                started.getComponent().getShortClassName() + " " + n.extras.getString(Notification.EXTRA_TITLE) + " " + n.getChannelId());
        assertEquals(true, call(m::abandonMediaAudioFocus).getValue());
        // Abandoning passes the same request object back and stops the playback service.
        assertSame(req, shadowOf(am).getLastAbandonedAudioFocusRequest());
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void castWithoutCarSession() {
        // CarCast is a shared singleton; with its session cleared, the cast resolves rather than
        // rejects, with started false and a reason.
        CarCast.INSTANCE.setSession(null);
        ReadableMap r = map(call(p -> m.castToCarScreen("T", "u", true, p)));
        assertTrue(!r.getBoolean("started") && r.getString("reason").startsWith("The car screen isn't open"));
    }

    @Test
    public void appVersionInfo() {
        // The version name is set on the shadowed package info; version code 1 is expected.
        spm().getInternalMutablePackageInfo("com.ixtabex").versionName = "2.0.1";
        ReadableMap r = map(call(m::getAppVersionInfo));
        assertEquals("2.0.1 1", r.getString("versionName") + " " + r.getInt("versionCode"));
    }

    // loopback update server; https://updates.example/ routes here
    private void serve(byte[] body) throws Exception {
        // Port 0 picks a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            boolean ok = x.getRequestURI().getPath().equals("/app.apk");
            // Only /app.apk is served; any other path gets 404, and -1 means no body.
            x.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
            if (ok) x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        boolean first = port == 0; // set once per JVM
        port = server.getAddress().getPort();
        if (!first) return;
        // Created before the factory is installed, so it keeps the built-in https handler; new
        // URL(def, spec) with an absolute spec reuses that handler for hosts other than
        // updates.example.
        URL def = new URL("https://localhost/"); // default handler, for other hosts
        // Returning null leaves every protocol but https on its default handler.
        URL.setURLStreamHandlerFactory(proto -> !"https".equals(proto) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws java.io.IOException {
                return "updates.example".equals(u.getHost())
                        ? new URL("http", "127.0.0.1", port, u.getFile()).openConnection()
                        : new URL(def, u.toExternalForm()).openConnection();
            }
        });
    }

    private Promise download(String url, String sha) throws Exception {
        Promise p = call(q -> m.downloadAndInstallApk(url, sha, q));
        // Waits up to 20 s for the promise to settle; idle then delivers the posted events and
        // activity starts.
        assertTrue(p.await(20000));
        idle();
        return p;
    }

    private static String sha(byte[] b) throws Exception {
        // Lower-case hex, zero-padded to 64 digits because BigInteger drops leading zeros.
        return String.format("%064x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-256").digest(b)));
    }

    /**
     * The module's download target, checked after a success and after a checksum failure.
     */
    private final File apkFile = new File(app.getCacheDir(), "updates/AuroPlay-update.apk");

    @Test
    public void downloadAndInstallApk() throws Exception {
        // 200000 bytes from seed 1, so the data is the same on every run.
        byte[] apk = new byte[200_000];
        new Random(1).nextBytes(apk);
        serve(apk);
        spm().setCanRequestPackageInstalls(true);
        // The checksum is sent in upper case and comes back in lower case, so the check ignores
        // case.
        ReadableMap r = map(download("https://updates.example/app.apk", sha(apk).toUpperCase()));
        assertEquals("installer_launched " + sha(apk), r.getString("status") + " " + r.getString("sha256"));
        // Progress is reported more than twice, ending at 100% of 200000 bytes.
        assertTrue(events.size() > 2);
        assertEquals("AppUpdateProgress {percent=100, downloadedBytes=200000.0, totalBytes=200000.0}", events.get(events.size() - 1));
        Intent i = shadowOf(app).getNextStartedActivity();
        // The installer opens with a file-provider content URI for the cached file and the APK
        // MIME type, with read permission granted.
        assertEquals(ACTION_VIEW + " content://com.ixtabex.updater.fileprovider/updates/AuroPlay-update.apk "
                + "application/vnd.android.package-archive", i.getAction() + " " + i.getData() + " " + i.getType());
        assertTrue((i.getFlags() & FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void updateRefusals() throws Exception {
        // A host that merely starts with updates.example is rejected while no server is running.
        assertEquals("INVALID_UPDATE_URL", download("https://updates.example.evil/app.apk", "").getCode());
        spm().setCanRequestPackageInstalls(false);
        // Without install permission the result is needs_permission, and the unknown-sources
        // settings screen for this package opens in place of a download.
        assertEquals("needs_permission", map(download("https://updates.example/app.apk", "")).getString("status"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:com.ixtabex", i.getAction() + " " + i.getData());
        spm().setCanRequestPackageInstalls(true);
        serve(new byte[] {1, 2, 3});
        // A path that the server answers with 404 fails as DOWNLOAD_HTTP_ERROR.
        assertEquals("DOWNLOAD_HTTP_ERROR", download("https://updates.example/missing.apk", "").getCode());
        // A wrong checksum rejects, no file is left in the cache, and no installer is started.
        assertEquals("CHECKSUM_MISMATCH", download("https://updates.example/app.apk", sha(new byte[] {9})).getCode());
        assertFalse(apkFile.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
