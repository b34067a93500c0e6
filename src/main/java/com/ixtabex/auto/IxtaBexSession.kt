/*
 * Ties a car app session to shared state: on create it registers with CarCast and attaches
 * CarScreenRenderer to its car context. On start it reports the connection, with surface readiness
 * as both video flags. On destroy it undoes these steps and reports a disconnect.
 */
package com.ixtabex.auto

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class IxtaBexSession : Session() {
    init {
        lifecycle.run {
            addObserver(
                object : DefaultLifecycleObserver {
                    override fun onCreate(owner: LifecycleOwner) {
                        CarCast.INSTANCE.setSession(this@IxtaBexSession)
                        CarScreenRenderer.INSTANCE.attach(carContext)
                    }

                    override fun onStart(owner: LifecycleOwner) {
                        // Report the car screen as usable only once the render surface is ready.
                        AutoStateStore.updateConnection(
                            isConnected = true,
                            supportsVideoPlayback = CarScreenRenderer.INSTANCE.isSurfaceReady(),
                            carScreenAvailable = CarScreenRenderer.INSTANCE.isSurfaceReady(),
                        )
                    }

                    override fun onResume(owner: LifecycleOwner) = Unit

                    override fun onPause(owner: LifecycleOwner) = Unit

                    override fun onStop(owner: LifecycleOwner) = Unit

                    // The default arguments of updateConnection also clear carScreenAvailable, so
                    // the store ends fully disconnected.
                    override fun onDestroy(owner: LifecycleOwner) {
                        CarScreenRenderer.INSTANCE.detach()
                        CarCast.INSTANCE.setSession(null)
                        CarCast.INSTANCE.setParkedConfirmed(false)
                        AutoStateStore.updateConnection(isConnected = false, supportsVideoPlayback = false)
                    }
                },
            )
        }
    }

    /**
     * A new CarScreenBrowserScreen is built for each call.
     */
    override fun onCreateScreen(intent: Intent): Screen {
        return CarScreenBrowserScreen(carContext)
    }
}
