/*
 * Starts payment: onCreate initializes the Engine environment with an empty completion callback,
 * and beginStartPay packs merchant and device data into JSON passed as the data query parameter of
 * the main.vue stage.
 */
package com.core.yongpay

import android.app.Application
import android.content.Context
import fox.core.util.DeviceIdGenerator
import java.net.URLEncoder
import org.json.JSONObject
import tech.belnevex.core.Engine

object PayApplication {


    /**
     * 初始化环境
     */

    fun onCreate(context: Application?) {

        Engine.initEnvironment(context, true, object : Engine.InitEnvCallback {
            override fun doInitFinish() {

            }
        })

        Engine.startBurialPointWithHost("")
    }


    /**
     * Description: 用户开始支付
     * @param
     * context
     * @param merchanNo 合作商的ID
     */
    fun beginStartPay(context: Context, merchanNo: String) {
        val pram = JSONObject()
        pram.put("MerchantNo", merchanNo)
        pram.put("Termnld", DeviceIdGenerator.readDeviceId(context))
        pram.put("ShowLeftBtn", true)
        // Encoding keeps the JSON's braces, quotes and commas from breaking the query string.
        val str = URLEncoder.encode(pram.toString(), "utf-8")
        Engine.launchStage("main.vue?data=$str")
    }
}
