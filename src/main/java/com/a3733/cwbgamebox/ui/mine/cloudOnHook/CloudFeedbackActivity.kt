/*
 * Collects feedback text in a one-field form and submits it through CloudApi. On success the
 * server's message is shown and the screen closes. On an error its message is shown and the form
 * stays open with the text kept, so the user can send again.
 */
package com.a3733.cwbgamebox.ui.mine.cloudOnHook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.a3733.gamebox.bean.JBeanBase
import com.fxwff.yxh05.R
import ext.button
import ext.column
import url.ApiCallback
import url.CloudApi
import util.ToastUtils

/** Sends the typed feedback on the cloud devices to the server, shows the reply and closes. */
class CloudFeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.feedback)
        val etContent = EditText(this).apply {
            setHint(R.string.feedback)
            minLines = 4
        }
        setContentView(column(etContent, button(R.string.submit) {
            // The text is trimmed but not checked, so an empty form is still sent.
            CloudApi.getInstance().sendFeedback(this, etContent.text.toString().trim(), object : ApiCallback<JBeanBase>() {
                override fun onSuccess(bean: JBeanBase?) {
                    ToastUtils.show(this@CloudFeedbackActivity, bean?.msg)
                    finish()
                }

                override fun onError(errCode: Int, errMsg: String?) = ToastUtils.show(this@CloudFeedbackActivity, errMsg)
            })
        }))
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, CloudFeedbackActivity::class.java))
    }
}
