/*
 * Data objects for server replies shared across the app: the base reply with code and msg, a game,
 * and a platform.
 */
package com.a3733.gamebox.bean

/** A server reply: code 1 is success, any other code a failure that msg explains. */
open class JBeanBase {
    /**
     * Starts at 0, which counts as a failure until a reply sets it.
     */
    var code = 0
    var msg: String? = null
}

class BeanGame {
    var id: String? = null
    var title: String? = null
    var mainTitle: String? = null
    var subtitle: String? = null
    var firstPlayIcon: String? = null
    var iconTag: String? = null
    var isHasCoupon = false
    var packageName: String? = null
    /** 1 while the game runs on its cloud device. */
    var cloudStatus = 0
}

class BeanPlatform(var name: String? = null, var icon: String? = null)
