/*
 * Holds the replies of the cloud on-hook requests: the overview of the user's devices, one device,
 * a screenshot and a list of games. Each reply also carries code and msg from JBeanBase.
 */
package com.a3733.cwbgamebox.bean

import com.a3733.gamebox.bean.BeanGame
import com.a3733.gamebox.bean.JBeanBase

class BeanCloudOnHook : JBeanBase() {
    var data: DataBean? = null

    class DataBean {
        var pay_url: String? = null
        /** 1 while one more device may be bought. */
        var available_devices = 0
        var new_user = false
        var free_time = 0
        var quit_tip: String? = null
        var loading_tip: String? = null
        var tip_text: String? = null
        var list: MutableList<BeanCloudEquipment.EquipmentBean>? = null
    }
}

class BeanCloudEquipment : JBeanBase() {
    var data: DataBean? = null

    class DataBean {
        var info: EquipmentBean? = null
        var tip_text: String? = null
    }

    class EquipmentBean {
        var id: String? = null
        var name: String? = null
        var screenshot: String? = null
        /** 1 while the device runs, 2 once it has expired. */
        var expire_code = 0
        var game: BeanGame? = null
        /**
         * The device picker's adapter sets this, and its rows read it to show the mark; every
         * parsed device starts with false.
         */
        var isSelected = false
    }
}

class BeanCloudScreenshot : JBeanBase() {
    var data: DataBean? = null

    class DataBean {
        var id: String? = null
        var screenshot: String? = null
    }
}

class BeanCloudGameList : JBeanBase() {
    var data: List<BeanGame>? = null
}
