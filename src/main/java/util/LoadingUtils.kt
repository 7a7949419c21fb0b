/*
 * Keeps at most one spinner dialog: show dismisses the previous one first, the dialog cannot be
 * cancelled by the user, and hide does nothing when none is showing.
 */
package util

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** One loading dialog at a time. */
object LoadingUtils {
    private var dialog: Dialog? = null

    fun show(activity: Activity) {
        hide()
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}
