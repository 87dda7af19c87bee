/*
 * Runs the dialog helper on a Robolectric AppCompatActivity and reads back the real AlertDialog it
 * builds: its texts, button color and visibility, which listener a tap reaches, and whether the
 * dialog stays up afterwards.
 */
package com.zoho.livechat.android.modules.common.ui.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobilistenAlertDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun showsItsTextAndButtonsAndReportsTheTappedButton() {
        val tapped = mutableListOf<Int>()
        // showDialog returns null without a context, hence the !! with a real activity here.
        val dialog = MobilistenAlertDialog.showDialog(
            activity,
            title = "Chat consent",
            message = "Do you agree?",
            positiveButtonText = "Accept",
            positiveButtonClickListener = { _, which -> tapped += which },
            negativeButtonText = "Decline",
            negativeButtonTextColor = Color.RED,
        )!!

        assertTrue(dialog.isShowing)
        assertEquals("Do you agree?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Accept", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Decline", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        assertEquals(Color.RED, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).currentTextColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click listener reaches the test only after the main looper is idled, as the dialog
        // delivers button clicks through a posted message; only then do tapped and isShowing hold
        // their final values.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE), tapped)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutNamedButtonsItHasOkOnlyAndIsGoneWithoutAContext() {
        val dialog = MobilistenAlertDialog.showDialog(activity, message = "Saved")!!

        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // With no negative text given, the negative button exists but is GONE.
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // A null context yields null rather than an exception.
        assertEquals(null, MobilistenAlertDialog.showDialog(null, message = "Saved"))
    }

    @Test
    fun positiveButtonActionReplacesTheButtonsListenerAndKeepsTheDialogOpen() {
        var builderListenerRan = false
        var actionRan = false
        val dialog = MobilistenAlertDialog.createBuilder(activity)
            .setTitle("Send the chat transcript to")
            .setPositiveButton("Send") { _, _ -> builderListenerRan = true }
            .create()
        // The action is set before show() here, and the assertions below show it takes the place
        // of the builder's listener and leaves the dialog open after the click.
        MobilistenAlertDialog.setPositiveButtonAction(dialog) { actionRan = true }
        dialog.show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(actionRan)
        assertFalse(builderListenerRan)
        assertTrue(dialog.isShowing)
    }
}
