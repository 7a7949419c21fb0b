/*
 * Builds a popup from a layout and shows it below an anchor while dimming the screen behind it.
 * Builder.build inflates the layout, lets onViewCreated fill it in, and wraps it in a focusable
 * PopupWindow. showAsDropDown applies backgroundAlpha to the activity's window. The dismiss
 * listener set in build puts the alpha back to 1, so the dimming lasts exactly as long as the
 * popup is open.
 */
package cn.luhaoming.libraries.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/** A PopupWindow built by Builder; while it shows, the window behind it takes the background alpha. */
class CommonPopupWindowUtils private constructor(private val activity: Activity, val popupWindow: PopupWindow, private val backgroundAlpha: Float) {

    /**
     * The alpha is set before the popup shows; with the default backgroundAlpha of 1 the screen
     * behind does not change.
     */
    fun showAsDropDown(anchor: View, xOff: Int, yOff: Int, gravity: Int) {
        setWindowAlpha(backgroundAlpha)
        popupWindow.showAsDropDown(anchor, xOff, yOff, gravity)
    }

    fun dismiss() = popupWindow.dismiss()

    private fun setWindowAlpha(alpha: Float) {
        // The attributes are assigned back because changing alpha on the returned params alone
        // does not reach the window.
        activity.window.attributes = activity.window.attributes.apply { this.alpha = alpha }
    }

    class Builder(private val activity: Activity) {
        private var layoutId = 0
        private var width = 0
        private var height = 0
        private var backgroundAlpha = 1f
        private var animStyle = 0
        private var outsideTouchable = false
        private var onViewCreated: ((View, Int) -> Unit)? = null

        fun setLayout(layoutId: Int) = apply { this.layoutId = layoutId }

        fun setSize(width: Int, height: Int) = apply { this.width = width; this.height = height }

        fun setBackgroundAlpha(alpha: Float) = apply { backgroundAlpha = alpha }

        fun setAnimStyle(animStyle: Int) = apply { this.animStyle = animStyle }

        /** Called with the inflated view and the layout id, before the popup is made. */
        fun setOnViewCreated(listener: (View, Int) -> Unit) = apply { onViewCreated = listener }

        fun setOutsideTouchable(touchable: Boolean) = apply { outsideTouchable = touchable }

        fun build(): CommonPopupWindowUtils {
            // Inflating with a null root drops the layout root's own size, so the popup's size
            // comes only from setSize; width and height stay 0 unless setSize is called.
            val view = LayoutInflater.from(activity).inflate(layoutId, null)
            onViewCreated?.invoke(view, layoutId)
            val window = PopupWindow(view, width, height, true)
            window.animationStyle = animStyle
            window.isOutsideTouchable = outsideTouchable
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val popup = CommonPopupWindowUtils(activity, window, backgroundAlpha)
            // However the popup closes (outside touch, back key or dismiss()), this listener runs
            // and restores full alpha.
            window.setOnDismissListener { popup.setWindowAlpha(1f) }
            return popup
        }
    }
}
