/*
 * Hosts a RichEditFragment and hands its result back to the caller. onCreate reuses a fragment the
 * manager already holds, or builds one from the launch extras. Later intents replace its
 * arguments, and finish reports RESULT_OK with the fragment's result intent.
 */
package com.alibaba.alimei.biz.base.ui.library.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.alibaba.alimei.biz.base.ui.library.fragment.RichEditFragment
import com.alibaba.mail.base.activity.base.BaseActivity
import app.util2.KeyboardUtils
import app.webview.IdRes
import app.webview.LayoutIds

class RichEditActivity : BaseActivity() {
    private var fragment: RichEditFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.richEditActivity)
        // The safe cast leaves fragment null when the container is empty or holds another type, so
        // a fresh fragment is created.
        fragment = supportFragmentManager.findFragmentById(IdRes.fragmentContainer) as? RichEditFragment
        if (fragment == null) initFragment()
    }

    override fun isEnableActionBar(): Boolean {
        return true
    }

    override fun isFixedOrientation(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        fragment?.arguments = intent?.extras
    }

    override fun finish() {
        // setResult must run before super.finish to reach the caller; with no fragment, RESULT_OK
        // goes back without data.
        setResult(Activity.RESULT_OK, fragment?.buildResultIntent())
        super.finish()
    }

    private fun initFragment() {
        val frag = RichEditFragment()
        frag.arguments = intent?.extras
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(IdRes.fragmentContainer, frag)
        ft.show(frag)
        ft.commit()
        this.fragment = frag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 4 reach the fragment; all others are ignored here.
        if (requestCode == 4) {
            fragment?.handleIncomingIntent(data)
        }
    }
}
