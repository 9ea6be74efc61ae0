/*
 * Shows the translation settings screen for one account. It closes itself when the launching
 * intent lacks an account name, passes the intent extras to a view model, then wires a hint toggle
 * and a default-language row to it. User actions go to the view model, and two LiveData streams
 * push the toggle state and language text back into the views.
 */
package com.alibaba.alimei.mail.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alibaba.alimei.mail.viewmodel.CMailTranslateSettingDetailViewModel
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.mail.base.ThrottledClickListener
import com.alibaba.mail.base.activity.base.BaseActivity
import com.alibaba.mail.base.widget.SettingItemView
import com.alibaba.mail.base.widget.SettingToggleItemView
import app.log4.Logger2

class CMailTranslateSettingDetailActivity : BaseActivity() {

    companion object {
        private const val TAG = "CMailTranslateSettingDetailActivity"
    }

    /**
     * Obtained through ViewModelProvider scoped to this activity, so the same instance survives
     * configuration changes.
     */
    private val viewModel: CMailTranslateSettingDetailViewModel by lazy {
        ViewModelProvider(this).get(CMailTranslateSettingDetailViewModel::class.java)
    }

    /**
     * Nullable because the views are looked up after setContentView; the null-safe calls below
     * skip any view the layout lacks.
     */
    private var containerView: ViewGroup? = null
    private var itemDefaultTarget: SettingItemView? = null
    private var itemCloseHint: SettingToggleItemView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds2.activityTranslateSettingDetail)
        initArgument()
        viewModel.init(intent.extras)
        initView()
        // Observers are registered after the views are assigned, so the first delivered values
        // reach real views instead of being dropped by the null-safe calls.
        initObserve()
    }

    private fun initArgument() {
        if (TextUtils.isEmpty(intent.getStringExtra("account_name"))) {
            Logger2.verbose(TAG, "mAccountName is empty")
            finish()
        }
    }

    private fun initView() {
        initActionBar()
        containerView = retrieveView<View>(ResourceIds.translateContainer) as ViewGroup?
        initSwitch()
        initLanguageItem()
    }

    private fun initSwitch() {
        itemCloseHint = findViewById(ResourceIds.translateHintSwitch)
        itemCloseHint?.let {
            it.setOnToggleChangeListener { _, isOn ->
                viewModel.onTranslateHintSwitchChanged(isOn)
                // Visibility is updated right away as well as when the view model's LiveData
                // emits, so the container follows the switch without waiting for a round trip.
                containerView?.visibility = if (isOn) View.VISIBLE else View.GONE
            }
        }
    }

    private fun initLanguageItem() {
        itemDefaultTarget = findViewById(ResourceIds.defaultLanguageItem)
        itemDefaultTarget?.setOnClickListener {
            viewModel.onDefaultLanguageClick(this)
        }
    }

    private fun initObserve() {
        // A true value checks the switch and shows the container; false unchecks it and hides the
        // container.
        viewModel.getHintDisabledLiveData().observe(this) {
            itemCloseHint?.setChecked(it)
            containerView?.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.getDefaultLanguageLiveData().observe(this) {
            itemDefaultTarget?.setDescription(it)
        }
    }

    private fun initActionBar() {
        setLeftButton(UiResourceIds.leftButtonIcon)
        setTitle(UiResourceIds.translateSettingTitle)
        setLeftClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                finish()
            }
        })
    }

    override fun isEnableActionBar(): Boolean {
        return true
    }

}
