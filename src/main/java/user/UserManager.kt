/*
 * Keeps the signed-in name in a process-wide singleton. login and logout post the same LoginEvent
 * after changing the name, so listeners read isLogin to tell which one happened.
 */
package user

import rx.RxBus

/** The signed-in user. Signing in or out posts a LoginEvent on RxBus. */
class UserManager private constructor() {
    var user: String? = null
        private set

    val isLogin: Boolean
        get() = user != null

    fun login(name: String) {
        user = name
        RxBus.getDefault().post(LoginEvent())
    }

    fun logout() {
        user = null
        RxBus.getDefault().post(LoginEvent())
    }

    class LoginEvent

    companion object {
        private val INSTANCE = UserManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
