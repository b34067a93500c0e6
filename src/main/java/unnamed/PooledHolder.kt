/*
 * Wraps one untyped delegate and exposes many unrelated interfaces over it, so each method works
 * only when the holder was built around the matching object: an ArrayList of header name/value
 * pairs, a ContentInfo.Builder, a WebView provider factory, a ProfileInstallReceiver, a
 * ReactInstance, a menu presenter, a migration map, a database driver, a HashMap of image entries
 * or an atomic counter state. A mismatched call fails with ClassCastException at the cast. The
 * companion keeps a small free list of holders: recycle links a holder in through its delegate
 * field, and obtain pops it back out with delegate reset to null. Methods on the image-entry map
 * synchronize on the holder itself, while the pool uses a separate shared lock.
 */
package unnamed

import android.content.ClipData
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray
import android.view.ContentInfo
import android.view.View
import android.webkit.WebView

import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import com.facebook.react.bridge.JSBundleLoaderDelegate
import com.facebook.react.runtime.ReactInstance

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TreeMap

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

// Holds one backing object whose type depends on the constructor used; each method casts it to what it needs.
open class PooledHolder : MenuCallback, WebkitFactory, ContentBuilder, IndexResolver, ProfileDiagnostics, JSBundleLoaderDelegate, DbDriver, ScrollListener, Toggle {
    /**
     * Backing object for every method; while the holder sits in the pool it instead points to the
     * next pooled holder.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Only the resolver is kept as the delegate; the host argument is not stored.
     */
    constructor(host: HostContext, resolver: IndexResolver) {
        delegate = resolver
    }

    // The variant number selects which backing object is created.
    constructor(variant: Int, flag: Boolean) {
        // Any variant not listed, such as 0, gets an ArrayList with initial capacity 20, which is
        // the shape the header methods expect.
        delegate = when (variant) {
            17 -> LinkedHashMap<Any, Any>()
            18 -> VariantStore(19)
            21 -> SimpleTask()
            23 -> SparseIntArray()
            else -> ArrayList<Any>(20)
        }
    }

    constructor(value: Any?) {
        delegate = value
    }

    /**
     * Leaves delegate null; obtain uses this when the pool is empty.
     */
    constructor()

