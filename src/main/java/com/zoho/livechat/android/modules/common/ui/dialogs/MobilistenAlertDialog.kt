/*
 * Wraps AlertDialog.Builder so callers pass only the parts they need. showDialog builds, shows and
 * colours a dialog in one call. setPositiveButtonAction can then change what the positive button
 * of that dialog does.
 */
package com.zoho.livechat.android.modules.common.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R

/**
 * The library's alert dialogs: one call shows a dialog with an optional title, a message, a positive
 * button (always there, "OK" unless named) and a negative button when it has a text.
 */
object MobilistenAlertDialog {

    /**
     * A plain builder for dialogs the caller fills itself (department list, email transcript).
     */
    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    /**
     * Shows the dialog and returns it, or null without a context. Button colours are applied once the
     * buttons exist (after show). [isCancelable] false keeps Back from closing the dialog, and
     * [isCanceledOnTouchOutside] false keeps a tap outside from closing it.
     */
    @JvmStatic
    fun showDialog(
        context: Context?,
        title: String? = null,
        message: CharSequence? = null,
        positiveButtonText: String? = null,
        positiveButtonClickListener: DialogInterface.OnClickListener? = null,
        positiveButtonTextColor: Int? = null,
        negativeButtonText: String? = null,
        negativeButtonClickListener: DialogInterface.OnClickListener? = null,
        negativeButtonTextColor: Int? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        isCancelable: Boolean = true,
        isCanceledOnTouchOutside: Boolean = true,
    ): AlertDialog? {
        // With no context nothing is shown, so callers must handle the null result.
        if (context == null) return null
        val builder = createBuilder(context)
        // A null or empty title or message is left out, so no blank title area appears.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!message.isNullOrEmpty()) builder.setMessage(message)
        // A null listener still adds the button, and AlertDialog closes on any button click by
        // default.
        builder.setPositiveButton(positiveButtonText ?: context.getString(R.string.livechat_common_ok), positiveButtonClickListener)
        // Only null skips the negative button; an empty text still adds one.
        if (negativeButtonText != null) builder.setNegativeButton(negativeButtonText, negativeButtonClickListener)
        builder.setCancelable(isCancelable)
        onCancelListener?.let { builder.setOnCancelListener(it) }
        onDismissListener?.let { builder.setOnDismissListener(it) }
        val dialog = builder.create()
        // Set on the created dialog, since the builder has no setter for this.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        dialog.show()
        // getButton returns the button only once the dialog is shown. The ?. skips a button that
        // is not there.
        positiveButtonTextColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
        negativeButtonTextColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        return dialog
    }

    /**
     * Replaces what the positive button does: [action] runs instead of the builder's listener, and the
     * dialog stays open unless the action dismisses it (the email transcript dialog closes only on a
     * valid address). The dialog is created here if it was not yet, so its buttons exist before show.
     */
    @JvmStatic
    fun setPositiveButtonAction(dialog: AlertDialog, action: View.OnClickListener) {
        // Dialog.create does nothing on a dialog that already exists, so calling this after
        // showDialog does no harm.
        dialog.create()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(action)
    }
}
