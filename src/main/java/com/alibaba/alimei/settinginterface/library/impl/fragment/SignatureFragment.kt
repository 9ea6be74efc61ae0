/*
 * Builds the mail signature settings screen. Once the activity exists, it creates a
 * MailSignaturePresenter with an inner callback. When the presenter delivers account-to-signature
 * models, the callback copies them into signatureMap and renders one row per account into
 * listContainer. Each row is tagged with its account name and offers a web or local choice plus an
 * edit box, or only the edit box for accounts MailUtils.isValidAccount rejects. saveSignatures
 * reads the rows back, writes the choice and text into the matching models in signatureMap, and
 * hands the whole map to the presenter, so it only has an effect after a load has filled both the
 * rows and the map.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.account.util.MailUtils
import app.feature.BaseSignaturePresenter
import app.feature.MailSignaturePresenter
import app.feature.SignatureView
import app.res2.LayoutIds
import app.res2.StringIds
import app.res2.ViewIds
import com.alibaba.alimei.sdk.model.MailSignatureModel
import com.alibaba.mail.base.fragment.base.BaseFragment
import com.alibaba.mail.base.widget.SetupCheckView

/**
 * 设置 -> 设置邮件签名的界面
 */
class SignatureFragment : BaseFragment() {
    /**
     * Holds one row per account; saveSignatures finds the rows again by index and matches each to
     * signatureMap through its tag.
     */
    private var listContainer: LinearLayout? = null
    /**
     * Copy of the last delivered models keyed by account name; LinkedHashMap keeps delivery order,
     * and saveSignatures changes these models in place before passing the map on.
     */
    private val signatureMap: MutableMap<String, MailSignatureModel> = LinkedHashMap()
    private var presenter: BaseSignaturePresenter? = null

    /**
     * The layout is inflated without a parent; with a null inflater the cast to LinearLayout
     * throws before the return is reached.
     */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater?.inflate(LayoutIds.signatureFragmentLayout, null)
        listContainer = contentView?.findViewById<View>(ViewIds.resIdSignatureContainer) as LinearLayout
        return contentView!!
    }

    /**
     * The presenter gets a SignatureLoadCallback so its results reach renderSignatures; attach
     * here is paired with detach in onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = MailSignaturePresenter(SignatureLoadCallback())
        presenter?.attach()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    /**
     * Rebuilds every row from scratch. Because forEach is inline, the return on a missing activity
     * or inflater leaves renderSignatures itself, so later accounts get no row.
     */
    private fun renderSignatures(signatures: Map<String, MailSignatureModel>?) {
        listContainer?.removeAllViews()
        signatures?.entries?.forEach {
            val accountName = it.key
            val mailSignatureModel = it.value
            val itemLayout = activity?.layoutInflater?.inflate(LayoutIds.signatureItemLayout, null) ?: return
            itemLayout.tag = accountName
            val accountLabelTextView = itemLayout.findViewById<TextView>(ViewIds.resIdAccountLabel)!!
            val leftCheckView = itemLayout.findViewById<SetupCheckView>(ViewIds.resIdUseWebCheck)!!
            val rightCheckView = itemLayout.findViewById<SetupCheckView>(ViewIds.resIdUseLocalCheck)!!
            val signatureEditText = itemLayout.findViewById<EditText>(ViewIds.resIdSignatureEdit)!!
            accountLabelTextView.text = accountName
            val leftText = getString(StringIds.useWebLabel)
            val rightText = getString(StringIds.useLocalLabel)
            // Constructor order is (view to uncheck, view to check), so tapping the web view
            // checks it and unchecks the local view.
            leftCheckView.setOnClickListener(CheckFirstOnClickListener(rightCheckView, leftCheckView))
            if (MailUtils.isValidAccount(accountName)) {
                // 可在 Web 签名与本地签名之间切换，仅本地签名时显示编辑框
                rightCheckView.setOnClickListener(CheckSecondOnClickListener(rightCheckView, leftCheckView))
                leftCheckView.visibility = View.VISIBLE
                rightCheckView.visibility = View.VISIBLE
                // signatureType 0 selects local: the local view is checked and the edit box shown.
                // Any other value selects web and hides the box. This matches saveSignatures,
                // which writes 1 for web and 0 otherwise.
                if (mailSignatureModel.signatureType == 0) {
                    signatureEditText.visibility = View.VISIBLE
                    leftCheckView.setLabelAndChecked(leftText, false)
                    rightCheckView.setLabelAndChecked(rightText, true)
                    signatureEditText.visibility = View.VISIBLE
                } else {
                    signatureEditText.visibility = View.GONE
                    leftCheckView.setLabelAndChecked(leftText, true)
                    rightCheckView.setLabelAndChecked(rightText, false)
                    signatureEditText.visibility = View.GONE
                }
                signatureEditText.setText(MailUtils.getDisplayNameOrDefault(mailSignatureModel.signature))
                // Registered after the initial states are set, so only later checked changes on
                // the local view toggle the edit box.
                rightCheckView.setOnCheckedChangeListener { _, isChecked -> signatureEditText.visibility = if (isChecked) View.VISIBLE else View.GONE }
            } else {
                // 其他账号只显示本地签名的编辑框
                leftCheckView.visibility = View.GONE
                rightCheckView.visibility = View.VISIBLE
                // Both checks start unchecked and the web view is hidden, so saveSignatures stores
                // type 0 for these accounts.
                leftCheckView.setLabelAndChecked(leftText, false)
                rightCheckView.setLabelAndChecked(rightText, false)
                signatureEditText.visibility = View.VISIBLE
                signatureEditText.setText(MailUtils.getDisplayNameOrDefault(mailSignatureModel.signature))
            }
            listContainer?.addView(itemLayout)
        }
    }

    /**
     * Example: a row tagged acct1 whose web check is on and whose edit box holds "Hi" sets that
     * model to type 1 with signature "Hi". Rows whose tag has no entry in signatureMap are
     * skipped, and the edit text is stored even while the box is hidden.
     */
    fun saveSignatures() {
        val childCount = listContainer?.childCount ?: 0
        for (i in 0 until childCount) {
            val itemLayout = listContainer?.getChildAt(i) ?: continue
            val leftCheckView = itemLayout.findViewById<SetupCheckView>(ViewIds.resIdUseWebCheck)!!
            val signatureEditText = itemLayout.findViewById<EditText>(ViewIds.resIdSignatureEdit)!!
            // The tag set in renderSignatures is the only link from a row back to its model.
            val accountName = itemLayout.tag as String
            val signature = signatureMap[accountName]
            if (signature != null) {
                signature!!.signatureType = if (leftCheckView.isChecked()) 1 else 0
                signature!!.signature = signatureEditText.text.toString()
            }
        }
        presenter?.saveSignatures(signatureMap)
    }

    /**
     * Clears the map before copying, so accounts missing from a new delivery drop out; a null map
     * leaves signatureMap empty and renderSignatures then removes all rows.
     */
    inner class SignatureLoadCallback : SignatureView() {
        override fun showSignatures(map: Map<String, MailSignatureModel>?) {
            signatureMap.clear()
            if (map != null) {
                signatureMap.putAll(map)
            }
            renderSignatures(map)
        }
    }
}
