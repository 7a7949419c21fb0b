/*
 * Shows an edit field filled with the device's current name and a confirm button that sends the
 * trimmed text with the device's id. A failure only shows its message, leaving the dialog open for
 * another try.
 */
package com.a3733.cwbgamebox.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import com.a3733.cwbgamebox.bean.BeanCloudEquipment
import com.a3733.gamebox.bean.JBeanBase
import com.fxwff.yxh05.R
import ext.button
import ext.column
import url.ApiCallback
import url.CloudApi
import util.ToastUtils

/** Renames a device on the server, then calls the edit listener with the device and the reply's message. */
class CloudEditNameDialog(private val activity: Activity, private val equipment: BeanCloudEquipment.EquipmentBean?) :
    Dialog(activity) {
    private var editListener: ((BeanCloudEquipment.EquipmentBean?, String?) -> Unit)? = null
    val etName = EditText(activity).apply {
        setHint(R.string.edit_name)
        setText(equipment?.name)
    }

    init {
        setTitle(R.string.edit_name)
        setContentView(activity.column(etName, activity.button(R.string.sure) { submit() }))
    }

    fun setEditListener(listener: (BeanCloudEquipment.EquipmentBean?, String?) -> Unit) {
        editListener = listener
    }

    private fun submit() {
        CloudApi.getInstance().editEquipmentName(activity, equipment?.id, etName.text.toString().trim(),
            object : ApiCallback<JBeanBase>() {
                override fun onSuccess(bean: JBeanBase?) {
                    // The dialog closes before the listener runs. The listener gets the same
                    // equipment object, whose name is still the old one, so updating the shown
                    // name is left to the listener.
                    dismiss()
                    editListener?.invoke(equipment, bean?.msg)
                }

                override fun onError(errCode: Int, errMsg: String?) = ToastUtils.show(activity, errMsg)
            })
    }
}
