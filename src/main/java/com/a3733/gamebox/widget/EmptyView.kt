/*
 * Switches between three states over the page it covers: loading, failure and hidden. startLoading
 * and onNg make it visible and choose which of the spinner, message and retry button show, while
 * onOk hides everything. A new view starts out loading, with the spinner.
 */
package com.a3733.gamebox.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fxwff.yxh05.R

/** Covers a page while it loads, and shows a failure's message with a retry button. */
class EmptyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val progressBar = ProgressBar(context)
    val tvMsg = TextView(context)
    val btnRetry = Button(context).apply { setText(R.string.retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progressBar)
        addView(tvMsg)
        addView(btnRetry)
        startLoading(true)
    }

    /**
     * The listener runs on each retry tap; the view stays in its failure state until the caller
     * calls startLoading or onOk.
     */
    fun setOnRetryListener(listener: () -> Unit) = btnRetry.setOnClickListener { listener() }

    fun startLoading(showProgress: Boolean) {
        visibility = VISIBLE
        progressBar.visibility = if (showProgress) VISIBLE else GONE
        tvMsg.setText(R.string.loading)
        btnRetry.visibility = GONE
    }

    fun onNg(showRetry: Boolean, msg: String?) {
        visibility = VISIBLE
        progressBar.visibility = GONE
        tvMsg.text = msg
        btnRetry.visibility = if (showRetry) VISIBLE else GONE
    }

    fun onOk() {
        visibility = GONE
    }
}
