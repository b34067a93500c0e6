/*
 * Robolectric tests for PooledHolder, whose constructors each wrap a different delegate (a header
 * list, a task, a menu presenter, a migration map, a database driver, an image-entry map, a
 * profile-install receiver, a WebView factory proxy, a content-info builder, a view, a React
 * instance or an atomic state), and whose methods act on the delegate they were built with. Each
 * test builds one holder and checks its effect through the delegate, through ShadowLog entries or
 * through exceptions. The static helpers below supply the application context, per-tag logs,
 * flattened headers, image entries and database drivers. Only poolCappedAtFive touches the static
 * pool, and it resets that pool first.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.webkit.WebView;
import androidx.profileinstaller.ProfileInstallReceiver;
import com.facebook.react.runtime.ReactInstance;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.*;
import kotlin.Unit;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class PooledHolderTest {
    /**
     * The Robolectric application, used for database paths, for the WebView and View constructors
     * and for the asset manager.
     */
    static Context ctx() { return RuntimeEnvironment.getApplication(); }
    /**
     * Tests read get(0) from this list, so they expect the tag's log to hold nothing from earlier
     * steps.
     */
    static List<LogItem> logs(String tag) { return ShadowLog.getLogsForTag(tag); }
    /**
     * Names and values alternate in the array: names at even indices and each value right after
     * its name.
     */
    static String[] headers(PooledHolder h) { return h.toStringArray().namesAndValues; }
    /**
     * The SharedRef release callback does nothing, so closing an entry here only changes its
     * usability.
     */
    static ImageEntry entry(Object buffer) { return new ImageEntry(new SharedRef<>(buffer, b -> Unit.INSTANCE)); }
    /**
     * A null name gives SQLiteOpenHelper an in-memory database, which
     * inMemoryDriverOpensOnlyMemory relies on.
     */
    static OpenHelperDriver driver(String name) {
        return new OpenHelperDriver(new SQLiteOpenHelper(ctx(), name, null, 1) {
            // Version 1 with no schema work, because the tests only check that a database opens.
            @Override public void onCreate(SQLiteDatabase db) {}
            @Override public void onUpgrade(SQLiteDatabase db, int from, int to) {}
        });
    }

    @Test public void headers() {
        PooledHolder h = new PooledHolder(0, false);
        h.addHeader("Accept", "a");
        h.addHeader("accept", " b\t");
        h.addHeader("Host", "x");
        h.addHeaderLine("Link: <u>:1");
        // Lookup ignores case, and the later of the two Accept entries wins with its space and tab
        // trimmed.
        assertEquals("b", h.findHeaderValue("ACCEPT"));
        assertEquals("<u>:1", h.findHeaderValue("link"));
        assertNull(h.findHeaderValue("none"));
        // Both Accept entries go, because removal ignores case; the rest keep their insertion
        // order.
        h.removeHeader("ACCEPT");
        assertArrayEquals(new String[] {"Host", "x", "Link", "<u>:1"}, headers(h));
        assertThrows(IllegalArgumentException.class, () -> h.addHeader("bad name", "v"));
    }

    @Test public void headerLinesWithoutNameAndBadValues() {
        PooledHolder h = new PooledHolder(0, false);
        assertNull(h.findHeaderValue("a"));
        // Traced results: ":a:b" splits at the second colon into name ":a" and value "b". ":c" has
        // no colon after its first character, so it gives an empty name and value "c". "d" has no
        // colon, so it gives an empty name with the whole line as the value.
        h.addHeaderLine(":a:b");
        h.addHeaderLine(":c");
        h.addHeaderLine("d");
        assertArrayEquals(new String[] {":a", "b", "", "c", "", "d"}, headers(h));
        // A line break in a value is rejected, and the message names the header as "X-K value".
        assertTrue(assertThrows(IllegalArgumentException.class, () -> h.addHeader("X-K", "v\n")).getMessage().contains("X-K value"));
    }

    @Test public void secondSetErrorFails() {
        PooledHolder h = new PooledHolder(21, false);
        // Code 21 makes the delegate a SimpleTask, whose listeners see the error once the task
        // completes.
        SimpleTask t = (SimpleTask) h.delegate;
        List<Object> seen = new ArrayList<>();
        t.listeners.add(x -> { seen.add(x.error); return Unit.INSTANCE; });
        Exception first = new Exception("1");
        h.setError(first);
        // The second error is refused, and the listener is not called again, so seen keeps only
        // the first.
        assertThrows(IllegalStateException.class, () -> h.setError(new Exception("2")));
        assertTrue(t.completed);
        assertEquals(asList(first), seen);
    }

    @Test public void menuCallbackForwarding() {
        List<Object> log = new ArrayList<>();
        MenuModel root = new MenuModel() { @Override public void close(boolean all) { log.add("close " + all); } };
        SubMenuModel sub = new SubMenuModel(new SubMenuModel(root, new RoboMenuItem()), new RoboMenuItem());
        MenuCallback cb = new MenuCallback() {
            @Override public void dispatchState(MenuModel m, boolean all) { log.add(m == sub ? "state " + all : m); }
            @Override public boolean delegateTo(MenuModel m) { log.add(m == sub ? "delegate" : m); return true; }
        };
        PooledHolder h = new PooledHolder(new MenuPresenterBase(cb, root));
        // Expected log order: the root is closed with false first, then the callback receives the
        // nested sub-menu with true.
        h.dispatchState(sub, true);
        // A call on the root menu returns false without reaching the callback, since the log has
        // no entry for root.
        assertFalse(h.delegateTo(root));
        assertTrue(h.delegateTo(sub));
        assertEquals(asList("close false", "state true", "delegate"), log);
    }

    @Test public void migrationsAndDatabaseByName() {
        // Code 17 makes the delegate a map from start version to a map from end version to
        // migration.
        PooledHolder h = new PooledHolder(17, false);
        SchemaMigration m1 = new SchemaMigration(1, 2), m2 = new SchemaMigration(1, 2);
        h.addMigration(m1);
        assertTrue(logs("ROOM").isEmpty());
        // Adding a second 1 -> 2 migration replaces the first and logs a warning under ROOM; the
        // first add logs nothing.
        h.addMigration(m2);
        assertSame(m2, ((Map<?, ?>) ((Map<?, ?>) h.delegate).get(1)).get(2));
        assertEquals("Overriding migration Migration(1 -> 2) with Migration(1 -> 2)", logs("ROOM").get(0).msg);
        PooledHolder db = new PooledHolder(driver("app.db"));
        // A driver named "app.db" accepts the full database path of that name and refuses any
        // other name.
        assertTrue(db.openDatabase(ctx().getDatabasePath("app.db").getPath()).database.isOpen());
        assertThrows(IllegalArgumentException.class, () -> db.openDatabase("other.db"));
    }

    @Test public void inMemoryDriverOpensOnlyMemory() {
        PooledHolder h = new PooledHolder(driver(null));
        assertThrows(IllegalArgumentException.class, () -> h.openDatabase("a.db"));
        assertTrue(h.openDatabase(":memory:").database.isOpen());
    }

    @Test public void imageEntryAcquiredAsCloneClosedOneDropped() {
        HashMap<Object, ImageEntry> map = new HashMap<>();
        PooledHolder h = new PooledHolder(map);
        ImageEntry a = entry("A"), b = entry("B");
        map.put(new StringEntryKey("a"), a);
        map.put(new StringEntryKey("b"), b);
        // The StringEntryKey keys compare by their string, so a fresh key finds the stored entry.
        // acquire hands back a clone that shares the buffer, not the stored entry.
        ImageEntry got = h.acquire(new StringEntryKey("a"));
        assertNotSame(a, got);
        assertEquals("A", got.bufferRef.get());
        b.close();
        // A closed entry is not returned: it is removed from the map and logged under this class's
        // tag.
        assertNull(h.acquire(new StringEntryKey("b")));
        assertFalse(map.containsKey(new StringEntryKey("b")));
        assertTrue(logs("PooledHolder").get(0).msg.startsWith("Found closed reference"));
        h.removeAndClose(new StringEntryKey("a"));
        assertTrue(map.isEmpty());
        assertFalse(a.isUsable());
        // Closing the stored entry leaves the earlier clone usable, so each reference closes on
        // its own.
        assertTrue(got.isUsable());
    }

    @Test public void removeIfSameBufferOnlyThenCloseAll() {
        HashMap<Object, ImageEntry> map = new HashMap<>();
        PooledHolder h = new PooledHolder(map);
        ImageEntry a = entry("A"), c = entry("C"), d = entry("D");
        StringEntryKey ka = new StringEntryKey("a"), kc = new StringEntryKey("c");
        map.put(ka, a);
        map.put(kc, c);
        // A clone of a holds the same buffer, so a is removed and closed, and a message is logged.
        h.removeIfSame(ka, ImageEntry.cloneOrNull(a));
        assertFalse(map.containsKey(ka));
        assertFalse(a.isUsable());
        assertEquals("Count = 1", logs("PooledHolder").get(0).msg);
        // An entry with a different buffer leaves kc in place.
        h.removeIfSame(kc, entry("X"));
        assertTrue(map.containsKey(kc));
        map.put(new StringEntryKey("d"), d);
        // closeAll empties the map and closes every entry it held.
        h.closeAll();
        assertTrue(map.isEmpty());
        assertFalse(d.isUsable());
    }

    @Test public void poolCappedAtFive() {
        // The pool is static, so it is emptied here to make the order below hold whatever ran
        // before.
        PooledHolder.poolHead = null;
        PooledHolder.poolSize = 0;
        List<PooledHolder> hs = new ArrayList<>();
        for (int i = 0; i < 6; i++) hs.add(PooledHolder.obtain());
        hs.get(0).delegate = "in use";
        // Recycled in order 0 to 5, the pool keeps five, with hs[4] last in, and drops hs[5].
        // Recycling also clears delegate, so the "in use" value set on hs[0] is gone when it comes
        // back.
        for (PooledHolder p : hs) p.recycle();
        // Traced: obtain returns the newest first, hs[4] down to hs[0], then a new instance once
        // the pool is empty.
        for (int i = 4; i >= 0; i--) {
            PooledHolder p = PooledHolder.obtain();
            assertSame(hs.get(i), p);
            assertNull(p.delegate);
        }
        assertFalse(hs.contains(PooledHolder.obtain()));
    }

    @Test public void dateStyleCodes() {
        int[] codes = {DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT};
        for (int i = 0; i < 4; i++) {
            // The first four enum constants map, by position, to FULL, LONG, MEDIUM and SHORT in
            // both enums.
            assertEquals(codes[i], PooledHolder.toDateStyleCode(DateStyle.values()[i]));
            assertEquals(codes[i], PooledHolder.toDateStyleId(DisplayDateStyle.values()[i]));
        }
        // NONE has no DateFormat style, so both methods throw a CodedException carrying code 2.
        CodedException e = assertThrows(CodedException.class, () -> PooledHolder.toDateStyleCode(DateStyle.NONE));
        assertEquals("Invalid DateStyle: NONE", e.getMessage());
        assertEquals(2, e.code);
        assertEquals(2, assertThrows(CodedException.class, () -> PooledHolder.toDateStyleId(DisplayDateStyle.NONE)).code);
    }

    @Test public void replaceChars() {
        StringBuilder b = new StringBuilder("a-b_c-");
        // Every occurrence of any listed character is replaced in place, the last character
        // included.
        PooledHolder.replaceChars(b, new char[] {'-', '_'}, '.');
        assertEquals("a.b.c.", b.toString());
    }

    @Test public void onResultLogsAndForwardsCode() {
        ProfileInstallReceiver r = new ProfileInstallReceiver();
        // The receiver gets a pending result so that setting its result code has something to
        // write to.
        r.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
        PooledHolder h = new PooledHolder(r);
        Exception io = new IOException();
        // The code goes to the receiver, and the exception is logged at ERROR with its result
        // name.
        h.onResult(7, io);
        assertEquals(7, r.getResultCode());
        h.onResult(1, null);
        assertEquals(1, r.getResultCode());
        List<LogItem> l = logs("ProfileInstaller");
        assertEquals(asList(Log.ERROR, "RESULT_IO_EXCEPTION", io), asList(l.get(0).type, l.get(0).msg, l.get(0).throwable));
        assertEquals(asList(Log.DEBUG, "RESULT_INSTALL_SUCCESS"), asList(l.get(1).type, l.get(1).msg));
    }

    @Test public void webViewFactoryCallsReachProviderHandlers() {
        List<Object> calls = new ArrayList<>();
        InvocationHandler inner = (p, m, a) -> { calls.add(m.getName()); return null; };
        Class<?> c = WebViewProviderFactoryBoundaryInterface.class;
        // Traced: the outer handler records the first argument, or the method name when there are
        // no arguments. It returns the feature array for getSupportedFeatures and the inner
        // handler for every other method. The holder must turn each returned handler into an
        // object whose calls reach inner, which records only method names.
        PooledHolder h = new PooledHolder(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            calls.add(a == null ? m.getName() : a[0]);
            return m.getName().equals("getSupportedFeatures") ? new String[] {"F"} : inner;
        }));
        WebView wv = new WebView(ctx());
        // The WebView is recorded because createView passes it to the factory as an argument.
        h.createView(wv).getWebChromeClient();
        h.getStatics().getVariationsHeader();
        h.getWebkitToCompatConverter().convertSettings(null);
        assertArrayEquals(new String[] {"F"}, h.getSupportedFeatures());
        assertEquals(asList(wv, "getWebChromeClient", "getStatics", "getVariationsHeader",
                "getWebkitToCompatConverter", "convertSettings", "getSupportedFeatures"), calls);
    }

    @Test public void contentInfoBuiltAndViewHolder() {
        ClipData clip = ClipData.newPlainText("l", "t");
        PooledHolder h = new PooledHolder(clip, ContentInfo.SOURCE_CLIPBOARD);
        Uri uri = Uri.parse("https://x/");
        Bundle extras = new Bundle();
        h.setLinkUri(uri);
        h.setExtras(extras);
        h.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT);
        // Every value set on the builder, plus the clip and source from the constructor, must
        // reach the built ContentInfo.
        ContentInfo ci = h.build().impl.contentInfo;
        assertEquals(asList(clip, ContentInfo.SOURCE_CLIPBOARD, uri, extras, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT),
                asList(ci.getClip(), ci.getSource(), ci.getLinkUri(), ci.getExtras(), ci.getFlags()));
        View v = new View(ctx());
        // A View constructor makes the delegate a ViewImplHolder that keeps the same view.
        ViewImplHolder vh = (ViewImplHolder) new PooledHolder(v).delegate;
        assertSame(v, vh.view);
        assertEquals(28, vh.variant);
    }

    @Test public void bundleLoaderSetsSourceUrlBeforeLoading() throws IOException {
        ReactInstance r = new ReactInstance();
        PooledHolder h = new PooledHolder(r);
        // Only the first (device) URL is stored.
        h.setSourceURLs("dev", "remote");
        assertEquals("dev", r.a.b.get());
        File f = File.createTempFile("bundle", ".js");
        Files.write(f.toPath(), "s".getBytes());
        h.loadScriptFromFile(f.getPath(), "http://x/b", false);
        assertEquals("http://x/b", r.a.b.get());
        assertEquals(asList("s"), r.getLoadedScripts());
        // The asset is missing, so loading throws, yet the URL below has already changed, which
        // shows that the URL is set before the load is tried.
        assertThrows(UncheckedIOException.class, () -> h.loadScriptFromAssets(ctx().getAssets(), "assets://none.js", false));
        assertEquals("assets://none.js", r.a.b.get());
    }

    @Test public void findIndexUnwrapsEntry() {
        PooledHolder h = new PooledHolder(new HostContext(), item -> "x".equals(item) ? 4 : -1);
        // findIndex looks up the item from the entry's supplier: "x" maps to 4.
        assertEquals(4, h.findIndex(new WrappedEntry(() -> "x")));
    }

    @Test public void incrementIndices() {
        AtomicState s = new AtomicState(new int[] {0, 3, 1});
        // Traced: indices 1 and 2 rise by one, {0, 3, 1} becomes {0, 4, 2}, and index 7, beyond
        // the array, is ignored.
        new PooledHolder(s).incrementIndices(new HashSet<>(asList(1, 2, 7)));
        assertArrayEquals(new int[] {0, 4, 2}, (int[]) s.currentValue());
    }

    @Test public void concurrentIncrementsAreNotLost() throws InterruptedException {
        AtomicState s = new AtomicState(new int[2]);
        PooledHolder h = new PooledHolder(s);
        Thread[] ts = new Thread[4];
        for (int i = 0; i < 4; i++) {
            (ts[i] = new Thread(() -> { for (int j = 0; j < 500; j++) h.incrementIndices(Set.of(0)); })).start();
        }
        for (Thread t : ts) t.join();
        // Four threads times 500 increments give 2000 only if no update is lost; index 1 stays 0.
        assertArrayEquals(new int[] {2000, 0}, (int[]) s.currentValue());
    }
}
