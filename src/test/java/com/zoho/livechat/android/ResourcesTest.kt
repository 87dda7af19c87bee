/*
 * Runs under Robolectric to check that the id constants in ColorResources, DrawableIds and ViewIds
 * equal this package's R ids and resolve to real resources, and that an AppCompatActivity set up
 * under the app's theme gets an action bar and the same accent color.
 */
package com.zoho.livechat.android

import app.ids.DrawableIds
import app.ids.ViewIds
import app.resources.ColorResources
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun pinnedIdsResolveInTheLinkedPackage() {
        assertEquals(ColorResources.colorAccent, R.color.colorAccent)
        // The same opaque ARGB value is expected from the color resource here and from the theme
        // attribute below.
        assertEquals(0xFF1E88E5.toInt(), context.getColor(ColorResources.colorAccent))
        assertEquals(DrawableIds.salesiq_vector_screenshot, R.drawable.salesiq_vector_screenshot)
        assertNotNull(context.getDrawable(DrawableIds.salesiq_vector_screenshot))
        assertEquals("siq_articles_framelayout", context.resources.getResourceEntryName(ViewIds.siq_articles_framelayout))
    }

    @Test
    fun appCompatThemeOfTheAppResolves() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertNotNull(activity.supportActionBar)
        val accent = android.util.TypedValue()
        // With resolveRefs true, attribute references are followed so data holds the final color.
        activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true)
        assertEquals(0xFF1E88E5.toInt(), accent.data)
    }
}
