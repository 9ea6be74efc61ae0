/*
 * Shows one contact's details and the mail exchanged with that address, opened through static
 * launchers that pack an id, a type, an email, a name, a photo id and a blacklist flag into intent
 * extras. onCreate reads those extras, fills the header and queries the mails, then onResume loads
 * the contact along a path chosen by contactType: by email, by server id, or from the device
 * contacts provider on a background task. Results from ContactOperateListener and from that task
 * are forwarded as message codes to messageHandler, which updates the views on the main looper.
 * Most state is shared across these paths in fields, above all contactId, contactModel, email,
 * isBlacked, pendingAction, phoneEntries and emailList. Blacklist changes go through
 * ContactSearchManager and are confirmed by event-center events, registered in onCreate and
 * unregistered in onDestroy.
 */
package com.alibaba.alimei.activity.contacts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.base.contact.ContactCacheManager;
import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.base.util.AppSettings;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.mail.activity.MessageSessionActivity;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.datasource.impl.ContactDataTypes;
import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.contact.CompanyContactModel;
import com.alibaba.alimei.sdk.model.contact.ContactExtendModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.util.FileUriUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.ContactDetailItemView;
import com.alibaba.alimei.view.LoadingDialogFactory;
import com.alibaba.alimei.view.SweetAlertDialog;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the mail list adapter callback and the slide-to-dismiss callback. The adapter
 * callbacks do nothing, and getSelectLimit returns 0.
 */
