/*
 * Offers one name field and a login button; the name goes to UserManager.getInstance().login and
 * the screen closes right after.
 */
package com.a3733.gamebox.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.fxwff.yxh05.R
import ext.button
import ext.column
import user.UserManager

/**
 * Stand-in for the sign-in service, which is not rebuilt here: the typed name is signed in through
 * UserManager, with no password, and the screen closes.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val etName = EditText(this).apply { setHint(R.string.user_name) }
        setContentView(column(etName, button(R.string.login) {
            val name = etName.text.toString().trim()
            // A blank or all-space name does nothing and leaves the screen open.
            if (name.isNotEmpty()) {
                UserManager.getInstance().login(name)
                finish()
            }
        }))
    }

    companion object {
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, LoginActivity::class.java))
    }
}
