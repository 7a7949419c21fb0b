/*
 * Builds an AlertDialog in code with preset buttons. Clicking a button also closes the dialog, so
 * the empty listeners just close it.
 */
package com.a3733.gamebox.widget.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.fxwff.yxh05.R

/**
 * A title and a message. With showCancel it also has a cancel button beside the positive one that
 * setPositiveBtn adds; without it, one button that closes the dialog.
 */
class CommonDialog(context: Context, showCancel: Boolean) : AlertDialog(context) {

    init {
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel)) { _, _ -> }
        } else {
            setButton(BUTTON_POSITIVE, context.getString(R.string.sure)) { _, _ -> }
        }
    }

    fun setMsg(msg: CharSequence?) = setMessage(msg)

    fun setPositiveBtn(text: CharSequence, listener: View.OnClickListener) {
        // This replaces any positive button set in init; the listener gets the positive Button,
        // looked up at click time.
        setButton(BUTTON_POSITIVE, text) { _, _ -> listener.onClick(getButton(BUTTON_POSITIVE)) }
    }
}
