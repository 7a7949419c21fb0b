/*
 * Builds layouts in code: column stacks views top to bottom, and button wires a click to a lambda.
 */
package ext

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import utils.DimenUtils

/** A padded vertical column of the given views, for the screens and dialogs built in code. */
fun Context.column(vararg views: View) = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    val padding = DimenUtils.dp2px(16f)
    setPadding(padding, padding, padding, padding)
    // Views are added in the given order; a view that already has a parent cannot be added.
    views.forEach { addView(it) }
}

fun Context.button(textId: Int, onClick: () -> Unit) = Button(this).apply {
    setText(textId)
    setOnClickListener { onClick() }
}
