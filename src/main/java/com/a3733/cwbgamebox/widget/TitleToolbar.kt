/*
 * Adds an ImageView inside the toolbar; the screen sets its image and click through the two
 * setters.
 */
package com.a3733.cwbgamebox.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import utils.DimenUtils

/** A toolbar with an icon at its right end. */
class TitleToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    val rightView = ImageView(context)

    init {
        val padding = DimenUtils.dp2px(12f)
        rightView.setPadding(padding, padding, padding, padding)
        // Gravity.END in the Toolbar's own LayoutParams puts the icon at the right end at full
        // toolbar height, with 12 dp of padding around it.
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
    }

    fun setRightTitleDrawable(resId: Int) = rightView.setImageResource(resId)

    fun setRightTitleClickListener(listener: View.OnClickListener) = rightView.setOnClickListener(listener)
}
