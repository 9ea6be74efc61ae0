/*
 * Overlays a visible and an invisible watermark view on each resumed activity's decor view and
 * refreshes the account hint shown with it. init is the only entry point: its resume callback
 * posts three steps through MainHandler (update the hint, add the visible mark, add the invisible
 * mark), and its account listener reposts the hint update on every account event. It also syncs
 * features on login or when the account name changes. Shared state is the last seen account name
 * and a blacklist of activity class names, loaded once from the watermark.json asset.
 */
package app.watermark

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.account.api.FrameworkFacade
import app.account.util.MailUtils
import app.account4.AlimeiSdkProxy
import app.account4.MailFacade
import app.activity.ActivityLifecycleListener
import app.context2.ArtifactRegistry
import app.log4.Logger2
import app.task.TaskRunnerFactory
import app.util2.ViewUtils2
import app.util4.MainHandler
import com.alibaba.alimei.framework.account.AccountListener
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper
import com.alibaba.cloudmail.R
import com.alibaba.mail.base.watermark.InvisibleWaterMarkView
import com.alibaba.mail.base.watermark.WaterMarkView
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import org.json.JSONObject

/**
 * 水印工具类
 */
object WaterMarkHelper {

    /**
     * Used both as the log tag and as the name of the task runner that loads the first account
     * name.
     */
    private const val TAG = "WaterMarkHelper"

    /**
     * 黑名单
     */
    private var blackList: MutableList<String>? = null

    /**
     * Last account name seen; onAccountChange compares against it so a repeated event for the same
     * account does not sync features again.
     */
    private var accountName: String? = null

    /**
     * 初始化
     */
    @JvmStatic
    fun init(context: Context?) {
        // A null context makes init do nothing, so no listeners are registered.
        context ?: return@init
        // Seeds accountName through a named task runner instead of on the caller's thread.
        TaskRunnerFactory.createNamed(TAG).executeNamed(TAG) {
            initCurrentAccountName()
        }
        // The cast requires applicationContext to be an Application; any other type throws
        // ClassCastException here.
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(
                object : ActivityLifecycleListener() {
                    override fun onActivityPreResumed(activity: Activity) {
                        super.onActivityPreResumed(activity)

                    }

                    override fun onActivityPostResumed(activity: Activity) {
                        super.onActivityPostResumed(activity)
                    }

                    override fun onActivityResumed(activity: Activity) {
                        // The three steps are posted rather than run inside the callback, so they
                        // run after the resume callback returns.
                        MainHandler.getInstance().post {
                            refreshActivity(activity)
                        }
                    }

                    private fun refreshActivity(activity: Activity) {
                        //更新文字显示（帐号）
                        scheduleWaterMarkUpdate(activity)
                        //加水印
                        scheduleWaterMark(activity)
                        //加不可见水印
                        scheduleInvisibleWaterMark(activity)
                    }
                })

        FrameworkFacade.addAccountListener(object : AccountListener() {
            // The hint is refreshed on every change, but the sync runs only when the name differs;
            // for example, two change events for the same account sync once.
            override fun onAccountChange(account: UserAccountModel?) {
                scheduleWaterMarkUpdate(null)
                if (account?.accountName == accountName) return
                accountName = account?.accountName
                syncAccountFeatures(account)
            }

            override fun onAccountLogin(account: UserAccountModel?) {
                scheduleWaterMarkUpdate(null)
                accountName = account?.accountName
                syncAccountFeatures(account)
            }

            override fun onAccountLogout(account: UserAccountModel?) {
                scheduleWaterMarkUpdate(null)
            }

            override fun onAccountRemoved(account: UserAccountModel?) {
                scheduleWaterMarkUpdate(null)
            }

            private fun syncAccountFeatures(account: UserAccountModel?) {
                account ?: return
                // Features are synced only for accounts whose isCommonAccount is false.
                if (!account.isCommonAccount) {
                    MailFacade.getGeneralApi(account.accountName).syncFeatures()
                }
            }
        })

    }


    private fun scheduleWaterMarkUpdate(activity: Activity?) {
        // A null activity means an account event, so the activity comes from ArtifactRegistry's
        // lifecycle; if there is none, nothing is posted.
        val currentActivity = activity ?: ArtifactRegistry.getLifecycle().activity
        currentActivity ?: return
        MainHandler.getInstance().post { updateWaterMarkInfo(currentActivity) }
    }


    private fun updateWaterMarkInfo(activity: Activity) {
        // MailUtils' name is preferred; the account API's current name is used only when that is
        // null.
        val accounName = MailUtils.getCurrentAccountName2() ?: AlimeiSdkProxy.getAccountApi().currentAccountName
        // The hint is hidden for blacklisted activities, finished ones and accounts without the
        // watermark feature.
        ViewUtils2.showHint(activity, accounName, shouldShowWaterMark(activity))
    }

    /**
     * 加水印
     */
    private fun scheduleWaterMark(activity: Activity?) {
        val currentActivity = activity ?: ArtifactRegistry.getLifecycle().activity
        currentActivity ?: return
        MainHandler.getInstance().post { addWaterMark(currentActivity) }
    }

