/*
 * Runtime-permission helpers that fall back to the activity tracked by ActivityTracker when the
 * caller has no usable activity. One shows a dialog leading to the app's settings page; the other
 * tells whether a rationale should be shown before asking.
 */
package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import lifecycle.ActivityTracker

object PermissionUtil {

    /**
     * Shows a dialog with [message] whose positive button opens this app's page in the system
     * settings (started for result with [requestCode]) so a denied permission can be granted there.
     * Uses [activity], else the current activity; throws IllegalStateException when there is none.
     */
    @JvmStatic
    fun showPermissionSettingsDialog(activity: Activity?, requestCode: Int, message: String?): AlertDialog {
        // A finishing or destroyed activity cannot host a dialog, so it is passed over in favour
        // of the tracked current activity.
        val host = activity?.takeUnless { it.isFinishing || it.isDestroyed }
            ?: ActivityTracker.getCurrentActivity()
            ?: throw IllegalStateException("No activity to show the permission dialog on")
        val dialog = AlertDialog.Builder(host)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", host.packageName, null))
                // The settings screen reports back to the host activity's onActivityResult with
                // requestCode. A failure to start it is logged, and the dialog is dismissed either
                // way.
                runCatching { host.startActivityForResult(intent, requestCode) }
                    .onFailure { LiveChatUtil.log(it) }
                dialogInterface.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
            .create()
        dialog.show()
        return dialog
    }

    /**
     * Whether the current activity should explain [permission] before asking (the user denied it once
     * without "don't ask again"). False without a current activity.
     */
    @JvmStatic
    fun shouldShowRationale(permission: String): Boolean {
        val activity = ActivityTracker.getCurrentActivity() ?: return false
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }
}
