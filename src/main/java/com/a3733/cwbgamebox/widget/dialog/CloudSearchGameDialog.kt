/*
 * Builds the dialog's column in code: the device's current game, a keyword field, a search button,
 * the result list and a remove button. Each request goes through CloudApi with the device's id,
 * and an error only shows its message and keeps the dialog open. Search results become buttons
 * that put that game on the device; removing reports the device to onRemoveGame.
 */
package com.a3733.cwbgamebox.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.a3733.cwbgamebox.bean.BeanCloudEquipment
import com.a3733.cwbgamebox.bean.BeanCloudGameList
import com.a3733.gamebox.bean.BeanGame
import com.a3733.gamebox.bean.JBeanBase
import com.fxwff.yxh05.R
import ext.button
import ext.column
import url.ApiCallback
import url.CloudApi
import util.ToastUtils

/**
 * App management for one device: finds games by a typed word, puts the chosen one on the device,
 * or removes the device's game and then calls the remove listener with the device.
 */
class CloudSearchGameDialog(private val activity: Activity, private val equipment: BeanCloudEquipment.EquipmentBean?) :
    Dialog(activity) {
    private var onRemoveGame: ((BeanCloudEquipment.EquipmentBean?) -> Unit)? = null
    val etKeyword = EditText(activity)
    val layoutGames = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    init {
        setTitle(R.string.app_manage)
        // This is set once at creation and does not change after a put or a remove; both of those
        // close the dialog anyway.
        val tvGame = TextView(activity).apply { text = equipment?.game?.title ?: activity.getString(R.string.no_game) }
        setContentView(activity.column(tvGame, etKeyword, activity.button(R.string.search) { search() }, layoutGames,
            activity.button(R.string.remove_game) { removeGame() }))
    }

    fun setOnRemoveGame(listener: (BeanCloudEquipment.EquipmentBean?) -> Unit) {
        onRemoveGame = listener
    }

    private fun search() {
        CloudApi.getInstance().searchGames(activity, etKeyword.text.toString().trim(), object : ApiCallback<BeanCloudGameList>() {
            override fun onSuccess(bean: BeanCloudGameList?) {
                // Old results are cleared first, so a search that finds no games leaves the list
                // empty.
                layoutGames.removeAllViews()
                bean?.data?.forEach { game ->
                    layoutGames.addView(Button(activity).apply {
                        text = game.title
                        setOnClickListener { putOn(game) }
                    })
                }
            }

            override fun onError(errCode: Int, errMsg: String?) = ToastUtils.show(activity, errMsg)
        })
    }

    private fun putOn(game: BeanGame) {
        CloudApi.getInstance().putGameOnEquipment(activity, equipment?.id, game.id, object : ApiCallback<JBeanBase>() {
            override fun onSuccess(bean: JBeanBase?) {
                ToastUtils.show(activity, bean?.msg)
                // Unlike removing, putting a game on calls no listener; only the toast with the
                // server's message tells the user.
                dismiss()
            }

            override fun onError(errCode: Int, errMsg: String?) = ToastUtils.show(activity, errMsg)
        })
    }

    private fun removeGame() {
        CloudApi.getInstance().removeGame(activity, equipment?.id, object : ApiCallback<JBeanBase>() {
            override fun onSuccess(bean: JBeanBase?) {
                // The dialog closes before the listener runs.
                dismiss()
                onRemoveGame?.invoke(equipment)
            }

            override fun onError(errCode: Int, errMsg: String?) = ToastUtils.show(activity, errMsg)
        })
    }
}
