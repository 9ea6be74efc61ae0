/*
 * Shows a popup menu with a single item (action 39) that clears recent contacts. Tapping the item
 * opens a confirmation dialog, and confirming it dismisses the dialog and asks the contact API of
 * the current account to clear them. The result comes back asynchronously through Callback2. Each
 * outcome checks mainView.isActive() before showing a short toast, so nothing is shown once the
 * view is inactive.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import android.content.Intent
import android.view.Gravity
import android.view.View
import app.account.api.Callback2
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.mail.base.popup.MenuPopupWindow
import app.dialog.BaseDialog2
import app.log4.Logger2
import app.menu.MenuItem2
import app.contact.res.StringResIds
import app.account4.AlimeiSdkProxy
import app.util2.ToastUtils2

internal class ContactMainWrapperPresenter(private val mainView: ContactMainView) :
    ContactMenuBase() {

    override fun parseIntent(intent: Intent?): Boolean {
        return super.parseIntent(intent)
    }

    /**
     * The popup is built on every call. It opens below-right of the anchor with one item whose
     * title is looked up from the view's context.
     */
    override fun showMenu(anchor: View) {
        val menuPopupWindow = MenuPopupWindow(mainView.context)
        // 39：清空最近联系人菜单项
        menuPopupWindow.setItems(
            MenuItem2.ofIconTitle(
                39,
                StringResIds.clearRecentIcon,
                mainView.context?.getString(StringResIds.clearRecentMenuTitle)
            )
        )
        // The listener only forwards the clicked item to onMenuItemClick, together with this
        // presenter.
        menuPopupWindow.setOnMenuItemClickListener { item: MenuItem2, popupWindow: MenuPopupWindow ->
            onMenuItemClick(this, item, popupWindow)
        }
        menuPopupWindow.setDropDownGravity(Gravity.RIGHT)
        menuPopupWindow.showAnchoredTo(anchor)
    }

    private fun onMenuItemClick(
        presenter: ContactMainWrapperPresenter,
        item: MenuItem2,
        popupWindow: MenuPopupWindow
    ) {
        // Action 39 is the only one handled; any other id is ignored and the popup is left as it
        // is.
        if (item.action == 39) {
            presenter.showClearConfirmDialog()
        }
    }

    private fun showClearConfirmDialog() {
        val dialog = BaseDialog2.create2(mainView.context)
        dialog.setTitle(StringResIds.clearRecentDialogTitle)
        dialog.setMessage(StringResIds.clearRecentDialogMessage)
        // The positive button only closes the dialog, and clearing is wired to the neutral button.
        // The `!!` throws if mainView.context is null when the dialog is built.
        dialog.addPositiveButton(mainView.context!!.getString(StringResIds.dialogCancel)) { v ->
            dismissDialog(dialog, v)
        }
        dialog.addNeutralButton(
            mainView.context!!.getString(StringResIds.dialogConfirm)
        ) { v ->
            onConfirmClear(
                dialog,
                this,
                v
            )
        }
        dialog.show()
    }

    private fun onConfirmClear(
        dialog: BaseDialog2,
        presenter: ContactMainWrapperPresenter,
        v: View
    ) {
        dialog.dismiss()
        // The dialog is dismissed before the asynchronous clear starts, so it is not left open
        // while the request runs.
        presenter.clearRecentContacts()
    }

    private fun dismissDialog(dialog: BaseDialog2, v: View) {
        dialog.dismiss()
    }

    private fun clearRecentContacts() {
        // The account name may be null. If getContactApi returns null, the safe call below skips
        // the request and no toast appears.
        val contactApi = AlimeiSdkProxy.getContactApi(
            AlimeiSdkProxy.getAccountApi()?.getCurrentAccountName()
        )
        contactApi?.clearRecentContacts(object : Callback2<Boolean> {
            override fun onSuccess(result: Boolean?) {
                // The callback can arrive after the screen has gone, so an inactive view gets no
                // toast.
                if (!mainView.isActive()) {
                    return
                }
                ToastUtils2.showShortToast(
                    mainView.context,
                    if (result == true) StringResIds.clearRecentSuccess else StringResIds.clearRecentFailed
                )
            }

            override fun onException(exception: AlimeiSdkException?) {
                var message: String? = null
                // The error is logged before the active check, so failures are recorded even when
                // no toast can be shown.
                Logger2.errorWithThrowable("ContactMainWrapperPresenter", exception)
                if (!mainView.isActive()) {
                    return
                }
                // When the SDK supplies an error message, it is appended to the failure text. For
                // example, an errorMsg of "timeout" yields "<failed text>: timeout".
                val msg = exception?.errorMsg
                if (msg != null) {
                    message =
                        StringBuilder().append(mainView.context?.getString(StringResIds.clearRecentFailed))
                            .append(
                                ": "
                            ).append(msg).toString()
                }
                // With no SDK message, the toast falls back to the plain failure text.
                if (message == null) {
                    message =
                        mainView.context?.getString(StringResIds.clearRecentFailed)
                }
                ToastUtils2.showShortToast(mainView.context, message)
            }
        })
    }
}
