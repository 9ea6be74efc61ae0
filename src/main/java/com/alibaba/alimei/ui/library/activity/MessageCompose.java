/*
 * Hosts the mail compose screen. onCreate turns away mailto launches when no account is signed in;
 * otherwise it installs a compose fragment wired to a listener that turns fragment events into
 * contact, attachment-preview, media, file and camera navigation. Results come back through
 * onActivityResult, which remaps media and file request codes for the fragment and hands camera
 * captures to a background CameraResultTask. The cameraUri field links requestCamera to that
 * result and is cleared once it is consumed. Results are forwarded only while the fragment field
 * is set.
 */
package com.alibaba.alimei.ui.library.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.account.util.AttachmentForbiddenChecker;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.fragment.MessageComposeFragment;
import com.alibaba.alimei.ui.library.fragment.MessageComposeFragmentEx;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account4.MailFacade;
import app.bodyscale.MailTracker;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.util2.ImageCaptureUtil;
import app.util4.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageCompose extends BaseActivity {
    // When the patch runtime supports a method's key, each method below hands its arguments to the
    // runtime and skips its own body.
    private static transient IpChange $ipChange;

    private boolean shouldRestore = true;

    // Assigned in showComposeFragment. Both onActivityResult and CameraPathDelivery read it, and
    // no result is forwarded while it is null.
    MessageComposeFragmentEx fragment;

    // Holds the URI that ImageCaptureUtil.startImageCapture returned for a pending capture. While
    // it is non-null, a request-code-2 result counts as a camera result rather than a file pick.
    // It is cleared in onActivityResult before the background task runs, and again by
    // CameraPathDelivery.
    protected Uri cameraUri;

    // Callbacks from the compose fragment; each one either navigates from this activity or hands
    // off to dispatchAction.
    MessageComposeFragment.ComposeListener composeListener = new MessageComposeFragment.ComposeListener() {

        @Override
        public void onAddressPicked(AddressModel addressModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-612711240")) {
                ipChange.ipc$dispatch("-612711240", new Object[]{this, addressModel});
                return;
            }
            // A null address or a missing account API only logs and returns, leaving the screen
            // unchanged.
            if (addressModel == null) {
                Logger2.verbose("MessageCompose", "gotoContactDetail fail for addressModel is null");
                return;
            }

            AccountApi accountApi = MailFacade.getAccountApi();
            if (accountApi == null) {
                Logger2.verbose("MessageCompose", "gotoContactDetail fail for accountApi is null");
                return;
            }

            String contactAccount = accountApi.getCurrentAccountName();
            String name = addressModel.getName();
            String address = addressModel.address;
            // Opens contact detail under the current account name with request code 101. That
            // result reaches onActivityResult's default path and goes to the fragment unchanged.
            AliMailContactInterface.getInterfaceImpl().navContactDetail(
                    MessageCompose.this, contactAccount, name, address, 101);
        }

        @Override
        public void onAttachmentAction(String accountName, ArrayList<AttachmentModel> attachments, int requestCode, int position,
                                       AttachmentHorizontalListPanel panel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1625349923")) {
                ipChange.ipc$dispatch("-1625349923", new Object[]{this, accountName, attachments, Integer.valueOf(requestCode), Integer.valueOf(position), panel});
                return;
            }

            // The preview disables downloads when the checker reports the panel as forbidden.
            boolean forbiddenDownload = AttachmentForbiddenChecker.isPanelForbidden(panel);
            AttachmentPreviewActivity.startForActivity(
                    MessageCompose.this, requestCode, accountName, attachments, position, forbiddenDownload);
        }

        @Override
        public void onToolbarAction(int action) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1309181884")) {
                ipChange.ipc$dispatch("-1309181884", new Object[]{this, Integer.valueOf(action)});
                return;
            }
            dispatchAction(action);
        }

        @Override
        public void onActionSelected(int action) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "526213952")) {
                ipChange.ipc$dispatch("526213952", new Object[]{this, Integer.valueOf(action)});
            } else {
                // The selected action value is passed straight through to the contact picker.
                AliMailContactInterface.getInterfaceImpl().nav2PickContact(MessageCompose.this, action);
            }
        }
    };

    public static boolean isMailtoIntent(Context context, Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-655255146")) {
            return ((Boolean) ipChange.ipc$dispatch("-655255146", new Object[]{context, intent})).booleanValue();
        }
        // Only a data URI whose scheme is mailto, compared case-insensitively, qualifies. A null
        // intent or null data returns false before the action is read.
        if (intent == null || intent.getData() == null || !"mailto".equalsIgnoreCase(intent.getData().getScheme())) {
            return false;
        }
        String action = intent.getAction();
        // The action must be VIEW, SENDTO, or the app's own action built from its package name;
        // for example, package a.b gives a.b.intent.action.standard.MAIL.
        return Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action)
                || (context.getPackageName() + ".intent.action.standard.MAIL").equals(action);
    }

    private void requestStoragePermissions() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1886651924")) {
            ipChange.ipc$dispatch("-1886651924", new Object[]{this});
            return;
        }
        // Devices on the target-33 compatibility path ask for the media read permissions instead
        // of external storage write. Both sets include CAMERA, which onGranted checks for before
        // it starts capture.
        if (CommonUtils.needCompatTarget33(this)) {
            requestPermission("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
        } else {
            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        }
    }

    private void showComposeFragment(Intent sourceIntent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1586233605")) {
            ipChange.ipc$dispatch("-1586233605", new Object[]{this, sourceIntent});
            return;
        }
        // The fragment gets the launching intent and the shared listener. The field is assigned
        // before the transaction commits, and the commit itself runs asynchronously.
        fragment = MessageComposeFragmentEx.newInstance(sourceIntent, composeListener);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIds.fragmentContainer, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1886732739")) {
            ipChange.ipc$dispatch("-1886732739", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        // handled starts true only for a camera result, meaning request 2 with a pending URI, but
        // that case returns early below anyway.
        boolean handled = false;

        if (fragment != null) {
            handled = cameraUri != null && requestCode == 2;

            if (requestCode == 2) {
                // A null result intent becomes an empty one, because CameraPathDelivery later
                // writes the file path into it.
                data = data == null ? new Intent() : data;
                if (cameraUri != null) {
                    // Camera path: the URI is cleared before the task is queued, so any later
                    // request-2 result counts as a file pick. The method then returns without
                    // calling super.
                    CameraResultTask task = new CameraResultTask(MessageCompose.this, cameraUri, data, requestCode, resultCode);
                    cameraUri = null;
                    TaskRunnerFactory.createNamed("MessageCompose").execute(task);
                    return;
                }
            }

            // Media and file selections are forwarded under the fragment's own request codes
            switch (requestCode) {
                // Media selection, which dispatchAction starts with request 1, reaches the
                // fragment as request 4.
                case 1:
                    fragment.onActivityResult(4, resultCode, data);
                    handled = true;
                    break;

                // Request 2 with no pending camera URI is a file pick from /fileselect and reaches
                // the fragment as request 3; for example, (2, RESULT_OK, data) becomes (3,
                // RESULT_OK, data).
                case 2:
                    fragment.onActivityResult(3, resultCode, data);
                    handled = true;
                    break;

                default:
                    break;
            }

            // Any other code, such as 101 from contact detail, is forwarded unchanged.
            if (!handled) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Runs for every result except the camera path, which has already returned.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-358849149")) {
            ipChange.ipc$dispatch("-358849149", new Object[]{this});
            return;
        }
        // A fragment that is a MessageComposeFragment takes over back handling entirely, so super
        // is not called in that case.
        if (fragment != null && fragment instanceof MessageComposeFragment) {
            ((MessageComposeFragment) fragment).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-747833180")) {
            ipChange.ipc$dispatch("-747833180", new Object[]{this, savedInstanceState});
            return;
        }
        // A mailto launch needs a context, an account API and a current user account. If any of
        // them is missing, the activity closes with a login toast.
        if (isMailtoIntent(MessageCompose.this, getIntent())
                && (ArtifactRegistry.getContext() == null || MailFacade.getAccountApi() == null
                || MailFacade.getAccountApi().getCurrentUserAccount() == null)) {
            // super.onCreate must still be called before finishing. Passing null drops any saved
            // state, so nothing is restored into a screen that is about to close.
            super.onCreate(null);
            Toast.makeText(this, UiResourceIds.mailtoNeedLogin, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // The layout has to exist before the fragment is placed into its container.
        setContentView(LayoutIds2.layoutMessageCompose);
        showComposeFragment(getIntent());
        MailTracker.onMailComposeView();
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-670154272")) {
            ipChange.ipc$dispatch("-670154272", new Object[]{this, permissions, Boolean.valueOf(allGranted)});
            return;
        }
        // An empty list ends here. allGranted is not read; the only check is whether CAMERA
        // appears in the list.
        if (CollectionUtils2.isCollectionEmpty(permissions)) {
            return;
        }
        if (permissions.contains("android.permission.CAMERA")) {
            requestCamera();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1530234559")) {
            ipChange.ipc$dispatch("1530234559", new Object[]{this, intent});
            return;
        }
        super.onNewIntent(intent);
        // A mailto intent sent to a running instance only shows a toast. The intent is not stored
        // and the fragment is not replaced.
        if (isMailtoIntent(this, intent) && !this.isFinishing()) {
            Toast.makeText(this, UiResourceIds.mailtoNotSupported, Toast.LENGTH_LONG).show();
        }
    }

    protected void dispatchAction(int action) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1280133656")) {
            ipChange.ipc$dispatch("1280133656", new Object[]{this, Integer.valueOf(action)});
            return;
        }
        // Nothing is launched once the activity reports finished.
        if (isFinished())
            return;

        Bundle extra = new Bundle();
        // Actions 27, 29 and 38 all open the media selector with request 1 and record the action
        // in the extras. Action 28 goes through permissions to the camera, which uses request 2.
        // Action 30 opens the file selector, also under request 2. Any other value does nothing.
        switch (action) {

            case 27:
                extra.putInt("action", 27);
                startActivityForResult("/mediaselect", extra, 1);
                break;

            case 28:
                requestStoragePermissions();
                break;

            case 29:
                extra.putInt("action", 29);
                startActivityForResult("/mediaselect", extra, 1);
                break;

            case 30:
                startActivityForResult("/fileselect", null, 2);
                break;

            case 38:
                extra.putInt("action", 38);
                startActivityForResult("/mediaselect", extra, 1);
                break;
        }
    }

    private void requestCamera() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1690572235")) {
            ipChange.ipc$dispatch("1690572235", new Object[]{this});
            return;
        }
        // Starts capture with request code 2 and keeps the returned URI, which lets
        // onActivityResult tell this result apart from a file pick that shares the same code.
        this.cameraUri = ImageCaptureUtil.startImageCapture(this, 2);
    }

    @Override
    public boolean canSlide(float x, float y) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-322673170")) {
            return ((Boolean) ipChange.ipc$dispatch("-322673170", new Object[]{this, Float.valueOf(x), Float.valueOf(y)})).booleanValue();
        }
        // The parent's answer is discarded, so this screen reports false for every position.
        super.canSlide(x, y);
        return false;
    }

    @Override
    protected void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "795120356")) {
            ipChange.ipc$dispatch("795120356", new Object[]{this});
            return;
        }
        // Only defers to the parent; no state held here, cameraUri included, is cleared on
        // destroy.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1623104863")) {
            ipChange.ipc$dispatch("1623104863", new Object[]{this});
            return;
        }
        super.onResume();
    }
}
