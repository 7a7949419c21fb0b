/*
 * Opens an installed game's launch activity. The loading tip is shared by every caller, and the
 * last setLoadingTip wins.
 */
package game

import android.app.Activity
import com.a3733.gamebox.bean.BeanGame
import com.fxwff.yxh05.R
import util.ToastUtils

/** Launches a game's app by its package name, showing the loading tip that the server gave. */
object GameLauncher {
    private var tip: String? = null

    fun setLoadingTip(loadingTip: String?) {
        tip = loadingTip
    }

    fun startGame(activity: Activity, game: BeanGame) {
        // This is null when the game has no package name or the package has no launchable
        // activity; then the not-installed message shows.
        val intent = game.packageName?.let { activity.packageManager.getLaunchIntentForPackage(it) }
        if (intent == null) {
            ToastUtils.show(activity, activity.getString(R.string.game_not_installed))
            return
        }
        if (!tip.isNullOrEmpty()) {
            ToastUtils.show(activity, tip)
        }
        activity.startActivity(intent)
    }
}