    private fun addWaterMark(activity: Activity) {
        if (ViewUtils2.isActivityFinished(activity)) return
        if (activity.window == null || activity.window.decorView == null) {
            return
        }
        // The id lookup makes this idempotent, so later resumes of the same activity add no second
        // view.
        val exist = activity.window.decorView.findViewById<View>(R.id.alm_water_mark_view_v2) != null
        if (exist) return
        val waterMarkView = WaterMarkView(activity)
        waterMarkView.id = R.id.alm_water_mark_view_v2
        (activity.window.decorView as ViewGroup).addView(waterMarkView)
        // A ViewGroup holds one hierarchy listener, so setting it here replaces any listener
        // already on the decor view.
        waterMarkView.bringToFront()
        (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(
                WaterMarkListener(waterMarkView))
    }

    /**
     * 是否应该显示水印
     */
    @JvmStatic
    private fun shouldShowWaterMark(activity: Activity): Boolean {
        if (ViewUtils2.isActivityFinished(activity)) return false
        // The feature check uses the account API's current name, not the MailUtils name used for
        // the hint text.
        if (!CustomFeatureConfigHelper.canShowWaterMark(AlimeiSdkProxy.getAccountApi().currentAccountName)) {
            return false
        }

        // Loads the blacklist lazily; a missing or empty config caches an empty list, so the asset
        // is read at most once per process.
        var tempBlackList = blackList
        if (tempBlackList == null) {
            tempBlackList = mutableListOf()
            val context = activity.applicationContext
            val waterMarkConfigStr = readWaterMarkConfig(context)
            if (!TextUtils.isEmpty(waterMarkConfigStr)) {
                val json = JSONObject(waterMarkConfigStr)
                val blackListArr = json.optJSONArray("blackList")
                if (blackListArr != null) {
                    for (i in 0 until blackListArr.length()) {
                        tempBlackList.add(blackListArr.getString(i))
                    }
                }
            }
        }
        blackList = tempBlackList
        // Matches the runtime class's fully qualified name. For example, with
        // {"blackList":["a.b.MainActivity"]}, only an activity of exactly that class gets false,
        // not a subclass.
        return !blackList!!.contains(activity::class.java.name)
    }

    /**
     * 读取水印配置信息
     */
    @JvmStatic
    private fun readWaterMarkConfig(context: Context): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open("watermark.json")
            // Reads in 1024-byte chunks. For example, a 2500-byte file reads 1024, 1024 and 452
            // bytes, and then -1 ends the loop.
            val byteArray = ByteArray(1024)
            var len: Int
            val byteArrayOutputStream = ByteArrayOutputStream()
            len = inputStream.read(byteArray)
            while (len != -1) {
                byteArrayOutputStream.write(byteArray, 0, len)
                len = inputStream.read(byteArray)
            }
            return byteArrayOutputStream.toByteArray().toString(Charsets.UTF_8)
        } catch (e: Exception) {
            Logger2.errorWithThrowable(TAG, e)
        } finally {
            if (inputStream != null) {
                try {
                    inputStream?.close()
                } catch (ignore: IOException) {
                }
            }
        }
        return null
    }

    private fun scheduleInvisibleWaterMark(activity: Activity?) {
        val currentActivity = activity ?: ArtifactRegistry.getLifecycle().activity
        currentActivity ?: return
        MainHandler.getInstance().post { addInvisibleWaterMark(currentActivity) }
    }

    /**
     * Mirrors addWaterMark with its own id, so each activity holds at most one invisible mark.
     */
    private fun addInvisibleWaterMark(activity: Activity) {
        if (ViewUtils2.isActivityFinished(activity)) return
        if (activity.window == null || activity.window.decorView == null) {
            return
        }
        val exist = activity.window.decorView.findViewById<View>(R.id.alm_invisible_water_mark_view) != null
        if (exist) return
        val invisibleWaterMarkView = InvisibleWaterMarkView(activity)
        invisibleWaterMarkView.id = R.id.alm_invisible_water_mark_view
        (activity.window.decorView as ViewGroup).addView(invisibleWaterMarkView)
        invisibleWaterMarkView.bringToFront()
        (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(
                InvisibleWaterMarkListener(invisibleWaterMarkView))

    }


    /**
     * Runs on the named task runner started in init.
     */
    private fun initCurrentAccountName() {
        accountName = AlimeiSdkProxy.getAccountApi().currentAccountName
    }


    /**
     * Each time a child is added to the decor view, the watermark is raised again so new content
     * cannot cover it.
     */
    private class WaterMarkListener(private val view: WaterMarkView) : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            view.bringToFront()
        }

        override fun onChildViewRemoved(parent: View, child: View) {
        }
    }

    private class InvisibleWaterMarkListener(private val view: InvisibleWaterMarkView) : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            // Raises the visible mark first and then itself, because it replaces
            // WaterMarkListener. This leaves the invisible mark topmost, with the visible one just
            // below it.
            parent.findViewById<View>(R.id.alm_water_mark_view_v2)?.bringToFront()
            view.bringToFront()
        }

        override fun onChildViewRemoved(parent: View, child: View) {
        }
    }
}
