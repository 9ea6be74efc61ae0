/*
 * Edits an HTML description in a rich-text editor while keeping two attachment lists beside it:
 * ordinary attachments, which a horizontal panel shows, and resource attachments, which are used
 * to resolve images in the HTML. onCreate seeds the description, both lists, the server id and a
 * size limit from the arguments. onViewCreated wires the editor, toolbar and panel, then renders
 * the HTML. Picked or captured URIs are turned into models on a background runner and admitted on
 * the main thread by tryAddAttachment against one combined size limit. buildResultIntent hands the
 * edited description and both lists back under the same keys.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel
import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils
import com.alibaba.alimei.biz.base.ui.library.widget.EditorToolBar
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2
import com.alibaba.alimei.sdk.model.AttachmentModel
import com.alibaba.doraemon.utils.CommonUtils
import com.alibaba.mail.base.fragment.base.BaseFragment
import com.alibaba.mail.base.widget.RichEditor
import app.context2.ArtifactRegistry
import app.util2.FileUtils2
import app.util2.ImageCaptureUtil
import app.util2.ToastUtils2
import app.util2.ViewUtils2
import app.dialog.ListDialog
import com.alibaba.mail.base.log.Logger
import app.account.util.AttachmentForbiddenChecker
import app.account.util.MailAttachmentUtils
import app.account.util.MailUtils
import res.R
import app.task.TaskRunnerFactory
import app.util4.MainHandler
import java.io.File

class RichEditFragment : BaseFragment() {
    private var richEditor: RichEditor? = null
    private var toolBar: EditorToolBar? = null
    private var attachmentPanel: AttachmentHorizontalListPanel? = null

    private var serverId: String? = null
    private var description: String? = null
    /**
     * Filled from the arguments, and extended by tryAddAttachment with any model whose isResAttach
     * is set; it is never loaded into the panel.
     */
    private var resourceAttachments: ArrayList<AttachmentModel>? = null
    /**
     * The only list the panel shows; it stays null until the arguments supply it or the first
     * ordinary attachment is admitted.
     */
    private var attachments: ArrayList<AttachmentModel>? = null
    /**
     * Capture target returned by onGranted; handleIncomingIntent consumes it once and clears it.
     */
    private var cameraUri: Uri? = null
    private var accountName: String? = null
    private var fromCalendar = true

    /**
     * Default 52,428,800 bytes (50 MiB), replaceable by an argument; it caps the sum of both
     * lists, not each file.
     */
    private var attachmentSizeLimit = 50L * 1024L * 1024L

    /**
     * Admits a model only if the total of both lists plus the model stays within the limit. For
     * example, 30 MiB of attachments plus 15 MiB of resources plus a 6 MiB model gives 51 MiB,
     * which is over 50, so it shows a toast and adds nothing. Reaching the limit exactly passes
     * because the test is strictly greater. A null model returns false with no toast.
     */
    private fun tryAddAttachment(model: AttachmentModel?): Boolean {
        if (model == null) return false
        var fileSize = 0L
        attachments?.forEach { fileSize += it.size }
        resourceAttachments?.forEach { fileSize += it.size }
        if (fileSize + model.size > attachmentSizeLimit) {
            // The limit is shown in whole MiB, for example 52,428,800 / 1024 / 1024 = 50.
            ToastUtils2.showShortToast(activity, getString(R.string.biz_base_alierr_atts_ds_limit,
                    attachmentSizeLimit / 1024 / 1024))
            return false
        }
        if (model.isResAttach) {
            // The target list is created lazily, so a null list from the arguments still accepts
            // additions.
            resourceAttachments = resourceAttachments ?: ArrayList()
            resourceAttachments?.add(model)
        } else {
            attachments = attachments ?: ArrayList()
            attachments?.add(model)
        }
        return true
    }

    /**
     * A null or empty list only logs; nothing is queued.
     */
    private fun addAttachmentsAsync(uriList: List<Uri?>?) {
        if (uriList == null || uriList.isEmpty()) {
            ArtifactRegistry.getLogger().log(TAG, "addAttachmentAsync return for empty uriList")
            return
        }
        TaskRunnerFactory.createNamed(TAG).execute {
            val models = ArrayList<AttachmentModel>()
            for (uri in uriList) {
                val model = AttachmentFileUtils2.buildAttachmentModel(uri, false)
                // A model that cannot be built or that has zero size is skipped with a toast, and
                // the rest of the batch goes on.
                if (model != null && model.size > 0) {
                    models.add(model)
                } else {
                    ToastUtils2.showShortToast(activity, R.string.empty_file)
                }
            }
            // This loop runs on a background runner, so the models are recorded and the panel is
            // refreshed once on the main thread after the whole batch.
            MainHandler.getInstance().post {
                // Models are admitted one by one in order, so each raises the running total. With
                // a 50 MiB limit and empty lists, models of 30, 25 and 10 MiB keep 30 and 10 and
                // reject 25.
                models.forEach { tryAddAttachment(it) }
                refreshAttachmentPanel()
            }
        }
    }

    private fun setupToolbar() {
        setLeftButton(R.string.done)
        setTitle(R.string.rich_text_edit)
        setLeftClickListener { finishActivity() }
    }

    /**
     * Returns false only when there is no arguments bundle, and onCreate then finishes the
     * activity. Missing keys leave the strings and lists null, fromCalendar true and the limit at
     * 50 MiB.
     */
    private fun readArguments(): Boolean {
        val args = arguments ?: return false
        serverId = args.getString(INTENT_KEY_SERVER_ID)
        fromCalendar = args.getBoolean(INTENT_KEY_FROM_CALENDAR, true)
        description = args.getString(INTENT_KEY_DESCRIPTION)
        resourceAttachments = args.getParcelableArrayList(INTENT_KEY_RESOURCE_ATTACHMENTS)
        attachments = args.getParcelableArrayList(INTENT_KEY_ATTACHMENTS)
        attachmentSizeLimit = args.getLong(INTENT_KEY_ATTACHMENT_LIMIT, 50L * 1024L * 1024L)
        accountName = args.getString("account_name")
        return true
    }

    /**
     * The copy must pass the size check before anything reaches the HTML. If the built URL is
     * empty, the copy stays in its list but nothing is inserted.
     */
    private fun insertAttachmentLink(attachmentPanel: AttachmentHorizontalListPanel?, attachment: AttachmentModel?) {
        if (!tryAddAttachment(attachment)) return
        val url = MailAttachmentUtils.buildAttachmentDownloadUrl(serverId, attachment, attachmentPanel?.extendObject)
        if (!TextUtils.isEmpty(url)) {
            richEditor?.insertImage(Uri.parse(url).toString(), "inner_attachment")
        }
    }

    /**
     * Visibility is set first. A null list is passed as an empty one so the panel clears.
     */
    private fun refreshAttachmentPanel() {
        updateAttachmentPanelVisibility()
        val list: ArrayList<AttachmentModel> = attachments ?: ArrayList()
        attachmentPanel?.loadAttachments(this.serverId, list, null)
    }

    /**
     * A click on a non-image item does nothing.
     */
    private fun showAttachmentMenu(panel: AttachmentHorizontalListPanel?, position: Int, model: AttachmentModel?) {
        if (model == null) return
        val extension = FileTypeUtils.getExtension(model.name)
        if (!FileTypeUtils.isImage(extension)) return

        try {
            val dialog = ListDialog<String>(activity)
            dialog.setListener(object : ListDialog.ListItemCallback<String> {
                override fun createView(index: Int, item: String?): View {
                    return View.inflate(activity, R.layout.menu_dialog_list_item, null)
                }

                override fun bindView(view: View, index: Int, item: String?) {
                    view.findViewById<TextView>(R.id.email_more_item_menu_text)?.text = item
                }

                override fun onItemClick2(index: Int, item: String?, view: ViewGroup) {
                    // Index 0 and 1 follow the order of the items set below: insert, then view.
                    if (index == 0) {
                        insertAttachmentLink(panel, MailAttachmentUtils.copyAttachment(model))
                    } else if (1 == index) {
                        // The preview receives a fresh copy of the panel's list, and position
                        // indexes into it.
                        panel?.attachmentModelList?.let {
                            showAttachmentPreview(ArrayList(it), position, panel)
                        }
                    }
                    dialog.dismiss()
                }
            })
            dialog.setItems(listOf(getString(R.string.biz_base_uiw_insert2), getString(R.string.biz_base_action_view_whole)))
            dialog.show()
        } catch (e: Throwable) {
            Logger.logError(TAG, e)
        }
    }

    /**
     * A multi-select EXTRA_STREAM list is preferred; otherwise the single data URI is wrapped,
     * which can give a one-element list holding null.
     */
    private fun handleActivityResultIntent(data: Intent?) {
        val uriList = data?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                ?: listOf(data?.data)
        addAttachmentsAsync(uriList)
    }

    /**
     * While a capture is pending, the intent is ignored and the captured photo is processed
     * instead. The field is cleared before queueing so a repeat call cannot process the same photo
     * twice.
     */
    fun handleIncomingIntent(intent: Intent?) {
        if (cameraUri != null) {
            val uri = cameraUri
            cameraUri = null
            TaskRunnerFactory.createNamed(TAG).execute { addCameraPhoto(uri!!) }
            return
        }
        val uriList = listOf(intent?.data)
        addAttachmentsAsync(uriList)
    }

    /**
     * Runs on a background runner. It returns silently if the fragment is inactive, the path
     * cannot be resolved or the file is missing. Otherwise it re-enters addAttachmentsAsync with a
     * file URI, so the photo gets the same empty and size checks.
     */
    private fun addCameraPhoto(uri: Uri) {
        if (!isActive) return
        val filePath = FileUtils2.getFilePath(ArtifactRegistry.getContext(), uri) ?: return

        val file = File(filePath)
        if (!file.exists()) {
            return
        }

        val fileUris = ArrayList<Uri?>()
        fileUris.add(Uri.fromFile(file))
        addAttachmentsAsync(fileUris)
    }

    fun buildResultIntent(): Intent {
        val result = Intent()
        // The resource list is passed with the current description before it is packed, so the
        // result carries the list as that call leaves it.
        AttachmentFileUtils2.filterAttachments(description, resourceAttachments)
        result.putExtra(INTENT_KEY_DESCRIPTION, description)
        result.putParcelableArrayListExtra(INTENT_KEY_RESOURCE_ATTACHMENTS, resourceAttachments)
        result.putParcelableArrayListExtra(INTENT_KEY_ATTACHMENTS, attachments)
        return result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
    }

    /**
     * Only RESULT_OK results for request codes 2 and 3 are handled; any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_MEDIA_SELECT, REQUEST_FILE_SELECT -> handleActivityResultIntent(data)
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!readArguments()) finishActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        ViewUtils2.destroyWebView(richEditor)
    }

    /**
     * Starts the capture with request code 4 and keeps the returned URI. Code 4 is not handled in
     * onActivityResult; the photo is picked up by handleIncomingIntent.
     */
    override fun onGranted(permissions: MutableList<String?>?, all: Boolean) {
        super.onGranted(permissions, all)
        cameraUri = ImageCaptureUtil.startImageCapture(activity, 4)
    }

    override fun onPause() {
        super.onPause()
        richEditor?.onPause()
    }

    override fun onResume() {
        super.onResume()
        richEditor?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        richEditor = view.findViewById(R.id.attachment_rich_editor)
        richEditor?.setPadding(10, 5, 10, 5)
        // Keeps description in step with the editor, so buildResultIntent returns the edited HTML.
        richEditor?.setOnTextChangeListener { text -> description = text }

        toolBar = view.findViewById(R.id.rich_edit_tool_bar)
        toolBar?.setComposeFormatVisible(false)
        toolBar?.setRichEditor(richEditor)
        toolBar?.setOnEditorToolBarItemClickListener(object : EditorToolBar.EditorItemClickListener {
            // The toolbar maps link to action 27, table to 30 and audio to 28, while image and
            // file clicks do nothing.
            override fun onImageClick(view: View?) {}

            override fun onLinkClick(view: View?) {
                handleToolbarAction(27)
            }

            override fun onTableClick(view: View?) {
                handleToolbarAction(30)
            }

            override fun onAudioClick(view: View?) {
                handleToolbarAction(28)
            }

            override fun onFileClick(view: View?) {}
        })

        attachmentPanel = view.findViewById(R.id.attachment_panel)
        attachmentPanel?.setForMailCompose(true)
        attachmentPanel?.setOnAttachmentLoadListener(object : AttachmentHorizontalListPanel.OnAttachmentItemListener {
            override fun onDeleteClick(index: Int, model: AttachmentModel?) {
                // Only the ordinary list is touched, and removal relies on AttachmentModel
                // equality.
                attachments?.remove(model)
                refreshAttachmentPanel()
            }

            override fun onItemLongClick(panel: AttachmentHorizontalListPanel?, index: Int, attachId: String?, model: AttachmentModel?) {}

            override fun onItemClick(panel: AttachmentHorizontalListPanel?, index: Int, attachId: String?, model: AttachmentModel?) {
                showAttachmentMenu(panel, index, model)
            }
        })
        // Both calls need the fields that readArguments set in onCreate. The HTML is rendered
        // after the panel is filled.
        refreshAttachmentPanel()
        loadHtmlContent()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.richedit_fragment, container, false)
    }

    private fun loadHtmlContent() {
        // References in the description are resolved against resourceAttachments before the HTML
        // is set.
        val updatedDesc = MailUtils.replaceCidImages(description, resourceAttachments)
        richEditor?.setHtml(updatedDesc)
    }

    private fun updateAttachmentPanelVisibility() {
        attachmentPanel?.setVisibility(if (attachments.isNullOrEmpty()) View.GONE else View.VISIBLE)
    }

    // 27 opens the media picker, 28 asks for the camera permissions, 30 opens the file picker
    private fun handleToolbarAction(action: Int) {
        // Does nothing once the fragment is inactive. For action 28, the permission set depends on
        // needCompatTarget33, and a grant lands in onGranted.
        if (!isActive) return
        val data = Bundle()
        when (action) {
            27 -> {
                data.putInt(INTENT_KEY_ACTION, 27)
                openPageForResult("/mediaselect", data, REQUEST_CODE_MEDIA_SELECT)
            }
            28 -> {
                if (CommonUtils.needCompatTarget33(ArtifactRegistry.getContext())) {
                    requestPermission(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                }
            }
            30 -> openPageForResult("/fileselect", null, REQUEST_FILE_SELECT)
            else -> {
            }
        }
    }

    private fun showAttachmentPreview(itemList: ArrayList<AttachmentModel>, position: Int, panel: AttachmentHorizontalListPanel?) {
        val isCalendarPreview = AttachmentForbiddenChecker.isPanelForbidden(panel)
        // Request code 1 is used here, so the result is ignored by onActivityResult. The forbidden
        // state of the panel is passed as the calendar-preview flag.
        AttachmentPreviewActivity.startForActivity(
            activity, 1,
            accountName, itemList, position,
            isCalendarPreview
        )
    }

    companion object {
        private const val INTENT_KEY_SERVER_ID = "intent_key_server_id"
        private const val INTENT_KEY_FROM_CALENDAR = "intent_key_from_calendar"
        private const val INTENT_KEY_DESCRIPTION = "intent_key_description"
        private const val INTENT_KEY_RESOURCE_ATTACHMENTS = "intent_key_resource_attachments"
        private const val INTENT_KEY_ATTACHMENTS = "intent_key_attachments"
        private const val INTENT_KEY_ATTACHMENT_LIMIT = "intent_key_attachment_size_limit"
        private const val TAG = "RichEditFragment"

        /**
         * These two codes are the only ones onActivityResult acts on.
         */
        private const val REQUEST_CODE_MEDIA_SELECT = 2
        private const val REQUEST_FILE_SELECT = 3
        private const val INTENT_KEY_ACTION = "action"

    }
}
