/*
 * Holds the push module's shared context and starts JPush with debug logging off; JpushManager
 * reads mContext.
 */
package com.obnozo.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface
import fox.core.util.LogHelper

/**
 *  Description: 推送模块的入口
 *
 */
object JpushApplication {
    var mContext: Context? = null

    /**
     * 推送标识初始化
     * @param
     * context
     */
    fun onCreate(context: Context?) {
        LogHelper.info(JpushApplication::class.java, "oncreate context is null ${context == null}")
        mContext = context
        //debug 模式,日志的打印
        JPushInterface.setDebugMode(false)
        // A null context is logged above, then throws here from the non-null assertion.
        JPushInterface.init(context!!)
    }


    fun attachBaseContext(context: Context?) {
        mContext = context
    }
}
