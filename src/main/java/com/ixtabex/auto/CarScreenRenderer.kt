package com.ixtabex.auto

/**
 * Hosts that always get the desktop user agent: their mobile pages offer no player. Sites that
 * only sometimes need it are left to the Browse screen's "Desktop site on/off" row.
 */
@JvmField
val DESKTOP_HOSTS = listOf("open.spotify.com")
