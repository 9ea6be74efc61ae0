package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactMyInfoActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactOfMyInfoActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.activity.ImagePickupActivity;
import com.yalantis.ucrop.UCropActivity;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * My card: alice's account row of the settings hub opens her own contact card, named as the server
 * knows her; the card's avatar row sets a picture of the phone's gallery as her avatar (picker, crop,
 * upload to the server), twice, showing each, and resets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class MyCardJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void accountRowOpensMyCard() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        ListView accounts = hub.findViewById(ViewIds.accountList);
        View row = null;
        for (int i = 0; i < accounts.getChildCount() && row == null; i++) {
            if (StartHarness.shows(accounts.getChildAt(i), StartHarness.ALICE)) {
                row = accounts.getChildAt(i);
            }
        }
        int position = accounts.getPositionForView(row);
        assertTrue(accounts.performItemClick(row, position, accounts.getItemIdAtPosition(position)));
        StartHarness.settle();
        ContactMyInfoActivity card = harness.followTo(hub, ContactMyInfoActivity.class);
        assertTrue(StartHarness.shows(card.findViewById(ContactIds.nameItem), "Alice"));
        // its rows show their titles
        assertTrue(StartHarness.shows(card.findViewById(ContactIds.nameItem), "Sender name")
                && StartHarness.shows(card.findViewById(ContactIds.emailItem), "Default sender"));
        // and lie on the screen, one below the other, none pushed below its bottom
        for (int id : new int[]{ContactIds.avatarItem, ContactIds.emailItem, ContactIds.nameItem}) {
            assertTrue(card.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        // the avatar shows large enough to be seen (24 dp or more)
        assertTrue(MailScreens.find(card.findViewById(ContactIds.avatarItem), AvatarImageView.class).getWidth()
                >= 24 * card.getResources().getDisplayMetrics().density);

        // the phone's gallery holds one picture (the system's media store, no part of the app); reading it was allowed
        File picture = new File(harness.app.getCacheDir(), "portrait.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(harness.app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);

        // the card's avatar row draws her letter, then each new picture once its upload is done
        AvatarImageView shown = MailScreens.find(card.findViewById(ContactIds.avatarItem), AvatarImageView.class);
        assertFalse(shown.getDrawable() instanceof BitmapDrawable);
        uploadAvatar(card);
        assertTrue("avatar", StartHarness.settleUntil(() -> shown.getDrawable() instanceof BitmapDrawable));
        Bitmap first = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        uploadAvatar(card);
        assertTrue("next avatar", StartHarness.settleUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != first));

        // reset it: the server forgets the picture
        chooseFromAvatarMenu(card, card.getString(StringResIds.resetAvatar));
        assertTrue(StartHarness.clickText(StartHarness.topRoot(card), card.getString(StringResIds.confirmReset)));
        StartHarness.settleUntil(() -> harness.server.store().contacts().avatarOf(StartHarness.ALICE) == null);
        StartHarness.settle();
        // the app's toasts show a text view of their own
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), card.getString(StringResIds.resetAvatarSuccess)));
        assertNull(harness.server.store().contacts().avatarOf(StartHarness.ALICE));

        // the middle version's card, opened as its launch() does: a local name saved on the server
        ContactOfMyInfoActivity.launch(card, StartHarness.ALICE);
        ContactOfMyInfoActivity older = harness.followTo(card, ContactOfMyInfoActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(older.findViewById(com.alibaba.cloudmail.R.id.email), StartHarness.ALICE));
        older.findViewById(com.alibaba.cloudmail.R.id.use_local_name).performClick();
        ((EditText) older.findViewById(com.alibaba.cloudmail.R.id.nick_name)).setText("Ally");
        assertTrue(older.findViewById(com.alibaba.cloudmail.R.id.rightButton).performClick());
        // the saved card closes 3 s after the server's answer
        assertTrue(StartHarness.settleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return older.isFinishing();
        }));
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(),
                older.getString(com.alibaba.cloudmail.R.string.contact_update_user_ok)));

        // the oldest message model service (bound by its action) keeps the signed-in account's messages, a repeat once
        android.os.IBinder binder = Robolectric.buildService(com.alibaba.alimei.model.service.MessageItemModelService.class)
                .create().get().onBind(new Intent("com.alibaba.cloudmail.messageitemmodelservice"));
        java.util.List<com.alibaba.alimei.model.ShortMessage> mails = new java.util.ArrayList<>();
        for (String id : new String[]{"m1", "m2", "m1"}) {
            com.alibaba.alimei.model.ShortMessage mail = new com.alibaba.alimei.model.ShortMessage();
            mail.mServerId = id;
            mail.mSubject = "Subject " + id + mails.size();
            mails.add(mail);
        }
        com.alibaba.alimei.model.service.IMessageItemModelService.Stub.asInterface(binder).addNormalMessage(mails, false);
        com.alibaba.alimei.model.MailItemModel model =
                com.alibaba.alimei.model.ModelManager.getInstance(harness.app).getMailItemModel();
        assertEquals("Subject m10", model.getMailItemByServerId("m1").mSubject);
        assertEquals("Subject m21", model.getMailItemByServerId("m2").mSubject);
    }

    /** Sets the gallery's picture as the card's avatar: picker, crop, upload to the server. */
    private void uploadAvatar(ContactMyInfoActivity card) throws Exception {
        // the avatar row's menu: pick a picture; the picker's grid shows the camera, then the gallery's picture
        chooseFromAvatarMenu(card, card.getString(StringResIds.pickAvatar));
        Intent pick = shadowOf(card).peekNextStartedActivityForResult().intent;
        ImagePickupActivity picker = harness.followTo(card, ImagePickupActivity.class);
        GridView grid = MailScreens.find(picker.getWindow().getDecorView(), GridView.class);
        // the picker's loader reads the media store in the background, as the screen waits for it
        StartHarness.settleUntil(() -> grid.getCount() == 2);
        layOut(grid);
        assertEquals(2, grid.getCount());
        assertTrue(grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1)));
        StartHarness.returnResult(card, pick, picker);
        // the crop screen, then the upload
        Intent crop = shadowOf(card).peekNextStartedActivityForResult().intent;
        UCropActivity cropper = harness.followTo(card, UCropActivity.class);
        StartHarness.returnResult(card, crop, cropper);
        // the upload's progress dialog shows until the server has answered
        assertTrue(StartHarness.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), card.getString(StringResIds.avatarUpdateSuccess)));
        byte[] stored = harness.server.store().contacts().avatarOf(StartHarness.ALICE);
        assertNotNull(stored);
        // the picture, cut square
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }

    /** Taps the avatar row and the row of its menu that shows this title. */
    private static void chooseFromAvatarMenu(ContactMyInfoActivity card, String title) {
        assertTrue(card.findViewById(ContactIds.avatarItem).performClick());
        StartHarness.settle();
        ListView menu = (ListView) layOut(StartHarness.topRoot(card).findViewById(com.alibaba.cloudmail.R.id.list));
        int at = -1;
        for (int i = 0; i < menu.getChildCount() && at < 0; i++) {
            at = StartHarness.shows(menu.getChildAt(i), title) ? i : -1;
        }
        assertTrue(menu.performItemClick(menu.getChildAt(at), at, menu.getItemIdAtPosition(at)));
        StartHarness.settle();
    }

    /** Lays a list out on a phone's screen, so that its rows exist as views. */
    private static View layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The phone's media store as the picker queries it: the pictures' file paths. */
    public static final class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
