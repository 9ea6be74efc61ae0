/*
 * Lets a page pick files through a separate file-selection screen and returns each chosen file's
 * name, path and size to that page. handleEvent stores the bridge context, and for the choose-file
 * action handleChooseFile registers mReceiver with the local broadcast manager before it opens the
 * selection screen, so the reply broadcast cannot arrive unheard. The receiver unregisters itself
 * on the first broadcast and answers through the stored context. onRelease unregisters it as well,
 * in case no reply ever came.
 */
package com.alipay.mobile.nebulacore.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.route.ActivityRouter
import app.route.AppInfo

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5CoreNode
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5Plugin
import com.alipay.mobile.h5container.api.H5SimplePlugin

import app.account4.AlimeiSdkProxy

import java.io.File

class H5ChooseFilePlugin : H5SimplePlugin() {

    companion object {
        const val TAG = "H5ChooseFilePlugin"
    }

    /**
     * Shared between handleEvent and the receiver, and replaced by every incoming event, so the
     * broadcast reply goes to the context of the latest event.
     */
    private var mH5Context: H5BridgeContext? = null
    private val mReceiver = object : BroadcastReceiver() {
        // Handles one reply per request: it drops its own registration first, so a later broadcast
        // reaches it only after handleChooseFile registers it again.
        override fun onReceive(context: Context?, intent: Intent?) {
            LocalBroadcastManager
                .getInstance(AlimeiSdkProxy.getContext())
                .unregisterReceiver(this)

            val uris = intent?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            val responseData = JSONObject()

            // With no URIs the page gets an empty object, without an isSuccess flag.
            if (uris.isNullOrEmpty()) {
                mH5Context?.sendBridgeResult(responseData)
            } else {
                val filesArray = JSONArray()
                for (uri in uris) {
                    // Entries with no path, or whose file does not exist, are skipped. For
                    // example, two URIs of which one file is gone give a one-element files array.
                    uri?.path?.let {
                        val file = File(it)
                        if (file.exists()) {
                            filesArray.add(JSONObject().apply {
                                put("name", file.name)
                                put("path", file.absolutePath)
                                put("size", file.length())
                            })
                        }
                    }
                }
                // When every entry was skipped, data stays empty but isSuccess is still true.
                if (!filesArray.isEmpty()) {
                    responseData["files"] = filesArray
                }

                mH5Context?.sendBridgeResult(JSONObject().apply {
                    put("isSuccess", true)
                    put("data", responseData)
                })
            }
        }
    }

    private fun handleChooseFile(event: H5Event?, bridgeContext: H5BridgeContext?) {
        val params = event?.param
        // A missing count means no limit and is passed on as Int.MAX_VALUE.
        val count = params?.getInteger("count") ?: Int.MAX_VALUE
        val isMultiSelect = params?.getBooleanValue("multiSelection") ?: false

        val intentFilter = IntentFilter().apply {
            addAction("action_file_select")
        }
        LocalBroadcastManager
            .getInstance(AlimeiSdkProxy.getContext())
            .registerReceiver(mReceiver, intentFilter)

        val extras = Bundle().apply {
            putInt("extra_max_file_size", count)
            // Single selection caps the picker at one file, so count 5 with multiSelection false
            // gives maxCount 1.
            putInt("maxCount", if (isMultiSelect) count else 1)
        }

        ActivityRouter.openUrlWithExtras(
            event?.activity,
            "${AppInfo.schemeBase}/fileselect",
            extras
        )
    }

    override fun handleEvent(event: H5Event?, bridgeContext: H5BridgeContext?): Boolean {
        mH5Context = bridgeContext
        if (event?.action == H5Plugin.MailEvents.H5_CHOOSE_FILE) {
            handleChooseFile(event, bridgeContext)
            return true
        }
        return super.handleEvent(event, bridgeContext)
    }

    override fun onRelease() {
        super.onRelease()
        LocalBroadcastManager
            .getInstance(AlimeiSdkProxy.getContext())
            .unregisterReceiver(mReceiver)
    }

    override fun onInitialize(coreNode: H5CoreNode?) {
        super.onInitialize(coreNode)
    }

    override fun onPrepare(filter: H5EventFilter?) {
        filter?.addAction(H5Plugin.MailEvents.H5_CHOOSE_FILE)
    }
}