    constructor(view: View) {
        // On API 30 (R) and newer the delegate is a ViewImplHolder whose view field is also set;
        // older versions get a PlatformImpl built from the same view.
        delegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val holder = ViewImplHolder(28, view)
            holder.view = view
            holder
        } else {
            PlatformImpl(28, view)
        }
    }

    constructor(data: ClipData, source: Int) {
        // The builder stays mutable, so setLinkUri, setExtras and setFlags can change it before
        // build wraps the result in a ContentPayload.
        delegate = ContentInfo.Builder(data, source)
    }



    override fun createView(webView: WebView): WebViewProviderBoundaryInterface {
        // Converts the object returned by the factory to the support-library boundary interface
        // type; getStatics and getWebkitToCompatConverter follow the same pattern.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface
    }

    // Scans the name/value pairs from the last name backwards.
    fun findHeaderValue(name: String): String? {
        val arrayList: ArrayList<String> = delegate as ArrayList<String>
        // Names sit at even indices and each value at the next odd index, so the scan starts at
        // size - 2 and steps by 2. For [A, 1, B, 2, A, 3] it checks index 4 first and returns 3,
        // so the last added value for a name wins.
        val start: Int = arrayList.size - 2
        val range = start downTo 0 step 2
        var index: Int = range.first
        val last: Int = range.last
        val step = range.step
        // With a step of -2, this test passes only when the list holds at least one pair; an empty
        // list gives start -2 and returns null.
        if (if (step >= 0) index <= last else index >= last) {
            while (!name.equals(arrayList.get(index), ignoreCase = true)) {
                // Reaching index 0 without a case-insensitive match ends the search.
                if (index == last) return null
                index += step
            }
            // Moves from the matching name to its value.
            index++
            return arrayList.get(index)
        }
        return null
    }

    override fun getSupportedFeatures(): Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    override fun build(): ContentPayload {
        return ContentPayload(PlatformImpl((delegate as ContentInfo.Builder).build()))
    }

    override fun setLinkUri(uri: Uri?) {
        (delegate as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun setExtras(bundle: Bundle?) {
        (delegate as ContentInfo.Builder).setExtras(bundle)
    }

    override fun setFlags(flags: Int) {
        (delegate as ContentInfo.Builder).setFlags(flags)
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface
    }

    override fun isEnabled(): Boolean {
        return true
    }
    /**
     * Logs the result under its constant name, then passes the code to the receiver in every case.
     */
    override fun onResult(code: Int, data: Any?) {
        // A code not listed below leaves the message empty.
        val str: String
        if (code == ProfileInstaller.RESULT_INSTALL_SUCCESS) {
            str = "RESULT_INSTALL_SUCCESS"
        } else if (code == ProfileInstaller.RESULT_ALREADY_INSTALLED) {
            str = "RESULT_ALREADY_INSTALLED"
        } else if (code == ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION) {
            str = "RESULT_UNSUPPORTED_ART_VERSION"
        } else if (code == ProfileInstaller.RESULT_NOT_WRITABLE) {
            str = "RESULT_NOT_WRITABLE"
        } else if (code == ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED) {
            str = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
        } else if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND) {
            str = "RESULT_BASELINE_PROFILE_NOT_FOUND"
        } else if (code == ProfileInstaller.RESULT_IO_EXCEPTION) {
            str = "RESULT_IO_EXCEPTION"
        } else if (code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            str = "RESULT_PARSE_EXCEPTION"
        } else if (code == ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS) {
            str = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
        } else if (code != ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS) {
            str = ""
        } else {
            str = "RESULT_DELETE_SKIP_FILE_SUCCESS"
        }
        // Only the profile-not-found, IO and parse results are logged as errors, with data cast to
        // the Throwable that goes with them; every other result goes to the debug log.
        if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || code == ProfileInstaller.RESULT_IO_EXCEPTION || code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", str, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", str)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }
    /**
     * Runs both HeaderValidator checks before appending; appendHeader on its own adds the pair
     * without them.
     */
    fun addHeader(name: String, value: String) {
        HeaderValidator.validateName(name)
        HeaderValidator.validateValue(value, name)
        appendHeader(name, value)
    }

    /**
     * Adds the name and trimmed value as two consecutive entries, keeping the even/odd pairing
     * that lookup and removal depend on. The name itself is not trimmed.
     */
    fun appendHeader(name: String, value: String) {
        val arrayList: ArrayList<String> = delegate as ArrayList<String>
        arrayList.add(name)
        arrayList.add(value.trim())
    }

    fun removeHeader(name: String) {
        val arrayList: ArrayList<String> = delegate as ArrayList<String>
        var i = 0
        while (i < arrayList.size) {
            if (name.equals(arrayList.get(i), ignoreCase = true)) {
                arrayList.removeAt(i)
                arrayList.removeAt(i)
                // After a pair at i is removed, the next pair shifts into i, so stepping back by 2
                // cancels the increment and checks that slot again; for [A, 1, A, 2] both pairs
                // are removed.
                i -= 2
            }
            i += 2
        }
    }

    /**
     * The array keeps the flat name, value, name, value order.
     */
    fun toStringArray(): HeaderList {
        val array: Array<String> = (delegate as ArrayList<String>).toTypedArray()
        return HeaderList(array)
    }

    fun setError(e: Exception) {

        val task = delegate as SimpleTask
        // Completion is checked and set under the task lock, so only the first caller stores its
        // error. Threads waiting on the lock are woken and listeners are told before the lock is
        // released. A later call finds completed true and throws.
        synchronized(task.lock) {
                if (!task.completed) {
                    task.completed = true
                    task.error = e
                    (task.lock as java.lang.Object).notifyAll()
                    task.notifyListeners()
                    return
                }
            }
        throw IllegalStateException("Cannot set the error on a completed task.")
    }

    /**
     * Stores deviceUrl in the same place the script-loading methods write their URL.
     */
    override fun setSourceURLs(deviceUrl: String, remoteUrl: String) {
        (delegate as ReactInstance).a.b.set(deviceUrl)
    }

    /**
     * The URL is recorded before the load is handed off, so it is already set when loading starts;
     * loadSynchronously is not passed on.
     */
    override fun loadScriptFromAssets(manager: AssetManager, assetUrl: String, loadSynchronously: Boolean) {
        val reactInstance = delegate as ReactInstance
        reactInstance.a.b.set(assetUrl)
        ReactInstance.a(reactInstance, manager, assetUrl)
    }

    override fun loadScriptFromFile(fileName: String, sourceUrl: String, loadSynchronously: Boolean) {
        val delegate = delegate as ReactInstance
        delegate.a.b.set(sourceUrl)
        ReactInstance.b(delegate, fileName, sourceUrl)
    }

    /**
     * Unlike loadScriptFromFile, this leaves the stored source URL unchanged.
     */
    override fun loadSplitBundleFromFile(fileName: String, sourceUrl: String) {
        ReactInstance.b(delegate as ReactInstance, fileName, sourceUrl)
    }

    fun addHeaderLine(line: String) {
        // The search starts at index 1, so a leading colon stays part of the name: ":status:200"
        // gives name ":status" and value "200", and "Host: x" gives "Host" and "x" after trimming.
        val colonIndex: Int = line.indexOf(':', 1)
        if (colonIndex != -1) {
            appendHeader(line.substring(0, colonIndex), line.substring(colonIndex + 1))
            return
        }
        // With no separating colon, a single leading colon is dropped and everything else becomes
        // the value under an empty name.
        if (line.get(0) == ':') {
            appendHeader("", line.substring(1))
        } else {
            appendHeader("", line)
        }
    }

    override fun dispatchState(menu: MenuModel, allMenusClosing: Boolean) {
        // For a submenu, close(false) is called on the root of its parent menu before the event is
        // forwarded.
        if (menu is SubMenuModel) {
            menu.parentMenu.rootMenu().close(false)
        }
        val delegate = delegate as MenuPresenterBase
        val callback: MenuCallback? = delegate.callback
        if (callback != null) {
            callback.dispatchState(menu, allMenusClosing)
        }
    }
    /**
     * Returns false for the presenter's own menu or when no callback is set; otherwise the
     * callback decides.
     */
    override fun delegateTo(menu: MenuModel): Boolean {
        val delegate = delegate as MenuPresenterBase
        if (menu !== delegate.menu) {
            (menu as SubMenuModel).menuItem.javaClass
            val callback: MenuCallback? = delegate.callback
            if (callback != null) {
                return callback.delegateTo(menu)
            }
        }
        return false
    }

    fun addMigration(migration: SchemaMigration) {
        // The end version is fixed at 2, and every migration goes into the TreeMap stored under
        // key 1 of the delegate map, which is created on first use.
        val endId = 2
        val delegate = delegate as LinkedHashMap<Int, Any>

        var migrations: Any? = delegate.get(1)

        if (migrations == null) {
            migrations = TreeMap<Int, Any>()
            delegate.put(1, migrations)
        }
        val map = migrations as TreeMap<Int, Any>

        // A second migration for the same end version replaces the first and logs a warning naming
        // both.
        if (map.containsKey(endId)) {
            val mig = map.get(endId)
            Log.w("ROOM", "Overriding migration $mig with $migration")
        }
        map.put(endId, migration)
    }

    override fun openDatabase(fileName: String): DbConnection {
        val delegate = delegate as OpenHelperDriver
        val databaseName = delegate.databaseName
        // A null name means in-memory mode, which accepts only ":memory:". A named driver accepts
        // the exact name or any path with the same last segment: a name of "/data/db/app.db"
        // accepts "app.db" but rejects "other.db".
        if (databaseName == null) {
            if (fileName != ":memory:") {
                throw IllegalArgumentException("This driver is configured to open an in-memory database but a file-based named '" + fileName + "' was requested.")
            }
        } else if (databaseName != fileName && databaseName.substringAfterLast('/') != fileName.substringAfterLast('/')) {
            throw IllegalArgumentException("This driver is configured to open a database named '" + delegate.databaseName + "' but '" + fileName + "' was requested.")
        }
        // The helper's connection is opened and wrapped only after the name checks pass.
        return DriverConnection(delegate.openConnection())
    }

    companion object {
        @JvmField
        var spareHolder: PooledHolder? = null
        /**
         * Head of the free list; each pooled holder's delegate points to the next one.
         */
        @JvmField
        var poolHead: PooledHolder? = null
        /**
         * Number of holders in the free list, kept at 5 or fewer by recycle.
         */
        @JvmField
        var poolSize: Int = 0
        /**
         * Guards poolHead and poolSize across obtain and recycle.
         */
        @JvmField
        val poolLock: Any = Any()

        @JvmStatic
        fun obtain(): PooledHolder {
            synchronized(poolLock) {
                val head = poolHead
                if (head != null) {
                    // Unlinks the head and clears its delegate, so the caller gets an empty
                    // holder.
                    poolHead = head.delegate as PooledHolder?
                    head.delegate = null
                    poolSize -= 1
                    return head
                } else {
                    return PooledHolder()
                }
            }
        }

        @JvmStatic
        fun toDateStyleCode(style: DateStyle): Int {
            // Each of the first four ordinals maps to the same number, 0 to 3; any later constant
            // throws CodedException with code 2.
            val ordinal: Int = style.ordinal
            if (ordinal == 0) {
                return 0
            }
            if (ordinal == 1) {
                return 1
            }
            if (ordinal == 2) {
                return 2
            }
            if (ordinal == 3) {
                return 3
            }
            throw CodedException(
                "Invalid DateStyle: ".plus(style.toString()),
                2
            )
        }

        @JvmStatic
        fun toDateStyleId(style: DisplayDateStyle): Int {
            // Same mapping as toDateStyleCode, applied to DisplayDateStyle.
            val ordinal: Int = style.ordinal
            if (ordinal == 0) {
                return 0
            }
            if (ordinal == 1) {
                return 1
            }
            if (ordinal == 2) {
                return 2
            }
            if (ordinal == 3) {
                return 3
            }
            throw CodedException(
                "Invalid DateStyle: ".plus(style.toString()),
                2
            )
        }

        @JvmStatic
        fun replaceChars(builder: StringBuilder, chars: CharArray, replacement: Char) {
            // Replaces, in place, every character that equals any entry of chars: "a-b_c" with
            // ['-', '_'] and ' ' becomes "a b c". An empty chars array leaves the builder
            // unchanged.
            val length: Int = builder.length
            var i = 0
            while (i < length) {
                for (candidate in chars) {
                    if (builder.get(i) == candidate) {
                        builder.setCharAt(i, replacement)
                        // Stops at the first match, because the position has already been
                        // replaced.
                        break
                    }
                }
                i += 1
            }
        }
    }

    override fun onEvent(i: Int) {

    }

    override fun onFloatEvent(i: Int, f: Float) {

    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }


    override fun onInstallEvent(i: Int) {

    }

    /**
     * Unwraps the entry's inner value and asks the wrapped resolver for its index.
     */
    override fun findIndex(item: Any?): Int {
        val entry = item as WrappedEntry
        return (delegate as IndexResolver).findIndex(entry.inner.unwrap())
    }

    fun acquire(key: StringEntryKey): ImageEntry? {
        // Locks the holder for the map and then the entry, in that order. A valid entry returns a
        // clone and a missing key returns null. An invalid entry is removed, logged with the
        // identity hashes of entry and key, and gives null.
        synchronized(this) {
            val entry: ImageEntry? = (delegate as HashMap<Any?, ImageEntry?>).get(key)
            if (entry != null) {
                synchronized(entry) {
                    if (ImageEntry.isValid(entry)) {
                        return ImageEntry.cloneOrNull(entry)
                    }
                    (delegate as HashMap<Any?, ImageEntry?>).remove(key)
                    DebugLog.warn(
                        PooledHolder::class.java, "Found closed reference %d for key %s (%d)",
                        arrayOf<Any?>(
                            System.identityHashCode(entry),
                            key.keyString,
                            System.identityHashCode(key)
                        )
                    )
                    return null
                }
            } else {
                return entry
            }
        }
    }

    fun closeAll() {
        val copyOf: ArrayList<ImageEntry?>

        // Copies and clears the values under the lock, then closes them outside it.
        synchronized(this) {
            copyOf = ArrayList(
                (delegate as HashMap<*, ImageEntry?>).values
            )
            (delegate as HashMap<*, *>).clear()
        }

        var index = 0
        while (index < copyOf.size) {
            // Null values are skipped, and closing runs without holding the holder's lock.
            copyOf.get(index)?.close()
            index += 1
        }
    }
    @Synchronized
    fun logCount() {
        // Synchronized on the holder, the same monitor the map methods use.
        DebugLog.verbose("Count = %d", (delegate as HashMap<*, *>).size, PooledHolder::class.java)
    }

    fun recycle() {
        synchronized(poolLock) {
            // When five holders are already pooled, this one is not kept. Otherwise its delegate
            // is overwritten with the old head, so whatever it held is dropped, and it must not be
            // used again until obtain returns it.
            if (poolSize < 5) {
                poolSize += 1
                delegate = poolHead
                poolHead = this
            }
        }
    }

    fun removeAndClose(key: EntryKey) {
        var removed: ImageEntry? = null
        synchronized(this) {
            // Removal happens under the holder lock, but closing happens outside it; the finally
            // block closes the removed entry even if isUsable throws.
            removed = (delegate as HashMap<Any?, ImageEntry?>).remove(key)
        }
        if (removed == null) {
            return
        }
        try {
            removed!!.isUsable()
        } finally {
            removed!!.close()
        }
    }
    @Synchronized
    fun removeIfSame(key: EntryKey, entry: ImageEntry) {
        Checks.checkArgument(ImageEntry.isValid(entry))
        // Returns at once when the key has no entry.
        val current: ImageEntry = (delegate as HashMap<Any?, ImageEntry?>).get(key) ?: return
        // Both buffer refs are cloned so the identity check works on held references; the key is
        // removed only when both point at the same buffer object.
        val currentRef = SharedRef.cloneOrNull(current.bufferRef)
        val newRef = SharedRef.cloneOrNull(entry.bufferRef)
        if (currentRef != null && newRef != null) {
            val same: Boolean = try {
                val sameBuffer = currentRef.get() === newRef.get()
                if (sameBuffer) {
                    (delegate as HashMap<Any?, ImageEntry?>).remove(key)
                }
                sameBuffer
            } catch (e: Throwable) {
                // On failure, the clones and the current entry are closed before the error is
                // rethrown.
                newRef.close()
                currentRef.close()
                current.close()
                throw e
            }
            if (same) {
                newRef.close()
                currentRef.close()
                current.close()
                logCount()
                return
            }
        }
        // When either clone is null or the buffers differ, the entry stays in the map; the clones
        // go through closeSafely, and current is closed as well.
        SharedRef.closeSafely(newRef)
        SharedRef.closeSafely(currentRef)
        current.close()
    }

    // Retries until the incremented counters are swapped in atomically.
    fun incrementIndices(set: Set<Int>) {
        // An empty set skips the update entirely.
        if (!set.isEmpty()) {
            val state = delegate as AtomicState
            var current: Any?
            var array: IntArray
            // If another thread changed the value after it was read, compareAndSet fails and the
            // loop recomputes from the newer array.
            do {
                current = state.currentValue()
                val previous = current as IntArray
                val length = previous.size
                array = IntArray(length)
                var i = 0
                while (i < length) {
                    // Each pass builds a fresh array: [3, 5, 7] with set {0, 2} becomes [4, 5, 8],
                    // and set members outside the array's indices are ignored.
                    array[i] = if (set.contains(i)) previous[i] + 1 else previous[i]
                    i += 1
                }
                if (current == null) {
                    current = StateMarkers.NULL_VALUE
                }
            } while (!state.compareAndSet(current, array))
        }
    }


}
