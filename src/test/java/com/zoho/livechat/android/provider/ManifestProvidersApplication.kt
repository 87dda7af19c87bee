package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * The tests' Application (robolectric.properties): Robolectric does not start the manifest's
 * content providers, so this creates them before Application.onCreate, highest initOrder first,
 * as Android does (MobilistenInitProvider keeps the Application, ZohoLDProvider, FileProvider).
 */
class ManifestProvidersApplication : Application() {

    override fun onCreate() {
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        packageManager.getPackageInfo(packageName, flags).providers.orEmpty()
            .sortedByDescending { it.initOrder }
            .forEach { info ->
                val providerClass = Class.forName(info.name).asSubclass(ContentProvider::class.java)
                Robolectric.buildContentProvider(providerClass).create(info)
            }
        super.onCreate()
    }
}