public class ContactDetailActivity extends ContactsBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, MailListAdapter.Callback,
		com.alibaba.alimei.widget.SlideView.Callback {

	/**
	 * Intent extra keys written by the static launchers and read in onCreate. KEY_ID holds the raw
	 * contact id for local contacts and the contact id for every other type.
	 */
	private static final String KEY_ID = "contact_id";
	private static final String KEY_CONTACT_TYPE = "contact_type";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_DISPLAY_NAME = "display_name";
	private static final String KEY_CONTACT_PHOTO_ID = "photo_id";
	private static final String KEY_IS_BLACKED = "is_blacked";

	/**
	 * Values of contactType that loadContactByType switches on. Any other value, including the
	 * default 0 when the extra is absent, loads nothing.
	 */
	private static final int CONTACT_TYPE_DIRECTADD = 101;
	private static final int CONTACT_TYPE_SERVER = 102;
	private static final int CONTACT_TYPE_LOCAL = 103;

	// pendingAction values: 1 for the more-menu operations, 2 for adding the contact
	private static final int OPERATE_DELETE = 1;
	private static final int OPERATE_ADD = 2;

	/**
	 * Message codes that messageHandler switches on, so every value must stay distinct from the
	 * others, including OPERATE_DELETE and OPERATE_ADD, which are kept in pendingAction rather
	 * than sent.
	 */
	private static final int OPERATE_BLACK = 422;
	private static final int MSG_DATA_READY = 1001;
	private static final int MSG_BLACKED = 1002;
	private static final int OPERATE_START = 2000;
	private static final int OPERATE_COMPLETED = 2001;
	private static final int OPERATE_TOAST = 2002;
	private static final int MSG_COMPANY_CONTACT_DETAIL = 2004;
	private static final int MSG_DATA_READY_LOCAL = 3000;

	private ImageView backBtn;
	private ImageView moreBtn;
	private ImageView favoriteBtn;

	private AvatarImageView contactPhoto;
	private TextView contactName;
	private TextView contactRemark;
	private TextView contactEmail;
	private RadioGroup contactTabGroup;
	private RadioButton detailTabBtn;
	private RadioButton mailTabBtn;
	private ContactDetailItemView detailContainer;
	private LinearLayoutForListView mailListView;
	private RelativeLayout loadingView;

	private TextView noExchangeTip;

	/**
	 * Address shown in the header and used for every lookup. fillLocalContactViews replaces it
	 * with the first provider email, and fillContactDetail replaces it with the model's email when
	 * it is empty or contactChanged is set.
	 */
	private String email;
	private String originalEmail;
	private String displayName;
	private MailListAdapter listAdapter;
	private ContactSearchListener contactListener = new ContactOperateListener();
	private UserAccountModel currentAccount;
	private UserAccountModel defaultAccount;
	/**
	 * Addresses passed to the blacklist check, add and remove calls. Each add is guarded by a
	 * contains check, so no address appears twice.
	 */
	private ArrayList<String> emailList = new ArrayList<String>();
	private ArrayList<EmailEntry> emailEntries = new ArrayList<EmailEntry>();
	private boolean showDetailTab = true;
	private ContactSearchManager contactManager;

	private LinearLayout tabContainer;
	private int contactType;
	private Button sendEmailBtn;
	private Button addContactBtn;

	private MorePopupWindowV2 morePopup = null;

	/**
	 * A value above 0 means a saved contact exists. It selects the delete branch of the menu and
	 * the favorite button, and OPERATE_TOAST or deleteContactComplete reset it to 0.
	 */
	private long contactId;
	/**
	 * Raw contact id used only for the contacts provider queries and the photo URI on the local
	 * path.
	 */
	private long rawContactId;

	/**
	 * A value of 0 means the local contact has no photo, so the default image or the email-based
	 * avatar is shown instead.
	 */
	private long photoId;
	private ContactModel contactModel;

	private boolean detailLoaded;
	/**
	 * Chooses the label of the second menu entry. It is only ever set to true, in
	 * fillContactDetail.
	 */
	private boolean isServerContact;
	private boolean firstLoad = true;

	/**
	 * Set from the intent extra, from the isBlackUser callback and from blacklist events. It
	 * switches the header to the blacked image and hides the favorite button.
	 */
	private boolean isBlacked;
	private ArrayList<PhoneEntry> phoneEntries = new ArrayList<PhoneEntry>();
	/**
	 * Numbers already added to detailContainer, used to skip duplicate phone rows. Each fill
	 * method clears it at its start.
	 */
	private HashMap<String, String> addedValues = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a default account the activity finishes before any view is bound, so no later
		// code here may run.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alm_contact_detail);
		defaultAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
		if (defaultAccount == null) {
			finish();
			return;
		}
		backBtn = (ImageView) findViewById(R.id.back);
		moreBtn = (ImageView) findViewById(R.id.more);
		favoriteBtn = (ImageView) findViewById(R.id.contact_favorite);
		contactPhoto = (AvatarImageView) findViewById(R.id.contact_photo);
		contactPhoto.setDrawCircleBolder(true);
		contactName = (TextView) findViewById(R.id.contact_name);
		contactEmail = (TextView) findViewById(R.id.contact_email);
		contactRemark = (TextView) findViewById(R.id.contact_remark);

		contactTabGroup = (RadioGroup) findViewById(R.id.contact_group);
		detailTabBtn = (RadioButton) findViewById(R.id.rbtn_contact_detail);
		mailTabBtn = (RadioButton) findViewById(R.id.rbtn_contact_inter_mail);
		detailContainer = (ContactDetailItemView) findViewById(R.id.contact_detail_container);
		mailListView = (LinearLayoutForListView) findViewById(R.id.contact_communication_mail_listview);
		loadingView = (RelativeLayout) findViewById(R.id.detail_loading);
		noExchangeTip = (TextView) findViewById(R.id.no_exchange_message_tip);
		tabContainer = (LinearLayout) findViewById(R.id.tab_container);
		sendEmailBtn = (Button) findViewById(R.id.send_email);
		addContactBtn = (Button) retrieveView(R.id.add_contact);
		sendEmailBtn.setOnClickListener(this);
		addContactBtn.setOnClickListener(this);

		slideView = (SlideView) findViewById(R.id.slide_view);
		slideView.setCallback(this);

		contactTabGroup.setOnCheckedChangeListener(tabCheckListener);

		backBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		contactPhoto.setOnClickListener(this);

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey(KEY_DISPLAY_NAME)) {
				displayName = bundle.getString(KEY_DISPLAY_NAME);
			}
			if (bundle.containsKey(KEY_EMAIL)) {
				email = bundle.getString(KEY_EMAIL);
				originalEmail = email;
			}
			if (bundle.containsKey(KEY_CONTACT_TYPE)) {
				contactType = bundle.getInt(KEY_CONTACT_TYPE);
			}
			if (bundle.containsKey(KEY_IS_BLACKED)) {
				isBlacked = bundle.getBoolean(KEY_IS_BLACKED);
			}

			// KEY_ID is interpreted by type: for local contacts it becomes rawContactId and the
			// photo id is read as well, otherwise it becomes contactId.
			if (contactType == CONTACT_TYPE_LOCAL) {
				if (bundle.containsKey(KEY_ID)) {
					rawContactId = bundle.getLong(KEY_ID);
				}
				if (bundle.containsKey(KEY_CONTACT_PHOTO_ID)) {
					photoId = bundle.getLong(KEY_CONTACT_PHOTO_ID);
				}
			} else {
				if (bundle.containsKey(KEY_ID)) {
					contactId = bundle.getLong(KEY_ID);
				}
			}

		}

		contactManager = ContactSearchManager.getInstance();

		listAdapter = new MailListAdapter(this, this);
		mailListView.setAdapter(listAdapter);

		// The detail tab is shown first, and updateTabs below applies its styling while
		// showDetailTab is still true.
		detailContainer.setVisibility(View.VISIBLE);
		mailListView.setVisibility(View.GONE);
		mailListView.setOnItemClickListener(this);
		detailContainer.setDisplayName(displayName);

		updateTabs();

		currentAccount = AlimeiSdk.getAccountApi().getCurrentUserAccount();
		// This check runs after the views are bound, because the header and avatar below need
		// currentAccount.accountName.
		if (currentAccount == null) {
			finish();
			return;
		}

		contactName.setVisibility(View.VISIBLE);
		// A cached display name wins over the intent name. On a cache miss the intent name is kept
		// and an async translation may later overwrite only the header text.
		displayName = resolveDisplayName(email, displayName);
		contactName.setText(displayName);

		contactEmail.setVisibility(View.VISIBLE);
		contactEmail.setText(email);

		contactPhoto.loadAvatar(currentAccount.accountName,  email, displayName,
				60);

        // Seeds the blacklist address list with the intent email, so blacklist operations work
        // even before any contact data loads.
        if (!emailList.contains(email)) {
            emailList.add(email);
        }

		// Only these two event types are delivered to eventListener. The listener must be
		// unregistered in onDestroy, or it would keep a reference to this activity.
		AlimeiSdk.getEventCenter().registerEventListener(eventListener, "basic_UpdateAddBlackContact",
				"basic_UpdateDeleteBLackContact");

		// Fills the mail list from locally stored mail with this address. An empty or null result,
		// or a finishing activity, leaves the adapter unchanged, and errors are only printed.
		DisplayNameCacheProvider.getMailApi(currentAccount.accountName)
				.queryLocalCommunicateEmails(email, new SDKListener<List<MailSnippetModel>>() {

						@Override
						public void onSuccess(List<MailSnippetModel> mailConversations) {
							showEmailList(mailConversations);
						}

						@Override
						public void onException(SdkException exception) {
							exception.printStackTrace();
						}

						public void showEmailList(List<MailSnippetModel> mailConversations) {
							if (!isFinishing() && mailConversations != null && mailConversations.size() > 0) {
								listAdapter.setList(mailConversations);
								mailListView.setAdapter(listAdapter);
							}
						}
					});
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the add or edit screens reloads the contact and
        // resets the mail selection highlight.
        loadContactByType();
        refreshAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
    }

	@Override
	public void onBackPressed() {
		// Back first closes an open more-menu popup, and only a second press leaves the screen.
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.hide();
		} else {
			super.onBackPressed();
		}
	}

	public static void startActivity(Context context, long contactId, String email, String displayName,
			int contactType) {
		// Passes 0 as the photo id, which loadPhoto treats as no photo.
		startActivityWithPhoto(context, contactId, email, displayName, contactType, 0l);
	}

	public static void startActivityWithPhoto(Context context, long contactId, String email, String displayName,
			int contactType, long contactPhotoId) {
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra(KEY_ID, contactId);
		intent.putExtra(KEY_CONTACT_TYPE, contactType);
		// A null email is stored as an empty string, so the TextUtils.isEmpty checks treat both
		// cases the same.
		intent.putExtra(KEY_EMAIL, email == null ? "" : email);
		intent.putExtra(KEY_DISPLAY_NAME, displayName);
		intent.putExtra(KEY_CONTACT_PHOTO_ID, contactPhotoId);
		context.startActivity(intent);
	}

	public static void openContact(Context context, String name, String email, int contactType) {
	    // The signed-in user's own address opens the personal info screen instead of this one.
	    if (AppSettings.isMyAccount(context,email)) {
            ContactOfMyInfoActivity.start(context, email);
        } else {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra(KEY_DISPLAY_NAME, name);
            intent.putExtra(KEY_CONTACT_TYPE, contactType);
            intent.putExtra(KEY_EMAIL, email);
            // NEW_TASK lets callers start this screen from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
	}

	/**
	 * Same as openContact, but also passes the blacklist flag, so the header shows the blacked
	 * state before any check returns.
	 */
	public static void openBlackedContact(Context context, String name, String email, int contactType, boolean isBlacked) {
	    if (AppSettings.isMyAccount(context,email)) {
            ContactOfMyInfoActivity.start(context, email);
        } else {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra(KEY_DISPLAY_NAME, name);
            intent.putExtra(KEY_CONTACT_TYPE, contactType);
            intent.putExtra(KEY_EMAIL, email);
            intent.putExtra(KEY_IS_BLACKED, isBlacked);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
	}

	/**
	 * 优先使用缓存的显示名；没有缓存时异步获取，获取成功后更新联系人名称
	 */
	private String resolveDisplayName(String address, String name) {
		// An empty address returns the name unchanged. On a cache hit the cached name replaces it.
		// On a miss the caller's name is returned and the translation callback later sets only
		// contactName's text, not the displayName field.
		if (!TextUtils.isEmpty(address)) {
			IDisplayNameCache displayNameCache = DisplayNameCacheProvider.getDisplayNameCache();
			if (displayNameCache != null) {
				String cacheName = displayNameCache.getCacheName(address, LocaleUtils.getLanguage());
				if (!TextUtils.isEmpty(cacheName)) {
					name = cacheName;
				} else {
					displayNameCache.getTranslateName(address, LocaleUtils.getLanguage(),
							new DisplayNameListener(address) {
								@Override
								public void onSuccess(String translatedName) {
									if (!isFinishing() && contactName != null
											&& !TextUtils.isEmpty(translatedName)) {
										contactName.setText(translatedName);
									}
								}

								@Override
								public void onException(SdkException exception) {
								}
							});
				}
			}
		}
		return name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row as selected and opens its conversation. refreshAdapter clears the
        // selection 300 ms after the next resume.
        MailSnippetModel mailModel = (MailSnippetModel) listAdapter.getItem(position);
        view.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
        listAdapter.selectedMailId = mailModel.serverId;

        MessageSessionActivity.startWithServerId(this, mailModel.serverId);
        // Marks the mail read through the default account's mail API, while the list itself was
        // queried with the current account.
        AlimeiSdk.getMailApi(defaultAccount.accountName).changeMailReadStatus(true,null,mailModel.serverId);

	}

	/**
	 * Posts message 0 after 300 ms. The handler clears selectedMailId and re-sets the adapter,
	 * which redraws the rows without the pressed background.
	 */
	private void refreshAdapter() {
        Message m = new Message();
        m.what = 0;
        handler.sendMessageDelayed(m, 300);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listAdapter.selectedMailId = null;
                    mailListView.setAdapter(listAdapter);
                    break;
                default:
                    break;
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result sets contactChanged, which makes fillContactDetail overwrite email and
		// displayName with the stored model's values on the next load.
		if (resultCode == Activity.RESULT_OK) {
			contactChanged = true;
			if (data != null) {
                refreshAdapter();
			}
		}
	}

	/**
	 * Builds a new popup on every press, so the blacklist label always reflects the current
	 * isBlacked value.
	 */
	private void showMoreMenu() {
		String black = null;
		if (isBlacked) {
			black = getString(R.string.contact_unblack_user);
		} else {
			black = getString(R.string.contact_black_user);
		}

		final MorePopupWindowV2 popup = new MorePopupWindowV2(this, moreBtn);
		// With a saved contact there are two entries, delete and a second one labelled modify or
		// add by isServerContact. Both set OPERATE_DELETE and call deleteContact.
		if (contactId > 0l) {
			String modify = isServerContact ? getString(R.string.contact_modify_user)
					: getString(R.string.contact_add_user);
			popup.addOperate(getString(R.string.contact_delete_user), -1,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pendingAction = OPERATE_DELETE;
							popup.hide();
							contactManager.deleteContact(contactId, contactListener);
						}
					});
			popup.addOperate(modify, -1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingAction = OPERATE_DELETE;
					popup.hide();
					contactManager.deleteContact(contactId, contactListener);
				}
			});

			// The blacklist entry appears only when the current account is the default one, or
			// when that comparison throws.
			if (isDefaultAccount()) {
				popup.addOperate(black, -1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pendingAction = OPERATE_DELETE;
						popup.hide();
						syncBlacklist(emailList);
					}
				});
			}

		} else {
			// Without a saved contact the menu offers add, which goes through addContact.
			popup.addOperate(getString(R.string.contact_add_user), -1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.hide();
					addContact();
				}
			});
			if (isDefaultAccount()) {
				popup.addOperate(black, -1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pendingAction = OPERATE_DELETE;
						popup.hide();
						syncBlacklist(emailList);
					}
				});
			}
		}

		morePopup = popup;
		popup.showCancelIcon(false);
		popup.show();
	}

	/**
	 * Compares the default and current account names. Any exception, such as a
	 * NullPointerException from a null default name, makes it return true.
	 */
	private boolean isDefaultAccount() {
		try {
			String defaultName = AlimeiSdk.getAccountApi().getDefaultAccountName();
			String currentName = AlimeiSdk.getAccountApi().getCurrentAccountName();
			return defaultName.equals(currentName);
		} catch (Exception e) {

		}
		return true;
	}

	private void addContact() {
		// Without an address nothing can be saved directly, so the add screen opens with only the
		// name filled in.
		if (TextUtils.isEmpty(email)) {
			ContactAddActivity.openContactWithInfo(this, displayName, null);
		} else {
			// pendingAction must be set before OPERATE_START is sent, because the handler shows
			// the progress dialog only when it equals OPERATE_ADD.
			pendingAction = OPERATE_ADD;
			ContactModel contact = new ContactModel();
			contact.email = email;
			contact.name = displayName;
			// The type value 14 and dirty 1 are what the direct-save paths here write. A dirty
			// value of 1 later makes fillContactDetail treat the contact as a server contact.
			contact.contactType = 14;

			contact.dirty = 1;
			contactManager.saveContact(contact, contactListener);
			messageHandler.sendEmptyMessage(OPERATE_START);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.more:
			showMoreMenu();
			break;
		case R.id.contact_favorite:
			// The favorite button toggles: it deletes a saved contact after confirmation, or saves
			// a new one the same way addContact does.
			if (TextUtils.isEmpty(email)) {
				ContactAddActivity.openContactWithInfo(this, displayName, null);
				return;
			}
			// Set for both branches. After a delete made from here, OPERATE_TOAST sees a value
			// other than OPERATE_DELETE, resets contactId to 0 and shows the unfavorited icon.
			pendingAction = OPERATE_ADD;

			if (contactId > 0l) {
				final SweetAlertDialog sd = new SweetAlertDialog(this, 3);
				sd.setTitleText(getString(R.string.alm_contact_delete_title));
				sd.setConfirmText(getString(R.string.delete_action));
				sd.setCancelText(getString(R.string.alm_contact_delete_negative));
				sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						contactManager.deleteContact(contactId, contactListener);
						sd.dismiss();
					}
				});
				sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sd.dismiss();
					}
				});
				sd.show();
			} else {
				contactModel = new ContactModel();
				contactModel.email = email;
				contactModel.name = displayName;
				contactModel.contactType = 14;
				contactModel.dirty = 1;
				contactManager.saveContact(contactModel, contactListener);
				messageHandler.sendEmptyMessage(OPERATE_START);
			}
			break;
		case R.id.add_contact:
			addContact();
			break;

		case R.id.send_email:
			// Sending needs an address, so an empty email only shows a toast.
			if (TextUtils.isEmpty(email)) {
				ToastUtils.show("没有邮箱可发送");
			} else {
				MessageComposeOpen.newMailToWithName(this, displayName, email);
			}
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void loadContactByType() {
		// DIRECTADD looks up by email and SERVER by id, and both answer through loadContactDetail.
		// LOCAL reads the device contacts provider instead.
		switch (contactType) {
		case CONTACT_TYPE_DIRECTADD:
			contactManager.loadContactByEmail(email, contactListener);
			break;
		case CONTACT_TYPE_SERVER:
			contactManager.loadContactById(contactId, contactListener);
			break;
		case CONTACT_TYPE_LOCAL:
			loadPhoto(contactId);
			break;
		}
	}

	@TargetApi(11)
	private void loadPhoto(long contactId) {
		// The mail tab is hidden for local contacts until fillLocalContactViews finds exchanged
		// mail.
		hideMailTab();
		if (0l == photoId) {
			contactPhoto.setImageResource(R.drawable.alm_contact_photo_default);
		} else {
			// The photo stream comes from the Contacts URI with rawContactId appended. A contact
			// without a photo yields a null stream, which is then not closed.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
			Bitmap contactIcon = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			contactIcon = FileUriUtils.convertBitmap(contactIcon);
			// A null bitmap leaves the image that is already set unchanged.
			if (contactIcon != null) {
				contactPhoto.setImageBitmap(contactIcon);
			}
		}

        LoadContactDataTask loadContacts = new LoadContactDataTask();
        // 根据SDK版本选择AsyncTask的执行方式
        if (Build.VERSION.SDK_INT <= 12) {
            loadContacts.execute();
        } else {
            loadContacts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

	@Override
	public void onModelSelected(MailSnippetModel model, FolderModel currentFolder) {

	}

	@Override
	public void onSelectedCountChanged(int count) {

	}

	@Override
	public void onListChanged() {

	}

	@Override
	public int getSelectLimit() {
		return 0;
	}

	/**
	 * Each override calls super and then forwards its result to messageHandler, so views are never
	 * touched from the callback itself.
	 */
	class ContactOperateListener extends ContactSearchListener {

		@Override
		public void loadContactDetail(ContactModel contact) {
			super.loadContactDetail(contact);
			contactModel = contact;
			messageHandler.sendEmptyMessage(MSG_DATA_READY);
			if (contact != null) {
				Log.v("LocalContact", "LocalContact=" + contact.toString());
			}
		}

		@Override
		public void operateCompletedToast(String tip) {
			super.operateCompletedToast(tip);
			Message msg = new Message();
			msg.what = OPERATE_TOAST;
			msg.obj = tip;
			messageHandler.sendMessage(msg);
		}

		@Override
		public void isBlackUser(boolean isBlack) {
			super.isBlackUser(isBlack);
			// The field is updated here, before the message is posted, so refreshBlackState
			// already reads the new value.
			isBlacked = isBlack;
			messageHandler.sendEmptyMessage(MSG_BLACKED);
		}

		@Override
		public void saveContactComplete(boolean success, ContactModel contact) {
			super.saveContactComplete(success, contact);
			contactModel = contact;
			messageHandler.sendEmptyMessage(OPERATE_COMPLETED);
			ContactDetailActivity.this.loadContactByType();
			if (contactManager != null) {

				contactManager.reloadContacts(false, contactListener);
			}
			if (contact != null) {
				IDisplayNameCache displayNameCache = DisplayNameCacheProvider.getDisplayNameCache();
				if (displayNameCache != null) {
					displayNameCache.addToLocalContactCache(contact.email, contact.name);
				}
			}
		}

		@Override
		public void deleteContactComplete(Boolean success) {
			super.deleteContactComplete(success);
			// Null or false leaves the state unchanged. On success the type switches to DIRECTADD
			// with id 0, so the reload looks the address up by email and finds no saved contact.
			if (success != null && success.booleanValue()) {
				contactType = CONTACT_TYPE_DIRECTADD;
				contactId = 0l;
				ContactDetailActivity.this.loadContactByType();
				if (contactManager != null) {
					contactManager.reloadContacts(false, contactListener);
				}
				if (!TextUtils.isEmpty(email)) {
					IDisplayNameCache displayNameCache = DisplayNameCacheProvider.getDisplayNameCache();
					if (displayNameCache != null) {
						displayNameCache.removeFromLocalContactCache(email);
					}
				}
			}
		}

		@Override
		public void getCompanyInfoCompleted(CompanyContactModel info) {
			super.getCompanyInfoCompleted(info);
			Message msg = new Message();
			msg.what = MSG_COMPANY_CONTACT_DETAIL;
			msg.obj = info;
			messageHandler.sendMessage(msg);
		}
	}

    /**
     * 获取联系人的详细信息
     */
    class LoadContactDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled only on the background thread and read only in onPostExecute, so the shared lists
		 * are never touched off the main thread.
		 */
		private final ArrayList<PhoneEntry> loadedPhones = new ArrayList<PhoneEntry>();
		private final ArrayList<EmailEntry> loadedEmails = new ArrayList<EmailEntry>();

		/**
		 * Runs off the main thread. Results are collected in the task's own lists, which
		 * onPostExecute copies into phoneEntries and emailEntries on the main thread before
		 * sending MSG_DATA_READY_LOCAL.
		 */
		@Override
		protected Void doInBackground(Void... arg) {
            // Selects phone rows whose contact_id equals rawContactId, built by string
            // concatenation of the long.
            final String projections[] = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE};
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projections, "contact_id=" + rawContactId, null, null);

            // The index is looked up only when rows exist. With zero rows the loop below never
            // runs, so the default 0 is never used.
            int columnNum = 0;
            if (cursor.getCount() > 0) {
                columnNum = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
            }
            while (cursor.moveToNext()) {
                String phone = cursor.getString(columnNum);
                int type = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
                // The numeric phone type is turned into a display label before the entry is
                // stored.
                PhoneEntry entry = new PhoneEntry(MimeTypeContract.Phone.getTypeLabelResource(type, ContactDetailActivity.this), phone);
                loadedPhones.add(entry);
                Log.i("localcontact", "localcontact phone=" + phone + " type=" + type);
            }
            cursor.close();

            // DATA1 holds the address for email rows, and the same contact_id filter applies as
            // for phones.
            String projectionEmail[] = {CommonDataKinds.Email.DATA1, CommonDataKinds.Email.TYPE};
            Cursor cu = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, projectionEmail,
                    "contact_id=" + rawContactId, null, null);
            int columnIndex = 0;
            if (cu.getCount() > 0) {
                columnIndex = cu.getColumnIndex(CommonDataKinds.Email.DATA1);
                while (cu.moveToNext()) {
                    String s = cu.getString(columnIndex);
                    int emailType = cu.getInt(cu.getColumnIndex(CommonDataKinds.Email.TYPE));
                    Log.i("localcontact", "localcontact email=" + s);

                    EmailEntry emailEntry = new EmailEntry(
                            MimeTypeContract.Email.getTypeLabelResource(emailType, ContactDetailActivity.this), s);
                    loadedEmails.add(emailEntry);
                }

            }
            cu.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs on the main thread. It replaces the shared lists wholesale and then posts
            // MSG_DATA_READY_LOCAL to render them.
            phoneEntries.clear();
            phoneEntries.addAll(loadedPhones);
            emailEntries.clear();
            emailEntries.addAll(loadedEmails);
            messageHandler.sendEmptyMessage(MSG_DATA_READY_LOCAL);
        }
    }

	/**
	 * Header name built from company info. A name of "A" with a nickname of "B" gives "A(B)", and
	 * a nickname alone gives "B". It replaces the header only while the contact is blacked.
	 */
	String fullName = "";

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_READY:
				// A saved contact takes its id, shows the favorited icon and hides the add button.
				// Company info is queried in both branches.
				if (contactModel != null) {
					contactId = contactModel.getId();
					favoriteBtn.setImageResource(R.drawable.alm_contact_favorated);
					contactManager.queryCompanyInfo(email, AppState.current(), contactListener);
					if (addContactBtn.getVisibility() == View.VISIBLE) {
						addContactBtn.setVisibility(View.GONE);
					}
				} else {
					contactManager.queryCompanyInfo(email, AppState.current(), contactListener);
					contactEmail.setVisibility(View.VISIBLE);
					contactEmail.setText(email);
					firstLoad = false;
					// For a contact that is not blacked, the stored state is verified by
					// checkBlackList, which answers via isBlackUser and MSG_BLACKED. A blacked
					// contact shows the blacked image directly.
					if (!isBlacked) {
						saveEmailList();
					} else {
						if (!emailList.contains(email)) {
							emailList.add(email);
						}
						contactPhoto.setImageResource(R.drawable.alm_contact_blacked);
						favoriteBtn.setVisibility(View.GONE);
					}

					if (addContactBtn.getVisibility() != View.VISIBLE) {
						addContactBtn.setVisibility(View.VISIBLE);
					}
				}
				break;

			case MSG_COMPANY_CONTACT_DETAIL:
				// Company info rebuilds the detail rows from scratch. fillContactDetailOrEmpty
				// then appends the saved contact's rows below them without clearing again.
				loadingView.setVisibility(View.GONE);
				detailLoaded = true;
				detailContainer.removeAllViews();
				CompanyContactModel companyInfo = (CompanyContactModel) msg.obj;
				if (companyInfo != null) {
					if (!TextUtils.isEmpty(companyInfo.name)) {
						detailContainer.addItem("姓名", companyInfo.name);
						fullName = companyInfo.name;
					}
					if (!TextUtils.isEmpty(companyInfo.nickName)) {
						detailContainer.addItem("花名", companyInfo.nickName);
						if (TextUtils.isEmpty(fullName)) {
							fullName = companyInfo.nickName;
						} else {
							fullName = fullName + "(" + companyInfo.nickName + ")";
						}
					}
					// A blacked contact shows the company full name in the header, and
					// fillContactDetail then leaves that text in place.
					if (isBlacked && !TextUtils.isEmpty(fullName)) {
						displayName = resolveDisplayName(email, displayName);
						contactName.setText(fullName);
					}
					if (!TextUtils.isEmpty(companyInfo.mobile)) {
						detailContainer.addItem(MimeTypeContract.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MOBILE, ContactDetailActivity.this),
							companyInfo.mobile, "vnd.android.cursor.item/phone_v2");
						PhoneEntry entry = new PhoneEntry(
								MimeTypeContract.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MOBILE, ContactDetailActivity.this),
								companyInfo.mobile);
						// Company phones are appended here, but fillContactDetail clears
						// phoneEntries when a saved contact exists.
						phoneEntries.add(entry);
					}
					if (!TextUtils.isEmpty(companyInfo.departmentName)) {
						detailContainer.addItem("部门", companyInfo.departmentName);
					}
					if (!TextUtils.isEmpty(companyInfo.workNo)) {
						detailContainer.addItem("工号", companyInfo.workNo);
					}
					if (!TextUtils.isEmpty(companyInfo.jobTitle)) {
						detailContainer.addItem("职位", companyInfo.jobTitle);
					}
					if (!TextUtils.isEmpty(companyInfo.indirectPhone)) {
						detailContainer.addItem(MimeTypeContract.Phone.getTypeLabelResource(21, ContactDetailActivity.this),
							companyInfo.indirectPhone, "vnd.android.cursor.item/phone_v2");
						PhoneEntry entry = new PhoneEntry(
								MimeTypeContract.Phone.getTypeLabelResource(21, ContactDetailActivity.this),
								companyInfo.indirectPhone);
						phoneEntries.add(entry);
					}
				}
				fillContactDetailOrEmpty();
				break;
			case MSG_DATA_READY_LOCAL:
				fillLocalContactViews();
				break;
			case OPERATE_TOAST:
				// The progress dialog is hidden, not dismissed. Unless a menu operation is
				// pending, the contact is treated as removed: contactId goes to 0 and the icon is
				// unfavorited.
				ToastUtils.show((String) msg.obj);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.hide();
				}
				if (pendingAction != OPERATE_DELETE) {
					contactId = 0l;
					favoriteBtn.setImageResource(R.drawable.alm_contact_favorate);
				}
				break;

			case MSG_BLACKED:
				refreshBlackState();
				break;

			case OPERATE_START:
				// The progress dialog is shown only for adds. Menu operations post no start
				// message.
				if (pendingAction == OPERATE_ADD) {
					progressDialog = LoadingDialogFactory.createDialog(ContactDetailActivity.this, getString(R.string.alm_add_contact));
					progressDialog.show();
				}
				break;
			case OPERATE_COMPLETED:
				// After an add, the contact is reloaded by email to obtain its new id. The dialog
				// is dismissed 500 ms later from the Timer's thread, and the timer is cancelled so
				// its thread ends.
				if (pendingAction == OPERATE_ADD) {
					contactManager.loadContactByEmail(email, contactListener);
					favoriteBtn.setImageResource(R.drawable.alm_contact_favorated);
					final Timer timer2 = new Timer();
					timer2.schedule(new TimerTask() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							timer2.cancel();
						}
					}, 500);

				} else {
					ToastUtils.show(getString(R.string.contact_black_user_ok));
				}
				break;
			// Toggles the blacklist for every address in emailList, the same way syncBlacklist
			// does.
			case OPERATE_BLACK:
				if (isBlacked) {
					contactManager.removeFromBlackList(emailList);
				} else {
					contactManager.addToBlackList(emailList);
				}
				break;
			default:
				break;
			}
		}

	};

	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(EventMessage event) {
			// A status of 1 means success. On success the flag is updated, the avatar and favorite
			// button are refreshed, and the shared contact cache is reloaded. Any other status
			// only shows the error toast.
			if (event == null) {
				return;
			}
			if ("basic_UpdateAddBlackContact".equals(event.eventType)) {
				if (event.status == 1) {
					isBlacked = true;
					refreshBlackState();
					ToastUtils.show(getString(R.string.contact_black_user_ok));
					ContactCacheManager.getInstance().refresh();
				} else {
					ToastUtils.show(getString(R.string.contact_black_user_error));
				}
			} else if ("basic_UpdateDeleteBLackContact".equals(event.eventType)) {
				if (event.status == 1) {
					isBlacked = false;
					refreshBlackState();
					ToastUtils.show(getString(R.string.contact_unblack_ok));
					ContactCacheManager.getInstance().refresh();
				} else {
					ToastUtils.show(getString(R.string.contact_unblack_error));
				}
			} 
		}
	};

	private void updateTabs() {
		// Applies the current showDetailTab to both tab buttons and the two content views. The
		// empty tip shows only on the mail tab when the adapter has no mails.
		if (showDetailTab) {
			detailTabBtn.setBackgroundResource(R.color.alm_white_color);
			detailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_operate));
			mailTabBtn.setBackgroundResource(R.color.white);
			mailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));
			detailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.alm_contact_tab_top), null, null);
			mailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.alm_contact_tab_null), null, null);
			mailListView.setVisibility(View.GONE);
			detailContainer.setVisibility(View.VISIBLE);
			noExchangeTip.setVisibility(View.GONE);
		} else {
			mailTabBtn.setBackgroundResource(R.color.white);
			mailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_operate));
			detailTabBtn.setBackgroundResource(R.color.white);
			detailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));
			mailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.alm_contact_tab_top), null, null);
			detailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.alm_contact_tab_null), null, null);
			mailListView.setVisibility(View.VISIBLE);
			detailContainer.setVisibility(View.GONE);
			if (listAdapter == null || listAdapter.getList() == null || listAdapter.getList().size() <= 0) {
				noExchangeTip.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Records the chosen tab in showDetailTab and applies the same visibility rules as updateTabs.
	 */
	RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == detailTabBtn.getId()) {
				showDetailTab = true;
				detailTabBtn.setBackgroundResource(R.color.white);
				detailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_operate));
				detailContainer.setVisibility(View.VISIBLE);
				mailTabBtn.setBackgroundResource(R.color.white);
				mailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));
				detailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.alm_contact_tab_top), null, null);
				mailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.alm_contact_tab_null), null, null);
				mailListView.setVisibility(View.GONE);
				noExchangeTip.setVisibility(View.GONE);
			} else if (checkedId == mailTabBtn.getId()) {
				showDetailTab = false;
				mailTabBtn.setBackgroundResource(R.color.alm_white_color);
				mailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_operate));
				detailTabBtn.setBackgroundResource(R.color.white);
				detailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));
				mailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.alm_contact_tab_top), null, null);
				detailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.alm_contact_tab_null), null, null);
				mailListView.setVisibility(View.VISIBLE);
				detailContainer.setVisibility(View.GONE);
				if (listAdapter == null || listAdapter.getList() == null || listAdapter.getList().size() <= 0) {
					noExchangeTip.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void fillLocalContactViews() {
		// Rebuilds the detail rows from the lists filled by the background task. Phone numbers are
		// deduplicated through addedValues.
		addedValues.clear();
		loadingView.setVisibility(View.GONE);
		detailLoaded = true;
		detailContainer.removeAllViews();

		if (phoneEntries != null && phoneEntries.size() > 0) {
			for (PhoneEntry entry : phoneEntries) {
				if (!addedValues.containsKey(entry.getNumber())) {
					addedValues.put(entry.getNumber(), entry.getNumber());
					detailContainer.addItem(entry.getLabel(), entry.getNumber(), "vnd.android.cursor.item/phone_v2");
				}
			}
		}

		if (emailEntries != null && emailEntries.size() > 0) {
			int count = 0;
			HashMap<String, String> emails = new HashMap<String, String>();
			// The first email becomes the header address and is not listed. Later ones are listed
			// once each, so entries a, b, a show a in the header and b as one row.
			for (EmailEntry en : emailEntries) {
				count++;
				if (count == 1) {
					// 第一个邮箱作为主邮箱显示在头部
					emails.put(en.email, en.email);
					contactEmail.setVisibility(View.VISIBLE);
					contactEmail.setText(en.email);
					email = en.email;
					// Without a provider photo, the avatar is loaded for the newly chosen address.
					if (photoId == 0) {
						contactPhoto.loadAvatar(currentAccount.accountName, email, displayName, 60);
					}
				} else {
					String address = en.email;
					if (!emails.containsKey(address)) {
						emails.put(address, address);
						detailContainer.addItem(en.label, address, "vnd.android.cursor.item/email_v2");
					}
				}
			}
			if (!TextUtils.isEmpty(email)) {
				// The mail tab is revealed only when exchanged mail exists for the first address.
				AlimeiSdk.getMailApi(currentAccount.accountName)
						.queryLocalCommunicateEmails(email, new SDKListener<List<MailSnippetModel>>() {
							@Override
							public void onSuccess(List<MailSnippetModel> mailConversations) {
								showEmailList(mailConversations);
							}

							public void showEmailList(List<MailSnippetModel> mailConversations) {
								if (mailConversations != null && mailConversations.size() > 0) {
									if (!isFinishing()) {
										listAdapter.setList(mailConversations);
										showMailTab();
										updateTabs();
									}
								}
							}

							@Override
							public void onException(SdkException exception) {
								exception.printStackTrace();
							}
						});
				// Also checks whether this address is saved as a contact. The answer arrives as
				// MSG_DATA_READY, which sets contactId when a contact is found.
				contactManager.loadContactByEmail(email, contactListener);
			}
		}
		
		// A contact with no phones and at most one email ends with no rows, so the empty text is
		// shown instead.
		if (detailContainer.getCount() == 0) {
            detailContainer.removeAllViews();
            detailContainer.showEmptyText(getString(R.string.no_content_more));
		}

	}

	/**
	 * One provider email with its type label, kept in emailEntries.
	 */
	class EmailEntry {
		public EmailEntry(String label, String email) {
			this.label = label;
			this.email = email;
		}

		public String label;
		public String email;
	}

	/**
	 * contactChanged is set by onActivityResult. pendingAction holds OPERATE_DELETE or OPERATE_ADD
	 * for the messageHandler cases.
	 */
	private boolean contactChanged;
	private int pendingAction;
	private Dialog progressDialog;
	private SlideView slideView;

	private void hideMailTab() {
		// Disabling the detail tab keeps it selected while it is the only tab.
		mailTabBtn.setVisibility(View.GONE);
		detailTabBtn.setBackgroundResource(R.color.alm_white_color);
		detailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		detailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_operate));
		showDetailTab = true;
		detailTabBtn.setEnabled(false);
	}

	private void showMailTab() {
		// Re-enables the detail tab so the user can switch between the two tabs. The detail tab
		// stays the selected one.
		mailTabBtn.setVisibility(View.VISIBLE);
		detailTabBtn.setBackgroundResource(R.color.alm_white_color);
		detailTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		detailTabBtn.setTextColor(getResources().getColor(R.color.alm_contact_operate));
		showDetailTab = true;
		detailTabBtn.setEnabled(true);
	}

	private void fillContactDetailOrEmpty() {
		// Only a saved contact gets its rows filled and its blacklist state checked. Otherwise,
		// when no rows exist yet, the empty text is shown.
		if (contactId > 0l) {
			fillContactDetail();
			if (!isBlacked) {
				saveEmailList();
			} else {
				if (!emailList.contains(email)) {
					emailList.add(email);
				}
				contactPhoto.setImageResource(R.drawable.alm_contact_blacked);
				favoriteBtn.setVisibility(View.GONE);
			}
		} else {
			if (detailContainer.getCount() == 0) {
                detailContainer.removeAllViews();
                detailContainer.showEmptyText(getString(R.string.no_content_more));
			}
		}
	}

	private void fillContactDetail() {
		// Both collections are reset, so only this model's phones remain in phoneEntries and
		// company numbers are no longer deduplicated against.
		addedValues.clear();
		phoneEntries.clear();
		if (contactModel != null) {
			// The condition reduces to a non-empty serverId or dirty equal to 1. An empty serverId
			// with dirty 0 leaves the flag unchanged.
			if (!TextUtils.isEmpty(contactModel.serverId) || (TextUtils.isEmpty(contactModel.serverId) && contactModel.dirty == 1)) {
				isServerContact = true;
			}
			originalEmail = contactModel.email;

			// The model's email replaces the shown address only when none was given or a child
			// screen reported a change.
			if (TextUtils.isEmpty(email) || contactChanged) {
				email = originalEmail;
				contactEmail.setVisibility(View.VISIBLE);
				contactEmail.setText(email);
			}

			if (!TextUtils.isEmpty(contactModel.remark)) {
				contactRemark.setVisibility(View.VISIBLE);
				contactRemark.setText(contactModel.remark);
			} else {
				contactRemark.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(displayName) || contactChanged) {
				displayName = contactModel.name;
			}
			this.contactName.setVisibility(View.VISIBLE);
			// The header is rewritten unless a blacked contact already shows the company full
			// name.
			if (!isBlacked || TextUtils.isEmpty(fullName)) {
				displayName = resolveDisplayName(email, displayName);
				this.contactName.setText(displayName);
			}

			detailContainer.setDisplayName(displayName);

			if (!TextUtils.isEmpty(contactModel.mobile) && !addedValues.containsKey(contactModel.mobile)) {
				addedValues.put(contactModel.mobile, contactModel.mobile);
				detailContainer.addItem(
						MimeTypeContract.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MOBILE,
								ContactDetailActivity.this),
						contactModel.mobile, "vnd.android.cursor.item/phone_v2");
				PhoneEntry entry = new PhoneEntry(
						MimeTypeContract.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MOBILE,
								ContactDetailActivity.this),
						contactModel.mobile);
				phoneEntries.add(entry);
			}
			if (contactModel.contactExtends != null) {
				int orgCount = 0;
				for (ContactExtendModel cc : contactModel.contactExtends) {
					// The flag picks the MIME type. label must be a decimal string for every type
					// that parses it, since Integer.parseInt throws NumberFormatException
					// otherwise.
					String type = ContactDataTypes.getMimeType(cc.flag);
					String label = cc.name;
					String data = cc.value;
					if ("vnd.android.cursor.item/email_v2".equals(type)) {
						detailContainer.addItem(
								MimeTypeContract.Email.getTypeLabelResource(Integer.parseInt(label),
										ContactDetailActivity.this),
								data, type);
						// Every email of the contact joins emailList, so blacklist operations
						// cover all of its addresses.
						if (!emailList.contains(data)) {
							emailList.add(data);
						}
					} else if ("vnd.android.cursor.item/phone_v2".equals(type)) {
						if (!addedValues.containsKey(data)) {
							addedValues.put(data, data);
							detailContainer.addItem(
									MimeTypeContract.Phone.getTypeLabelResource(Integer.parseInt(label),
											ContactDetailActivity.this),
									data, type);
							PhoneEntry entry = new PhoneEntry(
									MimeTypeContract.Phone.getTypeLabelResource(Integer.parseInt(label),
											ContactDetailActivity.this),
									data);
							phoneEntries.add(entry);
						}
					} else if ("vnd.android.cursor.item/name".equals(type)) {
						// A name row fills displayName only when none is known yet. The header is
						// then refreshed through the cache lookup.
						if (TextUtils.isEmpty(displayName)) {
							displayName = data;
						}
						this.contactName.setVisibility(View.VISIBLE);
						displayName = resolveDisplayName(email, displayName);
						this.contactName.setText(displayName);
						detailContainer.setDisplayName(displayName);
					} else if ("vnd.android.cursor.item/organization".equals(type)) {
						// Every branch adds an organization row. A label of 3 after the first
						// organization entry falls through to the last branch and is still added.
						orgCount++;
						if ((Integer.toString(3)).equals(label) && orgCount == 1) {
							detailContainer.addItem(
									MimeTypeContract.Organization.getTypeLabelResource(Integer.parseInt(label),
											ContactDetailActivity.this),
									data);
						} else if ((Integer.toString(4)).equals(label)) {
							detailContainer.addItem(
									MimeTypeContract.Organization.getTypeLabelResource(Integer.parseInt(label),
											ContactDetailActivity.this),
									data);
						} else if ((Integer.toString(5)).equals(label)) {
							detailContainer.addItem(
									MimeTypeContract.Organization.getTypeLabelResource(Integer.parseInt(label),
											ContactDetailActivity.this),
									data);
						} else {
							detailContainer.addItem(
									MimeTypeContract.Organization.getTypeLabelResource(Integer.parseInt(label),
											ContactDetailActivity.this),
									data);
						}
					} else if ("vnd.android.cursor.item/note".equals(type)) {
						// A note row overrides the remark set from contactModel.remark above.
						contactRemark.setText(data);
						contactRemark.setVisibility(View.VISIBLE);
					} else if ("vnd.android.cursor.item/im".equals(type)) {
						detailContainer.addItem(
								MimeTypeContract.Im.getTypeLabelResource(Integer.parseInt(label), ContactDetailActivity.this),
								data);
					} else if ("vnd.android.cursor.item/date".equals(type)) {
						detailContainer.addItem(
								MimeTypeContract.Date.getTypeLabelResource(Integer.parseInt(label), ContactDetailActivity.this),
								data);
					} else if ("vnd.android.cursor.item/website".equals(type)) {
						detailContainer.addItem(
								MimeTypeContract.Website.getTypeLabelResource(Integer.parseInt(label),
										ContactDetailActivity.this),
								data);
					} else if ("vnd.android.cursor.item/postal-address_v2".equals(type)) {
						detailContainer.addItem(
								MimeTypeContract.StructuredPostal.getTypeLabelResource(Integer.parseInt(label),
										ContactDetailActivity.this),
								data);
					} else if ("vnd.android.cursor.item/community".equals(type)) {
						detailContainer.addItem(
								MimeTypeContract.Community.getTypeLabelResource(Integer.parseInt(label), ContactDetailActivity.this),
								data);
					}
				}
			}
		}
		// With no rows from either the company info or this model, the container shows the empty
		// text.
		if (detailContainer.getCount() == 0) {
			detailContainer.removeAllViews();
			detailContainer.showEmptyText(getString(R.string.no_content_more));
		}
	}

	private void refreshBlackState() {
		// Blacked shows the fixed blacked image and hides the favorite button. Otherwise the
		// normal avatar is reloaded for the current address.
		if (isBlacked) {
			contactPhoto.setImageResource(R.drawable.alm_contact_blacked);
			favoriteBtn.setVisibility(View.GONE);
		} else {
			contactPhoto.loadAvatar(currentAccount.accountName, email, displayName,60);
		}
	}

	@Override
	public boolean canSlide(float x, float y) {
		// Sliding is allowed from any touch point.
		return true;
	}

	@Override
	public void onDragBegin() {

	}

	@Override
	public void onViewDissmissed(View view) {
		// Dismissing the slide view behaves like a back press, so an open popup closes first.
		if (view instanceof SlideView) {
			onBackPressed();
		}
	}

	private void saveEmailList() {
		// Only queries the blacklist state of the collected addresses. The answer arrives through
		// isBlackUser.
		contactManager.checkBlackList(emailList, contactListener);
	}

	private synchronized void syncBlacklist(final ArrayList<String> mEmailList) {
		// Removes when currently blacked and adds otherwise. Completion is reported by the
		// event-center events, which flip isBlacked.
		if (isBlacked) {
			contactManager.removeFromBlackList(emailList);
		} else {
			contactManager.addToBlackList(emailList);
		}
	}
}
