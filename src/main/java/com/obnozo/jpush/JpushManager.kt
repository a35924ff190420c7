/*
 * Lazily created singleton that reports this device's JPush client info and sets or removes its
 * alias. Every method reads JpushApplication.mContext, so onCreate or attachBaseContext should set
 * it before these calls. Alias changes reinitialize the TagAliasOperatorHelper singleton, then
 * hand it a bean marked as an alias action.
 */
package com.obnozo.jpush

import android.os.Build
import cn.jpush.android.api.JPushInterface
import com.obnozo.jpush.bean.ClientInfoBean

class JpushManager private constructor() {
    companion object {
        // 懒加载,首次使用时创建
        val instance: JpushManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            JpushManager()
        }
    }


    /**
     * 获取client 的推送标识
     */
    fun getCientInfo(): Any {
        val clientInfo = ClientInfoBean()
        clientInfo.id = "JSPush"
        clientInfo.appid = "" //JPush没传AppId
        clientInfo.appkey = "YOUR_JPUSH_APPKEY"
        clientInfo.systemName = "android ${Build.VERSION.RELEASE}"
        //Clientid是使用极光推送的设备标识，Android上是RegistrationID
        clientInfo.clientid = JPushInterface.getRegistrationID(JpushApplication.mContext)
        // Typed as Any, so callers get whatever toJsonObject builds.
        return clientInfo.toJsonObject()
    }


    /**
     * 设置设备别名
     */
    fun setAlias(shopid: String) {
        TagAliasOperatorHelper.getInstance().init(JpushApplication.mContext)
        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        tagAliasBean.aliasAction = true
        tagAliasBean.alias = shopid
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET
        TagAliasOperatorHelper.getInstance().handleAction(
            JpushApplication.mContext,
            11,
            tagAliasBean
        )
    }


    /**
     * 注销设备别名
     */
    fun deleteAlias() {
        TagAliasOperatorHelper.getInstance().init(JpushApplication.mContext)
        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        tagAliasBean.aliasAction = true
        // The bean carries no alias here; the delete action alone identifies the request.
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
        TagAliasOperatorHelper.getInstance().handleAction(
            JpushApplication.mContext,
            12,
            tagAliasBean
        )
    }
}
