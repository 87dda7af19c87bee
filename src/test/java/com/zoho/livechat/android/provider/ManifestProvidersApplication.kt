/*
 * Prepares each test process as a fresh app start would. Static state left by earlier tests is
 * reset first. Every provider declared in the manifest is then built and created before the
 * Application's own start-up runs.
 */
package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.Robolectric

/**
 * The tests' Application (robolectric.properties): Robolectric does not start the manifest's
 * content providers, so this creates them before Application.onCreate, highest initOrder first,
 * as Android does (MobilistenInitProvider keeps the Application, ZohoLDProvider, FileProvider).
 * FileProvider keeps its roots in a static cache, while each test has its own data folder, and
 * LocalBroadcastManager keeps one static instance with the receivers of earlier tests' screens:
 * both are emptied first, as a new process would have them.
 */
class ManifestProvidersApplication : Application() {

    override fun onCreate() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        // orEmpty covers a package with no declared providers, in which case nothing is created.
        packageManager.getPackageInfo(packageName, flags).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach { info ->
                val providerClass = Class.forName(info.name).asSubclass(ContentProvider::class.java)
                Robolectric.buildContentProvider(providerClass).create(info)
            }
        // Runs last so that application start-up can already use the providers.
        super.onCreate()
    }
}
