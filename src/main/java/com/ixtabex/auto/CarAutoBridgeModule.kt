/*
 * Bridges a React Native JavaScript layer to Android services for a car media app. It lists
 * installed media apps, launches them, manages media audio focus, reports car connection state,
 * forwards car-screen item selections, and downloads and hands off an update installer. Direct
 * calls answer through promises resolved with maps or booleans. Asynchronous news goes out through
 * emitEvent: connection changes, item selections and download progress. Connection state and the
 * item list live in AutoStateStore, which this module reads, feeds through syncStreamingItems, and
 * hooks into at construction. requestMediaAudioFocus stores the focus request that
 * abandonMediaAudioFocus later releases, so the two are meant to be called as a pair.
 */
package com.ixtabex.auto

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

class CarAutoBridgeModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Explicit allow list, tried first by getInstalledStreamingApps and accepted without any
     * keyword or category match. A name or label hitting blockedMessagingKeywords still vetoes an
     * entry here, because that check runs before the allow test.
     */
    private val allowedStreamingPackages = setOf(
        "com.google.android.youtube",
        "com.google.android.apps.youtube.music",
        "com.netflix.mediaclient",
        "com.amazon.avod.thirdpartyclient",
        "ahaflix.tv",
        "com.instagram.android",
        "in.startv.hotstar",
        "com.disney.disneyplus",
        "com.sonyliv",
        "com.graymatrix.did",
        "com.apple.atve.androidtv.appletv",
        "tv.twitch.android.app",
        "com.spotify.music",
        "com.plexapp.android",
        "com.crunchyroll.crunchyroid",
        "com.vimeo.android.videoapp",
        "com.jio.media.ondemand",
        "com.suntv.sunnxt"
    )

    /**
     * Substrings matched against the lowercased package name or app label. Short entries such as
     * "tv" or "aha" match broadly, so a package like com.example.radioapp qualifies through
     * "radio".
     */
    private val allowedStreamingKeywords = listOf(
        "video", "stream", "player", "movie", "cinema", "tv", "ott", "music", "radio",
        "podcast", "anime", "reels", "tube", "flix", "live", "iptv", "vlc",
        "kodi", "jellyfin", "emby", "stremio", "mxtech", "hotstar", "aha",
        "sunnxt", "sonyliv", "zee5", "jio"
    )

    /**
     * Veto substrings checked against both package name and label. They win over every allow rule,
     * so an app whose label contains "bank" is dropped even if its category is video.
     */
    private val blockedMessagingKeywords = listOf(
        "whatsapp", "telegram", "messenger", "messaging", "sms", "mms",
        "dialer", "phone", "contacts", "signal", "slack", "teams", "discord",
        "gmail", "outlook", "mail", "snapchat", "viber", "wechat", "truecaller",
        "settings", "clock", "calendar", "calculator", "camera", "gallery",
        "photos", "files", "documentsui", "vending", "ixtabex", "paytm",
        "phonepe", "gpay", "bank"
    )

    /**
     * Holds the request from requestMediaAudioFocus so that abandonMediaAudioFocus on API 26+ can
     * release the same object. It stays null before any request and after an abandon.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * One shared listener instance, because the pre-API-26 abandonAudioFocus identifies the focus
     * holder by the listener passed to requestAudioFocus.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { }

    init {
        // Registered when the module is constructed. Each new module instance assigns these
        // handlers again, so store changes reach whichever instance assigned last.
        AutoStateStore.onConnectionChanged = { connected, supportsVideoPlayback, statusMessage ->
            emitEvent("AndroidAutoConnectionChanged", Arguments.createMap().apply {
                putBoolean("connected", connected)
                putBoolean("supportsVideoPlayback", supportsVideoPlayback)
                putString("statusMessage", statusMessage)
            })
        }
        AutoStateStore.onItemSelected = { item ->
            emitEvent("AndroidAutoItemSelected", Arguments.createMap().apply {
                putString("id", item.id)
                putString("title", item.title)
                putString("url", item.url)
                // JavaScript learns from this action whether to play the URL itself or open the
                // owning service.
                putString("action", if (item.isDirectMediaStream) "play_stream" else "launch_service")
            })
        }
    }

    private fun emitEvent(eventName: String, payload: Any?) {
        // Without a live React instance there is no JS side to receive the event, so it is
        // dropped, not queued.
        if (!reactContext.hasActiveReactInstance()) return
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, payload)
    }

    /**
     * Renders any drawable, adaptive icons included, into a fixed 128x128 ARGB bitmap and returns
     * it as a single-line Base64 PNG for the JS side.
     */
    private fun drawableToBase64(drawable: Drawable): String {
        val size = 128
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 92 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 92, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Runs on a background thread started by downloadAndInstallApk. It streams the body to a cache
     * file while hashing it, emits throttled progress, checks the SHA-256 and then launches the
     * system package installer. Every exit settles the promise exactly once: HTTP error, checksum
     * mismatch, installer launch or exception.
     */
    private fun downloadApk(url: String, promise: Promise, expectedSha256: String) {
        var connection: HttpURLConnection? = null
        try {
            val updatesDir = File(reactContext.cacheDir, "updates")
            if (!updatesDir.exists()) {
                updatesDir.mkdirs()
            }
            // A fixed file name, deleted first, so an earlier partial or stale download is never
            // installed.
            val targetFile = File(updatesDir, "AuroPlay-update.apk")
            if (targetFile.exists()) {
                targetFile.delete()
            }

            val downloadUrl = URL(url)
            connection = (downloadUrl.openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = true
                useCaches = false
                connectTimeout = 15000
                readTimeout = 45000
                setRequestProperty("Cache-Control", "no-cache")
            }

            val responseCode = connection.responseCode
            // Any status outside 2xx is rejected before the body is read. Followed redirects end
            // in their final status code.
            if (responseCode !in 200..299) {
                promise.reject("DOWNLOAD_HTTP_ERROR", "HTTP $responseCode while downloading update")
                return
            }

            // Is -1 when the server sends no length. Percent then stays -1 for every chunk, equal
            // to lastPercent's start value, so no progress event is emitted.
            val totalBytes = connection.contentLengthLong
            var downloadedBytes = 0L
            var lastPercent = -1
            val digest = MessageDigest.getInstance("SHA-256")

            connection.inputStream.use { input ->
                targetFile.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val bytesRead = input.read(buffer)
                        if (bytesRead <= 0) break
                        output.write(buffer, 0, bytesRead)
                        digest.update(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        // Example: totalBytes 1,000,000 and downloadedBytes 15,000 give
                        // 1,500,000,000 / 1,000,000 = 1. Multiplying first in Long keeps integer
                        // precision, and the cap guards against a body longer than its declared
                        // length.
                        val percent = if (totalBytes > 0) {
                            ((downloadedBytes * 100L) / totalBytes).toInt().coerceAtMost(100)
                        } else {
                            -1
                        }

                        // Emits only on a rise of at least 2 points, or on reaching 100. Starting
                        // from -1, percent 1 emits because 1 - (-1) = 2. Then 2 is skipped and 3
                        // emits.
                        if (percent != lastPercent && (percent == 100 || percent < 0 || percent - lastPercent >= 2)) {
                            emitEvent("AppUpdateProgress", Arguments.createMap().apply {
                                putInt("percent", percent.coerceAtLeast(0))
                                putDouble("downloadedBytes", downloadedBytes.toDouble())
                                putDouble("totalBytes", totalBytes.toDouble())
                            })
                            lastPercent = percent
                        }
                    }
                    output.flush()
                }
            }

            // Lowercase hex, two characters per byte, 64 characters in all for SHA-256.
            val actualSha256 = digest.digest().joinToString("") { "%02x".format(it) }
            // A blank expected hash skips verification entirely. Otherwise the comparison trims
            // whitespace and ignores case, and a mismatch deletes the file before rejecting.
            if (!expectedSha256.isBlank() && !actualSha256.equals(expectedSha256.trim(), ignoreCase = true)) {
                targetFile.delete()
                promise.reject("CHECKSUM_MISMATCH", "Downloaded APK checksum did not match release manifest.")
                return
            }

            // The authority must match a FileProvider declared for this package. If it does not,
            // getUriForFile throws and the catch below rejects the promise.
            val apkUri = FileProvider.getUriForFile(
                reactContext,
                "${reactContext.packageName}.updater.fileprovider",
                targetFile,
            )
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NEW_TASK is needed because the call starts from an application context, not an
                // Activity. The read grant lets the installer open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Resolution only means the installer was opened. Whether the user completes the
            // install is not reported back.
            reactContext.startActivity(installIntent)

            promise.resolve(
                Arguments.createMap().apply {
                    putString("status", "installer_launched")
                    putString("sha256", actualSha256)
                }
            )
        } catch (error: Exception) {
            promise.reject("UPDATE_DOWNLOAD_ERROR", error.message, error)
        } finally {
            // Runs on every path, including the early HTTP-error and checksum returns.
            connection?.disconnect()
        }
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // Required for React Native EventEmitter contract.
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Required for React Native EventEmitter contract.
    }

    /**
     * The name JavaScript uses to look this module up among native modules.
     */
    override fun getName(): String = "CarAutoBridgeModule"

    @ReactMethod
    fun isAppInstalled(packageName: String, promise: Promise) {
        try {
            // Only NameNotFoundException maps to false. Any other exception from the lookup is not
            // caught here.
            reactContext.packageManager.getPackageInfo(packageName, 0)
            promise.resolve(true)
        } catch (_: PackageManager.NameNotFoundException) {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun abandonMediaAudioFocus(promise: Promise) {
        // Stopped before the try, so the service stops even if releasing focus throws.
        BackgroundPlaybackService.stop(reactContext)
        try {
            val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

            if (audioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // If no request was stored, for example abandon without a prior request,
                    // nothing is released but the promise still resolves true.
                    audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
                    audioFocusRequest = null
                } else {
                    @Suppress("DEPRECATION")
                    audioManager.abandonAudioFocus(audioFocusListener)
                }
            }

            promise.resolve(true)
        } catch (error: Exception) {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun castToCarScreen(title: String, creator: String, isVideo: Boolean, promise: Promise) {
        // A null reason means the cast started. Any returned string is the reason it did not,
        // passed through to JS unchanged.
        val reason = CarCast.INSTANCE.fromPhone(creator, isVideo)
        promise.resolve(
            Arguments.createMap().apply {
                putBoolean("started", reason == null)
                putString("reason", reason ?: "Sent to the Android Auto screen.")
            }
        )
    }

    @ReactMethod
    fun downloadAndInstallApk(downloadUrl: String, expectedSha256: String, promise: Promise) {
        // Only URLs with this exact HTTPS prefix are fetched. Anything else is rejected before any
        // permission or network work.
        if (!downloadUrl.startsWith("https://updates.example/")) {
            promise.reject("INVALID_UPDATE_URL", "Updates may only be downloaded from updates.example")
            return
        }

        // On API 26+ without install-from-unknown-sources permission, this opens that settings
        // page and resolves "needs_permission" without downloading. JS must call again once the
        // user has granted it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !reactContext.packageManager.canRequestPackageInstalls()) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${reactContext.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                reactContext.startActivity(intent)
                promise.resolve(Arguments.createMap().apply { putString("status", "needs_permission") })
            } catch (error: Exception) {
                promise.reject("PERMISSION_INTENT_ERROR", error.message, error)
            }
            return
        }

        // A plain thread keeps the blocking network reads off the bridge call thread. The promise
        // is settled later from that thread.
        Thread { downloadApk(downloadUrl, promise, expectedSha256) }.start()
    }

    @ReactMethod
    fun getAppVersionInfo(promise: Promise) {
        try {
            val packageInfo = reactContext.packageManager.getPackageInfo(reactContext.packageName, 0)
            // longVersionCode is the API 28+ form, combining the major and base version codes into
            // one Long.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
            promise.resolve(
                Arguments.createMap().apply {
                    // Falls back to "1.0.0" when the package declares no version name.
                    putString("versionName", packageInfo.versionName ?: "1.0.0")
                    putInt("versionCode", versionCode)
                }
            )
        } catch (error: Exception) {
            promise.reject("VERSION_ERROR", error.message, error)
        }
    }

    @ReactMethod
    fun getAutoStatus(promise: Promise) {
        val packageManager = reactContext.packageManager
        // An automotive-OS device counts as connected and video-capable regardless of
        // AutoStateStore, and gets a fixed status message.
        val autoDriverFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)
        val connected = autoDriverFeature || AutoStateStore.isConnected
        val supportsVideo = autoDriverFeature || AutoStateStore.supportsVideoPlayback
        val statusMessage = if (autoDriverFeature) {
            "Android Automotive OS · Parked Video Ready"
        } else {
            AutoStateStore.statusMessage()
        }

        promise.resolve(
            Arguments.createMap().apply {
                putBoolean("connected", connected)
                putBoolean("supportsVideoPlayback", supportsVideo)
                putBoolean("carScreenAvailable", AutoStateStore.carScreenAvailable)
                putString("statusMessage", statusMessage)
            }
        )
    }

    @ReactMethod
    fun getInstalledStreamingApps(promise: Promise) {
        val packageManager = reactContext.packageManager
        val result = Arguments.createArray()
        val seenPackages = mutableSetOf<String>()

        // Local helper sharing seenPackages and result with both passes below. A package is marked
        // seen only after it passes every filter, so a rejected package is re-evaluated if it
        // shows up again.
        fun maybeAddPackage(packageName: String) {
            if (seenPackages.contains(packageName)) return
            val packageNameLower = packageName.lowercase(Locale.ROOT)
            // This cheap name check runs before the PackageManager lookup, skipping blocked
            // packages without any IPC.
            if (blockedMessagingKeywords.any { it in packageNameLower }) return

            try {
                val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                val label = packageManager.getApplicationLabel(applicationInfo).toString()
                val keywordHit = allowedStreamingKeywords.any {
                    it in packageNameLower || it in label.lowercase(Locale.ROOT)
                }
                // Application categories exist only from API 26. Older devices rely on the allow
                // list and keywords alone.
                val categoryMatch = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationInfo.category == ApplicationInfo.CATEGORY_VIDEO ||
                        applicationInfo.category == ApplicationInfo.CATEGORY_AUDIO
                } else {
                    false
                }

                if (!allowedStreamingPackages.contains(packageName) && !categoryMatch && !keywordHit) {
                    return
                }
                val labelLower = label.lowercase(Locale.ROOT)
                // The label is known only after the lookup, so the blocked check is repeated on it
                // here.
                if (blockedMessagingKeywords.any { it in labelLower }) return

                seenPackages.add(packageName)

                // The reels case is tested first, so it wins even over an audio category. Audio is
                // chosen by category or by "spotify"/"music" in the name, or "music" in the label.
                // Everything else is video.
                val mediaType = if ("instagram" in packageName) {
                    "reels"
                } else if (
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && applicationInfo.category == ApplicationInfo.CATEGORY_AUDIO) ||
                    "spotify" in packageNameLower || "music" in packageNameLower || "music" in labelLower
                ) {
                    "audio"
                } else {
                    "video"
                }

                // Icon failures leave out the iconBase64 key rather than dropping the app.
                val iconBase64 = runCatching {
                    val drawable = packageManager.getApplicationIcon(applicationInfo)
                    drawableToBase64(drawable)
                }.getOrNull()

                result.pushMap(
                    Arguments.createMap().apply {
                        putString("packageName", packageName)
                        putString("name", label)
                        putString("category", mediaType)
                        if (iconBase64 != null) {
                            putString("iconBase64", iconBase64)
                        }
                    }
                )
            } catch (_: Exception) {}
        }

        // The allow list goes first, so allow-listed apps lead the result order. They are then
        // already in seenPackages when the launcher pass meets them.
        allowedStreamingPackages.forEach(::maybeAddPackage)

        val launcherIntent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // Only packages with a launcher activity are found here. Apps without one appear only if
        // they are on the allow list.
        val launcherActivities = packageManager.queryIntentActivities(launcherIntent, 0)

        launcherActivities.forEach { resolveInfo ->
            val packageName = resolveInfo.activityInfo?.packageName ?: return@forEach
            maybeAddPackage(packageName)
        }

        promise.resolve(result)
    }

    @ReactMethod
    fun launchAppByPackage(packageName: String, deepLink: String, storeLink: String, promise: Promise) {
        val packageManager = reactContext.packageManager

        try {
            // The deep link is pinned to packageName and checked with resolveActivity first, so it
            // never opens in some other app. If nothing resolves, it falls through to the plain
            // launch intent.
            if (!deepLink.isBlank()) {
                val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                if (launchIntent.resolveActivity(packageManager) != null) {
                    reactContext.startActivity(launchIntent)
                    promise.resolve(Arguments.createMap().apply {
                        putBoolean("opened", true)
                        putBoolean("usedFallback", false)
                    })
                    return
                }
            }

            // A null launch intent means the package is not installed or has no launcher entry, so
            // the store link is tried next.
            val packageIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (packageIntent != null) {
                packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                reactContext.startActivity(packageIntent)
                promise.resolve(Arguments.createMap().apply {
                    putBoolean("opened", true)
                    putBoolean("usedFallback", false)
                })
                return
            }

            if (!storeLink.isBlank()) {
                val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // This intent is not checked for resolvability. If no activity handles it,
                // startActivity throws and the catch rejects with LAUNCH_ERROR.
                reactContext.startActivity(storeIntent)
                promise.resolve(Arguments.createMap().apply {
                    putBoolean("opened", true)
                    putBoolean("usedFallback", true)
                })
                return
            }

            // Reached only when no deep link resolved, the package has no launch intent and the
            // store link is blank.
            promise.resolve(Arguments.createMap().apply {
                putBoolean("opened", false)
                putBoolean("usedFallback", true)
            })
        } catch (error: Exception) {
            promise.reject("LAUNCH_ERROR", error.message, error)
        }
    }

    @ReactMethod
    fun requestMediaAudioFocus(promise: Promise) {
        try {
            // Started before the audio manager lookup, so the service runs even when focus ends up
            // not granted.
            BackgroundPlaybackService.start(reactContext)
            val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

            if (audioManager == null) {
                promise.resolve(false)
                return
            }

            // Force hardware volume keys to control MUSIC (STREAM_MUSIC) always
            reactContext.currentActivity?.runOnUiThread {
                reactContext.currentActivity?.setVolumeControlStream(AudioManager.STREAM_MUSIC)
            }

            val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val playbackAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()

                // Each call replaces the stored request. Only the latest one is released by
                // abandonMediaAudioFocus.
                audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build()

                // The non-null assertion is safe because the property was assigned on the line
                // above, on this thread.
                audioManager.requestAudioFocus(audioFocusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            } else {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            }

            promise.resolve(granted)
        } catch (error: Exception) {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun syncStreamingItems(items: ReadableArray, promise: Promise) {
        // Entries that are not maps, or lack id, title or url, are skipped silently. subtitle,
        // category and isDirectMediaStream fall back to "", "custom" and false.
        val parsedItems = buildList {
            for (index in 0 until items.size()) {
                val item = items.getMap(index) ?: continue
                val id = item.getString("id") ?: continue
                val title = item.getString("title") ?: continue
                val url = item.getString("url") ?: continue
                val subtitle = item.getString("subtitle") ?: ""
                val category = item.getString("category") ?: "custom"
                // hasKey is checked first because reading a missing key as a boolean from a
                // ReadableMap throws.
                val isDirectMediaStream = if (item.hasKey("isDirectMediaStream")) item.getBoolean("isDirectMediaStream") else false
                add(AutoStreamingItem(id, title, subtitle, url, category, isDirectMediaStream = isDirectMediaStream))
            }
        }

        // Always resolves true, even when every entry was skipped and the list is empty.
        AutoStateStore.updateItems(parsedItems)
        promise.resolve(true)
    }
}
