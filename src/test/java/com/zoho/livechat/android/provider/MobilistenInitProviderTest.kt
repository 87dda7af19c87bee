/*
 * Checks that the manifest-created MobilistenInitProvider holds the running Application and
 * returns that same instance as both application and application context.
 */
package com.zoho.livechat.android.provider

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MobilistenInitProviderTest {

    @Test
    fun manifestProviderKeepsTheApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, MobilistenInitProvider.application())
        assertSame(app, MobilistenInitProvider.applicationContext())
    }
}
