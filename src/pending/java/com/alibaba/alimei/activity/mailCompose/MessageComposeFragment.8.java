package com.alibaba.alimei.activity.mailCompose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.chips.RecipientsPanel;
import com.alibaba.alimei.emailcommon.mime.MimeTypeUtils;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lib.resource.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.attachment.AttachmentTypes;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.util.AttachmentHelper;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.alimei.widget.mail.RecipientsAddressPanel;
import com.alibaba.alimei.widget.richedit.RichEditText;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class MessageComposeFragment extends AbsBaseFragment implements View.OnClickListener,
		RecipientsPanel.ChipsChangeListener {

	private static final String[] ATTACHMENT_META_SIZE_PROJECTION;

	/**
	 * 图片压缩的类型
	 * 
	 */
	private enum CompressType {
		ORIGIN, BIG, MEDIUM, SMALL
	}

	/**
	 * 
	 * 邮件的类型 添加了新的邮件类型 邮件的编辑类型 <br>
	 * ValueShareEmail 通过分享sdcard文件创建邮件邮件编辑界面 <br>
	 * ValueFeedback 通过定制的新邮件编辑界面<br>
	 * 
	 */
	protected enum ComposeTypeValue {
		NewMail,// 新建邮件 0
		ValueShareEmail,// 分享的邮件 1
		ValueReply, // 回复发件人 2
		ValueReplyAll, // 回复所有人 3
		ValueFeedback, // 反馈主题 4
		ValueEditDraft, // 编辑草稿 5
		ValueForward, // 转发邮件 6
		ValueRecover, // 抢救邮件 7
		ValueAttachmentForward // 附件转发 8
	};

	private ComposeTypeValue mCurrentCompostType;

	public boolean mPickingContact, mPickingBeebox;

	public boolean mPickingAtPerson;

	private boolean mProviderPhone;

	public boolean mPickingInnerImage;

	private UserAccountModel mUserAccountModel;

	private TextView hint_cc_bcc;

	private ImageView mBtnSend;

	private AttachmentHorizontalListPanel mAttachmentPanel;

	private RichEditText mEtMessageContentView;

	private View mAttachmentContainer;

	protected EditText mEtSubjectView;

	protected RecipientsAddressPanel mToRecipientsPanel;

	protected RecipientsAddressPanel mCcRecipientsPanel;

	protected RecipientsAddressPanel mBccRecipientsPanel;

	private AccountSettingModel mSettingModel;

	MessageComposeListener mFragmentListener;

	@Override
	public void onClick(View v) {
		// Commands that handleCommand recognizes take precedence over the view ids below.
		if (handleCommand(v.getId())) {
			return;
		}

		if (v.getId() == R.id.btn_attachment) {
			if (mFragmentListener != null) {
				mFragmentListener.onClickSelectAddAttachment(6);
			}
			hideMethodInput();
		} else if (v.getId() == R.id.alm_btn_canel) {
			hideMethodInput();
			onBack();
		} else if (v.getId() == R.id.alm_btn_send) {
			hideMethodInput();
			// Feedback mail asks whether to include a phone number. Both buttons still send, and
			// only the positive one sets mProviderPhone.
			if (mCurrentCompostType == ComposeTypeValue.ValueFeedback) {
				final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
				Resources resources = getActivity().getApplicationContext().getResources();
				dialog.setTitle(resources.getString(R.string.alm_provider_phone_number_title));
				dialog.setMessage(resources.getString(R.string.alm_provider_phone_number_message));
				dialog.setNegativeButton(resources.getString(R.string.cancel_action), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onSend();
					}
				});

				dialog.setPositiveButton(resources.getString(R.string.okay_action), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mProviderPhone = true;
						onSend();
					}
				});

				dialog.show();
			} else {
				onSend();
			}
		} else if (v.getId() == R.id.hint_cc_bcc) {
			showCcBccView();
			mCcRecipientsPanel.requestEditorFocus();
		} else if (R.id.sender_layout == v.getId()) {
			showAccountDialog();
		}
	}

	private void onSend() {
		if (isReceiverSizeOverLimit(0)) {
			return;
		}

		closeInputMethod();
		if (!isAddressAllValid()) {
			Toast.makeText(getActivity(), getString(R.string.message_compose_error_invalid_email),
					Toast.LENGTH_SHORT).show();
		} else if (!mToRecipientsPanel.hasRecipient() && !mCcRecipientsPanel.hasRecipient()
				&& !mBccRecipientsPanel.hasRecipient()) {
			Toast.makeText(getActivity(), getString(R.string.message_compose_error_no_recipients), Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(mEtSubjectView.getText().toString())) {
			final CustomAlertDialog cad = new CustomAlertDialog(getActivity());
			cad.setTitle(R.string.message_empty_title);
			cad.setMessage(R.string.message_empty_content);
			cad.setPositiveButton(getResources().getString(R.string.send_action), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cad.dismiss();
					sendMessageAction();
				}
			});

			cad.setNegativeButton(getResources().getString(R.string.cancel_action), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cad.dismiss();
				}
			});

			cad.show();
		} else if (isInputSubjectToLong()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_subject_too_long), Toast.LENGTH_SHORT)
					.show();
		} else if (isInputContentToLong()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_body_too_long), Toast.LENGTH_SHORT)
					.show();
		} else if (isAttachmentCountToLong()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_attachment_too_much),
					Toast.LENGTH_SHORT).show();
		} else if (isOneAttachmentSizeToBig()) {
			Toast.makeText(getActivity(), getString(R.string.alm_message_compose_one_attachment_too_large),
					Toast.LENGTH_SHORT).show();
		} else if (isBodyAndAttachmentSizeTooBig()) {
			Toast.makeText(
					getActivity(),
					getString(R.string.alm_message_compose_body_and_attachment_too_big,
							mUserAccountModel.getAttachmentSizeLimit() / 1024 / 1024), Toast.LENGTH_SHORT).show();
		} else if (!DensityUtils.isNetworkAvailable(getActivity())
				&& (ComposeTypeValue.ValueShareEmail == mCurrentCompostType)) {
			Toast.makeText(getActivity(), getString(R.string.connectivity_error), Toast.LENGTH_SHORT).show();
		} else {
			sendMessageAction();
		}

	}

	private void sendMessageAction() {
		// This is checked again because the method is also entered from the empty-subject dialog
		// and not only from onSend.
		if (isReceiverSizeOverLimit(0)) {
			return;
		}

		try {
			boolean isNeedCompress = false;

			ArrayList<AttachmentModel> lists = getAttachmentsWithPicture();
			// The compression choice is offered only when there are picture attachments and the
			// panel's list is not empty. Otherwise the message is sent as it is.
			if (lists.size() > 0) {
				boolean isEmpty = mAttachmentPanel.getAttachmentModelList() == null
						|| mAttachmentPanel.getAttachmentModelList().size() <= 0;
				isNeedCompress = !isEmpty;
			}

			if (!isNeedCompress) {
				executeMessageSend();

			} else if (isFragmenValide()) {
				newSelectDialogItems().show();
			}
		} catch (Throwable e) {
			e.fillInStackTrace();
			Logger2.error("MessageCompose", "sendMessageAction", e);
		}
	}

	/**
	 * 获取当个文件的大小
	 * 
	 * @param type
	 * @return
	 */
	private long getAttachmentSizeWithPicture(Context context, AttachmentModel file, CompressType type) {
		AttachmentInfo info = new AttachmentInfo(getActivity(), file);
		// Files that are not images, or that have no contentUri, count as 0.
		return info.mAllowImageView && !TextUtils.isEmpty(file.contentUri) ? getPictureSizeByType(context, file, type)
				: 0;
	}

	/**
	 * get the sample size by compress type
	 * 
	 * @param type
	 * @return
	 */
	private int getCompressSampleSizeByType(CompressType type) {
		// BIG has no case and keeps this default of 4. The value is used as inSampleSize, which
		// divides each side of the image: a 4000x3200 photo decodes to 1000x800 at 4, 500x400 at
		// MEDIUM's 8 and 250x200 at SMALL's 16.
		int sampleSize = 4;
		switch (type) {
		case ORIGIN:
			sampleSize = 1;
			break;
		case MEDIUM:
			sampleSize = 8;
			break;
		case SMALL:
			sampleSize = 16;
			break;
		}
		return sampleSize;
	}

	/**
	 * 获取所有图片压缩的总大小
	 * 
	 * @param type
	 * @return
	 */
	private long getCompressPicturesSizeByType(Context context, CompressType type) {
		long size = 0;
		Long pictureSize = null;
		// ORIGIN uses each file's own size. The other types read sizes cached by contentUri, and
		// an image with no cached entry adds nothing to the total.
		for (AttachmentModel file : getComposeUiData().mAttachments) {
			AttachmentInfo info = new AttachmentInfo(context, file);
			if (info.mAllowImageView) {
				switch (type) {
				case ORIGIN:
					pictureSize = file.size;
					break;
				case BIG:
					pictureSize = getComposeUiData().mBigPicturesMap.get(file.contentUri);
					break;
				case MEDIUM:
					pictureSize = getComposeUiData().mMediumPicturesMap.get(file.contentUri);
					break;
				case SMALL:
					pictureSize = getComposeUiData().mSmallPicturesMap.get(file.contentUri);
					break;
				}

				if (null != pictureSize) {
					size += pictureSize;
				}
			}
		}

		return size;
	}

	/**
	 * 获取单张图片的压缩后的大小，当获取不到的时候返回原始图片的大小
	 * 
	 * @param file
	 * @param type
	 * @return
	 */
	private long getPictureSizeByType(Context context, AttachmentModel file, CompressType type) {
		long bitmapSize = 0;
		Bitmap bitmap = null;
		int sampleSize = getCompressSampleSizeByType(type);

		// A sample size of 1 (ORIGIN) reports the stored size without decoding anything.
		if (sampleSize == 1) {
			bitmapSize = file.size;
		} else if (file.contentUri != null && TextUtils.isEmpty(file.contentId)) {
			AttachmentInfo info = new AttachmentInfo(context, file);
			if (info.mAllowImageView) {
				InputStream is = null;
				try {
					is = context.getContentResolver().openInputStream(Uri.parse(file.contentUri));
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inJustDecodeBounds = false;
					bitmapOptions.inSampleSize = sampleSize;
					// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, which keeps memory lower
					// during this measuring decode.
					bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);

					context.openFileOutput(file.name, 0);

					// If the stream cannot be decoded, the size known to AttachmentInfo is used
					// instead.
					if (bitmap == null) {
						bitmapSize = info.mSize;
					} else {
						ByteArrayOutputStream os = new ByteArrayOutputStream();

						Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
						if (info.mContentType.equals("image/png")) {
							format = Bitmap.CompressFormat.PNG;
						}

						// The result is the length of the re-encoded image at quality 100, not the
						// size of the decoded pixels. It is PNG for image/png and JPEG for every
						// other type.
						bitmap.compress(format, 100, os);
						bitmapSize = os.size();
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The bitmap is only needed to measure the encoded size, so its pixels are
					// released here on every path.
					if (null != bitmap) {
						bitmap.recycle();
					}
				}

			}

		}

		return bitmapSize;
	}

	private AttachmentModel loadAttachmentInfo(Uri uri) {

		AttachmentModel file = null;
		ContentResolver contentResolver = getActivity().getContentResolver();
		String name = EmailDataFormat.queryDisplayName(getActivity(), uri);
		// -1 means the size is not known yet. The provider's value in column 0 replaces it when
		// the query returns a row. A provider that reports 0 keeps 0, because the fallback below
		// only runs for negative sizes.
		long size = -1;

		Cursor metadataCursor = contentResolver.query(uri, ATTACHMENT_META_SIZE_PROJECTION, null, null, null);
		if (metadataCursor != null) {
			try {
				if (metadataCursor.moveToFirst()) {
					size = metadataCursor.getLong(0);
				}
			} finally {
				metadataCursor.close();
			}
		}

		if (size < 0) {
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				String localPath = uri.getPath();
				if (localPath != null) {
					File localFile = new File(localPath);
					if (localFile.exists()) {
						size = localFile.length();
					} else {
						// When a file URI points to a file that no longer exists, null is returned
						// and callers add nothing.
						return file;
					}
				}
			}
			if (size <= 0) {
				// A size that is still unknown here is set one byte above the account limit, so
				// addAttachment rejects it even when nothing else is attached. With a limit of
				// 52428800 this gives 52428801.
				size = mUserAccountModel.getAttachmentSizeLimit() + 1;
			}
		}

		file = new AttachmentModel();
		file.name = name;
		file.contentUri = uri.toString();
		file.size = size;
		file.contentType = AttachmentTypes.getContentType(getActivity(), uri);
		getComposeUiData().isAttachmentChanged = true;
		return file;
	}

	private void addNewAttachment(AttachmentModel file) {
		addAttachment(file, true);
	}

	private void addOldAttachment(AttachmentModel file) {
		addAttachment(file, false);
	}

	private void addSignatureAttachment(List<AttachmentModel> files) {
		if (files != null) {
			for (AttachmentModel file : files) {
				addOldAttachment(file);
			}
		}
	}

	private void addResourceAttachment(AttachmentModel file) {
		getComposeUiData().mResourceAttachments.put(file.id, file);
	}

	private void addAttachment(AttachmentModel file, boolean isDiffAction) {
		// 首先判断添加附件的大小，防止超过阀值
		int currentSize = 0;
		if (getComposeUiData().mAttachments != null) {
			for (AttachmentModel temp : getComposeUiData().mAttachments) {
				currentSize += temp.size;
			}
		}
		// Only the new attachments in mAttachments count toward the limit. Original and resource
		// attachments are not added in. The toast shows the limit in MB, for example 52428800 /
		// 1024 / 1024 = 50.
		if (currentSize + file.size > mUserAccountModel.getAttachmentSizeLimit()) {
			Toast.makeText(
					getActivity(),
					getActivity().getString(R.string.message_compose_attachment_size,
							mUserAccountModel.getAttachmentSizeLimit() / 1024 / 1024), Toast.LENGTH_SHORT).show();
		} else {
			// New attachments go into mAttachments. Existing ones are sorted by attachmentType,
			// and any other type value is dropped even though the UI is still refreshed.
			if (isDiffAction) {
				getComposeUiData().mAttachments.add(file);
			} else {
				// attachmentType 0: original attachment, 1: resource attachment
				if (file.attachmentType == 0) {
					getComposeUiData().mOriginalAttachments.add(file);
				} else if (file.attachmentType == 1) {
					getComposeUiData().mResourceAttachments.put(file.id, file);
				}
			}
			updateAttachmentUi();
			// Every accepted attachment leaves the send button disabled.
			setSendButtonEnable(false);
		}
	}

	private void setSendButtonEnable(boolean flag) {
		getComposeUiData().isCandSendMessage = flag;
		mBtnSend.setEnabled(flag);
		if (flag) {
			mBtnSend.setImageResource(R.drawable.alm_actionbar_send_normal);
		} else {
			mBtnSend.setImageResource(R.drawable.alm_actionbar_send_pressed);
		}
	}

	private void updateAttachmentUi() {
		updateAttachmentContainer();
		invalidateAttachmentUi();
	}

	private void closeInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// When nothing has focus, getCurrentFocus() returns null, the exception is swallowed,
			// and nothing happens.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 收集图片附件，并找到当前(AttachmentFile)file对应的下标
	 * 
	 * @param attachmentUris
	 * @param selectedFile
	 * @return 下标
	 */
	private int gatherImageAttachment(List<String> attachmentUris, AttachmentModel selectedFile) {
		// The returned index is a position in mAttachments, which counts non-image entries too. It
		// is not a position in attachmentUris. It stays -1 when the file is not found or when
		// either list is null.
		int index = -1;
		if (getComposeUiData().mAttachments != null && attachmentUris != null) {
			int i = 0;
			for (int count = getComposeUiData().mAttachments.size(); i < count; i++) {
				AttachmentModel file = getComposeUiData().mAttachments.get(i);
				if (file.contentUri != null && file.contentType.startsWith("image/")) {
					attachmentUris.add(file.contentUri);
					if (file == selectedFile || file.equals(selectedFile)) {
						index = i;
					}
				}
			}
		}
		return index;
	}

	private void startAttachmentView(ArrayList<AttachmentModel> images, int pos) {
		if (mFragmentListener != null) {
			mFragmentListener.onViewAttachment(images, 7, pos);
		}
	}

	private void updateAttachmentContainer() {
		// Resource attachments are not counted, so the container is hidden when they are the only
		// attachments.
		mAttachmentContainer.setVisibility(getComposeUiData().mOriginalAttachments.size()
				+ getComposeUiData().mAttachments.size() == 0 ? View.GONE : View.VISIBLE);

		mAttachmentPanel.setVisibility(getComposeUiData().mOriginalAttachments.size()
				+ getComposeUiData().mAttachments.size() == 0 ? View.GONE : View.VISIBLE);
	}

	private void addAttachmentFromSendIntent(Uri uri) {
		AttachmentModel file = loadAttachmentInfo(uri);
		if (file == null) {
			return;
		}
		String type = file.contentType;
		// Items with an empty or unsupported MIME type are left out without any message.
		if (!TextUtils.isEmpty(type) && MimeTypeUtils.matchesAny(type, AttachmentTypes.SUPPORTED_TYPES)) {
			addNewAttachment(file);
		}
	}

	private void addAttachmentAsyn(List<Uri> uris) {
		ThreadPoolManager.getPool(ThreadPriority.NORMAL).execute(new LoadAttachmentTask(uris));
	}

	/**
	 * 从sdcard中刷新当前邮件的附件信息
	 */
	private void refreshAttachmentFromLocal() {
		String serverId = null;
		// The server's attachment list is fetched only for forwards and draft edits, and only when
		// the forwardWithAttachment setting is on.
		if (mCurrentCompostType == ComposeTypeValue.ValueForward && getComposeUiData().mReplyOrForwardObject != null
				&& mSettingModel != null && mSettingModel.forwardWithAttachment) {
			serverId = getComposeUiData().mReplyOrForwardObject.serverId;
		} else if (mCurrentCompostType == ComposeTypeValue.ValueEditDraft && getComposeUiData().mDraftObject != null
				&& mSettingModel != null && mSettingModel.forwardWithAttachment) {
			serverId = getComposeUiData().mDraftObject.serverId;
		}

		if (!TextUtils.isEmpty(serverId)) {

			final String accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
			SDKListener sdkListener = new SDKListener<List<AttachmentModel>>() {

				@Override
				public void onSuccess(List<AttachmentModel> result) {
					if (isFragmenValide()) {
						// Original attachments are replaced as a whole. Resource attachments are
						// put by id, so entries missing from the result stay in the map.
						getComposeUiData().mOriginalAttachments.clear();
						if (result != null) {
							for (AttachmentModel file : result) {
								if (file.attachmentType == 0) {
									getComposeUiData().mOriginalAttachments.add(file);
								} else if (file.attachmentType == 1) {
									getComposeUiData().mResourceAttachments.put(file.id, file);
								}
							}
						}
						updateAttachmentUi();
					}
				}

				@Override
				public void onException(SdkException exception) {
					if (!isFragmenValide()) {

					}
				}
			};

			AlimeiSdk.getMailApi(accountName).queryMailAttachments(serverId, sdkListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<Uri> uris;
		Uri uri;
		switch (requestCode) {
		// Code 7 is the request that startAttachmentView uses. Coming back from the viewer fetches
		// the original attachments again.
		case 7:
			refreshAttachmentFromLocal();
			onSaveUi();
			break;

		case 10001:
		case 10002:
		case 10003:
			// The picking flags are cleared whatever the result code is, so a cancelled pick does
			// not leave them set.
			mPickingContact = false;
			onContactPicked(requestCode, resultCode, data);
			onSaveUi();
			break;

		case 10004:
			mPickingBeebox = false;
			if (resultCode == Activity.RESULT_OK) {
				onBeeboxPicked(requestCode, resultCode, data);
				onSaveUi();
			}
			break;

		case 10005:
			mPickingAtPerson = false;
			onAtPersionPicked(requestCode, resultCode, data);
			onSaveUi();
			break;

		/*
		 * 增加附件的界面，需要进行的操作
		 */
		default:
			// Every other request code is treated as an attachment pick. The flag is cleared even
			// when the pick was cancelled.
			getComposeUiData().mPickingAttachment = false;
			if (resultCode == Activity.RESULT_OK) {
				uri = null;
				uris = new ArrayList<Uri>();
				switch (requestCode) {
				case 2:
					// A path returned in the result replaces any camera file kept from before.
					String stringExtra = data != null ? data.getStringExtra("camera_file_path") : null;
					if (stringExtra != null) {
						getComposeUiData().mCameraFile = new File(stringExtra);
					}
					if (getComposeUiData().mCameraFile != null && getComposeUiData().mCameraFile.exists()) {
						getComposeUiData().isDataChanged = true;
						uri = Uri.fromFile(getComposeUiData().mCameraFile);
						uris.add(uri);
						addAttachmentAsyn(uris);
						// The camera file is cleared after use so a later result cannot add the
						// same photo twice.
						getComposeUiData().mCameraFile = null;
						break;
					}

					if (data != null) {
						getComposeUiData().isDataChanged = true;
						uri = data.getData();
						uris.add(uri);
						addAttachmentAsyn(uris);
						break;
					}

					break;
				case 3:
				case 4:
				case 5:
					if (data != null) {
						getComposeUiData().isDataChanged = true;
						// A multi-item stream list takes priority over the single data URI. Its
						// first entry decides the subject.
						ArrayList<Uri> streamUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (streamUris != null) {
							if (streamUris.size() > 0) {
								uri = streamUris.get(0);
							}

							addAttachmentAsyn(streamUris);
							break;
						}

						uri = data.getData();
						uris.add(uri);
						addAttachmentAsyn(uris);
						break;
					}

					// Returning here, unlike break, also skips onSaveUi and the subject update.
					return;
				case 8:
					mPickingInnerImage = false;
					if (data != null) {
						getComposeUiData().isDataChanged = true;
						List<Uri> multiUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

						if (multiUris != null && multiUris.size() > 0) {

							Uri tempUri = null;
							for (int i = 0; i < multiUris.size(); i++) {
								tempUri = multiUris.get(i);
								if (tempUri != null) {
									// Inline images are inserted into the body text, not into the
									// attachment list. Null entries are skipped.
									mEtMessageContentView.doInsertInnerImage(tempUri);
								}
							}

							uri = multiUris.get(0);
						}

						break;
					}
					return;
				}

				onSaveUi();// 改变subject
				// The subject follows the display name of the first picked item only.
				if (uri != null) {
					String newSubject = AttachmentHelper.getDisplayName(getActivity(), uri);
					autoChangeSubject(newSubject);
				}
			}
			break;
		}

	}

	@Override
	public void onChipItemChanged(RecipientsPanel provider, int action) {

	}
}
