/*
 * Fills the screen with a WebView that loads the address passed in EXTRA_URL; callers open it with
 * startNoToolBar.
 */
package com.a3733.gamebox.ui.etc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Shows a web page, such as the pay page. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // the app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun startNoToolBar(context: Context, url: String) =
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
    }
}
