/*
 * Keeps the app in the foreground with an ongoing, silent notification of media-playback type, and
 * does no playback of its own. Callers use the companion start and stop. start passes the
 * notification title as an extra, which onStartCommand reads to build the notification. Binding is
 * not supported.
 */
package com.ixtabex.auto

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

class BackgroundPlaybackService : Service() {

    companion object {
        private const val CHANNEL_ID = "auroplay_playback"
        private const val NOTIFICATION_ID = 4107
        private const val EXTRA_TITLE = "title"

        /**
         * Starts the background playback service with the given notification
         * title. Any failure to start the service is ignored.
         */
        fun start(context: Context, title: String = "AuroPlay") {
            try {
                val intent = Intent(context, BackgroundPlaybackService::class.java)
                    .putExtra(EXTRA_TITLE, title)
                // From O on, a service started this way must call startForeground promptly, which
                // onStartCommand does on every start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (_: Exception) {
                // ignored
            }
        }

        fun stop(context: Context) {
            val intent = Intent(context, BackgroundPlaybackService::class.java)
            // Stopping the service also takes down its foreground notification.
            context.stopService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra falls back to the default title.
        val title = intent?.getStringExtra(EXTRA_TITLE) ?: "AuroPlay"
        val notification = buildNotification(title)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Start in the foreground with the media-playback service type.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // If the system kills the process, the service is not recreated until start is called
        // again.
        return START_NOT_STICKY
    }

    private fun buildNotification(title: String): Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only once; after that, changes to its name or importance here
            // would not reach an existing channel.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    "AuroPlay Playback",
                    NotificationManager.IMPORTANCE_LOW,
                ).apply {
                    description = "Keeps AuroPlay playback active in background"
                    setShowBadge(false)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }
                manager.createNotificationChannel(channel)
            }
        }

        // This is null when the package has no launch activity, and the notification then has no
        // tap action.
        val openAppIntent =
            packageManager.getLaunchIntentForPackage(packageName)?.let { launch ->
                PendingIntent.getActivity(
                    this,
                    0,
                    launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            }

        val builder =
            NotificationCompat.Builder(this, CHANNEL_ID).apply {
                setSmallIcon(applicationInfo.icon)
                setContentTitle(title)
                setContentText("Playing in AuroPlay")
                // Ongoing keeps the user from swiping it away while the service runs.
                setOngoing(true)
                setSilent(true)
                setContentIntent(openAppIntent)
                setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            }

        return builder.build()
    }
}
