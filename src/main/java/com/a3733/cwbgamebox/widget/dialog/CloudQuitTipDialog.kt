/*
 * Confirms quitting on-hook in an AlertDialog. Both buttons close it, but only the positive one
 * runs quitListener. With no listener set, confirming only closes the dialog, and a null quitTip
 * leaves out the message.
 */
package com.a3733.cwbgamebox.widget.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fxwff.yxh05.R

/** Asks before quitting on-hook, with the server's quit_tip; confirming calls the quit listener. */
class CloudQuitTipDialog(private val quitTip: String?) : DialogFragment() {
    private var quitListener: (() -> Unit)? = null

    fun setQuitListener(listener: () -> Unit) {
        quitListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.quit_on_hook)
        .setMessage(quitTip)
        .setPositiveButton(R.string.sure) { _, _ -> quitListener?.invoke() }
        .setNegativeButton(R.string.cancel, null)
        .create()
}
