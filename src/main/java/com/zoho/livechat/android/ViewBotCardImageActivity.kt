/*
 * Builds a full-screen viewer from the launching intent's extras. The action bar gets an Up arrow,
 * the sender as title and a formatted time as subtitle. The zoomable view is then set to fit and
 * given the image address to load. Pressing Up only finishes the activity.
 */
package com.zoho.livechat.android

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import images.ImageLoader
import java.text.DateFormat
import java.util.Date

/**
 * Shows the image of a bot's card full screen, zoomable. Extras (as ChatFragment sends them):
 * IMAGEURI the image's address, IMAGEDNAME the sender shown as title, IMAGETIME the message time
 * shown as subtitle, IMAGEID the message id, position the card element's index.
 */
class ViewBotCardImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.siq_activity_bot_card_image)
        // With no action bar (a theme without one), title and subtitle are skipped without error.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // A missing sender name sets an empty title instead of leaving the activity's label.
            title = intent.getStringExtra("IMAGEDNAME").orEmpty()
            val time = intent.getLongExtra("IMAGETIME", 0L)
            // A missing extra (the default 0) or a non-positive time gives no subtitle. Any other
            // time is shown as a medium date and short time in the device's default locale.
            subtitle = if (time > 0L) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time)) else null
        }
        val image = ActivityCompat.requireViewById<ZoomableImageView>(this, R.id.botcardimageviewzoom)
        image.setFitToView(true)
        val uri = intent.getStringExtra("IMAGEURI")
        // Without an address nothing is loaded and the view stays empty.
        if (!uri.isNullOrEmpty()) {
            ImageLoader.loadImage(image, uri)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
