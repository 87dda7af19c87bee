package com.zoho.livechat.android

import app.ids.DrawableIds
import app.ids.ViewIds
import app.resources.ColorResources
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun pinnedIdsResolveInTheLinkedPackage() {
        assertEquals(ColorResources.colorAccent, R.color.colorAccent)
        assertEquals(0xFF1E88E5.toInt(), context.getColor(ColorResources.colorAccent))
        assertEquals(DrawableIds.salesiq_vector_screenshot, R.drawable.salesiq_vector_screenshot)
        assertNotNull(context.getDrawable(DrawableIds.salesiq_vector_screenshot))
        assertEquals("siq_articles_framelayout", context.resources.getResourceEntryName(ViewIds.siq_articles_framelayout))
    }
}
