/*
 * Shows one mail's detail view and builds it from one of three argument sets: a file URI, a mail
 * model, or an account name with server-id keys. The factory methods pack these into the fragment
 * arguments. The forModel and forKey variants fill in the current account name from the SDK. On
 * activity creation the fragment notes whether it came from a file URI and builds the toolbar.
 * When it did, the toolbar has only a back button; otherwise it also has reply and more items and
 * a title that scrolls the mail to the top. It then enters the loading state, queues a delayed
 * handler message, loads the picture setting and records a detail view with the tracker.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.account4.AlimeiSdkProxy;
import app.bodyscale.MailTracker;
import app.menu.MenuItem2;

import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.DebouncedClickListener;

import java.util.ArrayList;

public class MailDetailFragment extends MailBaseDetailFragment {

  /** Opened from a file URI: only the back button, no reply or more menu. */
  private boolean fromFileUri;

  private void setupToolbar() {
    setLeftButton(UiResourceIds.detailLeftButton);
    setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Skips going back if the fragment is no longer active, so getActivity is not used after
        // detachment.
        if (isActive()) {
          getActivity().onBackPressed();
        }
      }
    });

    // A mail opened from a file gets no reply or more items and no title click handler.
    if (fromFileUri) {
      return;
    }

    MenuItem2 replyMenuItem = MenuItem2.ofActionAndIcon(19, UiResourceIds.replyMenuIcon);
    MenuItem2 moreMenuItem = MenuItem2.ofActionAndIcon(0, UiResourceIds.moreMenuIcon);

    ArrayList<MenuItem2> items = new ArrayList<>(4);
    items.add(replyMenuItem);
    items.add(moreMenuItem);
    addOpsItems(items, menuClickListener);

    // The title bar is stored in the inherited avatarLoader field before its title view gets the
    // scroll handler.
    avatarLoader = getTitleBar();

    avatarLoader.getTitleView().setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // A title click brings the mail back to its top.
        webView.scrollToTop();
      }
    });
  }

  public static MailDetailFragment newInstanceFromUri(Uri uri) {
    MailDetailFragment fragment = new MailDetailFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("key_file_uri", uri);
    fragment.setArguments(bundle);

    return fragment;
  }

  public static MailDetailFragment newInstanceWithModel(String accountName, MailDetailModel mailDetailModel) {
    MailDetailFragment fragment = new MailDetailFragment();

    Bundle bundle = new Bundle();
    // This clears fields on the caller's own object, not on a copy, so the caller's model also
    // loses its body, its calendar and its loaded flag.
    if (mailDetailModel != null) {
      // strip the body content before the model goes into the arguments
      mailDetailModel.htmlContent = null;
      mailDetailModel.textContent = null;
      mailDetailModel.hasMailHtmlBodyLoaded = false;
      mailDetailModel.calendar = null;
    }

    bundle.putParcelable("key_mail_model", mailDetailModel);
    bundle.putString("mail_common_key", accountName);
    // With a null model, both the model and the server id are stored as null, and only the account
    // name is set.
    bundle.putString("extra_server_ids", mailDetailModel != null ? mailDetailModel.serverId : null);

    fragment.setArguments(bundle);

    return fragment;
  }

  public static MailDetailFragment newInstanceWithKeys(String accountName, String keyString) {
    MailDetailFragment fragment = new MailDetailFragment();

    Bundle bundle = new Bundle();
    bundle.putString("mail_common_key", accountName);
    bundle.putString("extra_server_ids", keyString);

    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // True exactly when the inherited uri is non-null. It must be set before setupToolbar, which
    // branches on it.
    fromFileUri = uri == null ? false : true;

    setupToolbar();
    // The loading state shows until the local load below answers.
    setLoadingState(true, false);

    // The message is sent only when a handler exists; it is delivered 800 ms later.
    if (handler != null) {
      handler.sendEmptyMessageDelayed(2, 800L);
    }
    loadPictureSetting();

    MailTracker.onMailDetailView();
  }

  public static MailDetailFragment newInstanceForModel(MailDetailModel mailDetailModel) {
    return newInstanceWithModel(AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), mailDetailModel);
  }

  public static MailDetailFragment newInstanceForKey(String serverIds) {
    return newInstanceWithKeys(AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), serverIds);
  }

  @Override
  protected boolean isActionBarOverlay() {
    return true;
  }

  @Override
  protected boolean needsSecureLoad() {
    return false;
  }
}
