/*
 * Opens screens, services and receivers of the mail app under Robolectric at SDK 35, using the
 * intents or calls their callers use, and checks one visible or stored result for each.
 * OldMailProvider answers the mail content authority with fixed rows and records updates and
 * deletes. ContactsProvider and RecipientLookupProvider are registered as real providers where a
 * screen writes contacts or lookups. Many results arrive after background work, so the tests poll:
 * sleep in real time, idle the main looper and check again, with a bounded number of tries.
 * MoveTarget receives the folder chooser's callback.
 */
package com.alibaba.cloudmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.base.image.ImagePreviewData;
import com.alibaba.alimei.base.image.ImagePreviewFragment;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.almpush.service.MailPushBroadcastProcessorService;
import com.alibaba.almpush.service.MailPushBroadcastReceiver;
import com.alibaba.cloudmail.activity.ContactsPickerActivity;
import com.alibaba.cloudmail.activity.CorpImageActivity;
import com.alibaba.cloudmail.activity.FileListActivity;
import com.alibaba.cloudmail.activity.ImageAttachmentActivity;
import com.alibaba.cloudmail.activity.MessageFileView;
import com.alibaba.cloudmail.activity.MoveMessageToDialog;
import com.alibaba.cloudmail.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.cloudmail.activity.setup.SetupData;
import com.alibaba.cloudmail.activity.setup.settings.SettingsEditTextActivity;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.guesturelock.LockPatternView;
import com.alibaba.cloudmail.guesturelock.LockSetupActivity;
import com.alibaba.cloudmail.provider.RecipientLookupProvider;
import com.alibaba.cloudmail.service.EmailContactsLookupService;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.RecipientLookupStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The oldest version's screens, each opened with the intent its own code sends and
 * checked for one result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class OldestScreensTest {

    @Test
    public void theOldestScreensDoTheirWork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty host activity whose shadow records the activity that the editor's start helper
        // launches.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The settings text editor, turned once, hands the typed text back.
        SettingsEditTextActivity.startEditText(host, 4, "Back", "Name", null, "Your name", "Ann");
        // Built from the intent that startEditText sent. recreate() destroys and rebuilds the
        // activity once, so its extras and state must survive the rebuild.
        SettingsEditTextActivity edit = Robolectric.buildActivity(SettingsEditTextActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Ann Lee");
        // Back press finishes the screen with the typed text as its result, under the key
        // SettingsListActivity.value.
        edit.onBackPressed();
        assertEquals("Ann Lee", shadowOf(edit).getResultIntent().getStringExtra("SettingsListActivity.value"));

        // The file chooser lists the storage root.
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // A non-null adapter shows that the list was filled during setup.
        assertNotNull(((ListView) files.findViewById(R.id.list_file)).getAdapter());

        // The contacts picker opens on its contact list.
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class).setup().get();
        assertNotNull(picker.findViewById(android.R.id.list));

        // Setting a gesture: drawn twice alike, it is saved.
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        // stringToPattern turns 01258 into cells, and LockManager stores the same string form.
        List<LockPatternView.Cell> pattern = LockPatternView.stringToPattern("01258");
        setup.onPatternDetected(pattern);
        // The second identical pattern confirms the first, after which the key is saved and the
        // screen finishes.
        setup.onPatternDetected(pattern);
        assertEquals("01258", LockManager.getLockKey(app));
        assertTrue(setup.isFinishing());

        // A message file opened by its uri shows its subject under the file's name.
        File eml = new File(app.getFilesDir(), "offer.eml");
        try (FileOutputStream out = new FileOutputStream(eml)) {
            out.write(("From: Ann Lee <ann@example.test>\r\nSubject: Quarterly offer\r\n"
                    + "Content-Type: text/plain; charset=utf-8\r\n\r\nSee you on Monday.\r\n").getBytes(StandardCharsets.UTF_8));
        }
        MessageFileView fileView = Robolectric.buildActivity(MessageFileView.class,
                new Intent(app, MessageFileView.class).setData(Uri.fromFile(eml))).setup().get();
        TextView subject = fileView.findViewById(R.id.message_file_subject);
        // The subject is filled after parsing ends, so the test polls up to 50 times, 100 ms
        // apart.
        for (int tries = 0; tries < 50 && subject.getText().length() == 0; tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Quarterly offer", subject.getText().toString());
        // The title is the file's name, the last segment of the uri.
        assertEquals("offer.eml", fileView.getTitle().toString());

        // The image viewer pages through the images its bundle names, from the one it is given.
        ArrayList<String> images = new ArrayList<>();
        for (String name : new String[] {"one.png", "two.png"}) {
            File png = new File(app.getFilesDir(), name);
            // Writes real 4×3 PNG files with the host JVM's ImageIO.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            images.add(Uri.fromFile(png).toString());
        }
        Bundle imageBundle = new Bundle();
        imageBundle.putStringArrayList(IntentExtras.IMAGE_LIST, images);
        // Position 1 is the second of the two images, so the title reads 2/2.
        imageBundle.putInt(IntentExtras.CURRENT_POSITION, 1);
        ImageAttachmentActivity viewer = Robolectric.buildActivity(ImageAttachmentActivity.class,
                new Intent(app, ImageAttachmentActivity.class).putExtra(IntentExtras.IMAGE_BUNDLE, imageBundle))
                .setup().get();
        TextView pageTitle = viewer.findViewById(R.id.title_text);
        for (int tries = 0; tries < 50 && pageTitle.getText().length() == 0; tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("2/2", pageTitle.getText().toString());

        // The own contact card of a first sign-in saves the typed name as the account's own contact.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsProvider.AUTHORITY);
        // The SetupData singleton's account name is set before the card opens and stays set for
        // later code in this process.
        SetupData.getInstance().accountName = "ann@example.test";
        ContactOfMyInfoActivity card = Robolectric.buildActivity(ContactOfMyInfoActivity.class,
                new Intent(app, ContactOfMyInfoActivity.class).putExtra("is_first_config", true)).setup().get();
        ((EditText) card.findViewById(R.id.nick_name)).setText("Ann Lee");
        card.findViewById(R.id.first_save).performClick();
        // Saving finishes the activity after background work; polls up to 100 times, 50 ms apart.
        for (int tries = 0; tries < 100 && !card.isFinishing(); tries++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // The row matching contact_type=17 in view_contacts must carry the typed name and the
        // account name set in SetupData.
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "view_contacts"),
                new String[] {"display_name", "account_name"}, "contact_type=17", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Ann Lee", c.getString(0));
            assertEquals("ann@example.test", c.getString(1));
        }

        // A boot broadcast is queued for the push processor.
        new MailPushBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver starts the processor service instead of doing the work itself, and the
        // application's shadow records the started intent.
        Intent queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MailPushBroadcastProcessorService.class.getName(), queued.getComponent().getClassName());
    }

    @Test
    public void theImageViewerOpensTheGivenImageWhenAnEarlierOneCannotBeRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<String> images = new ArrayList<>();
        // missing.png is never written, so the first entry cannot be read.
        images.add(Uri.fromFile(new File(app.getFilesDir(), "missing.png")).toString());
        for (String name : new String[] {"one.png", "two.png"}) {
            File png = new File(app.getFilesDir(), name);
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            images.add(Uri.fromFile(png).toString());
        }
        Bundle imageBundle = new Bundle();
        imageBundle.putStringArrayList(IntentExtras.IMAGE_LIST, images);
        // Position 1 counts in the list as given, where it names one.png.
        imageBundle.putInt(IntentExtras.CURRENT_POSITION, 1);
        ImageAttachmentActivity viewer = Robolectric.buildActivity(ImageAttachmentActivity.class,
                new Intent(app, ImageAttachmentActivity.class).putExtra(IntentExtras.IMAGE_BUNDLE, imageBundle))
                .setup().get();
        TextView pageTitle = viewer.findViewById(R.id.title_text);
        for (int tries = 0; tries < 50 && pageTitle.getText().length() == 0; tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The unreadable first image is left out, so one.png is page 1 of 2.
        assertEquals("1/2", pageTitle.getText().toString());
    }

    @Test
    public void theOwnCardHandsTheCameraPictureToTheCropperAfterBeingRecreated() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsProvider.AUTHORITY);
        SetupData.getInstance().accountName = "ann@example.test";
        ActivityController<ContactOfMyInfoActivity> card = Robolectric.buildActivity(ContactOfMyInfoActivity.class,
                new Intent(app, ContactOfMyInfoActivity.class).putExtra("is_first_config", true)).setup();
        // Tapping the photo opens a popup of photo sources.
        card.get().findViewById(R.id.photo_container).performClick();
        // The photo menu's second row takes a picture.
        ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(1).performClick();

        // The system recreates the screen while the camera runs.
        card.recreate();
        // Request code 100 and a null data intent, delivered to the recreated instance.
        shadowOf(card.get()).callOnActivityResult(100, Activity.RESULT_OK, null);

        Intent crop = shadowOf(card.get()).getNextStartedActivity();
        assertEquals(CorpImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper receives the camera's JPEG path in its url extra.
        assertTrue(crop.getStringExtra("url").endsWith(".jpg"));
    }

    @Test
    public void aFileChosenBeforeOpeningAFolderIsUnchosenByASecondTap() throws Exception {
        // Marks shared storage as mounted so that the file list reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The list shows the parent of the external storage directory, so the folder and the file
        // are created there.
        File root = Environment.getExternalStorageDirectory().getParentFile();
        new File(root, "docs").mkdirs();
        new File(root, "report.txt").createNewFile();
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
        ListView list = files.findViewById(R.id.list_file);
        TextView addToMail = files.findViewById(R.id.btn_add_to_mail);
        // The label with nothing chosen; choosing a file appends a count such as (1).
        String plainLabel = addToMail.getText().toString();

        list.performItemClick(null, rowOf(list, "report.txt"), 0);
        assertEquals(plainLabel + "(1)", addToMail.getText().toString());
        list.performItemClick(null, rowOf(list, "docs"), 0);
        list.performItemClick(null, rowOf(list, "docs"), 0);
        // The choice made before the folder taps is still recorded, so this second tap on
        // report.txt removes it, and the label loses its count.
        list.performItemClick(null, rowOf(list, "report.txt"), 0);

        assertEquals(plainLabel, addToMail.getText().toString());
    }

    /**
     * Builds each row's view with a null convertView and returns the position whose text equals
     * the name; fails the test if none does.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text_content)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void theLookupServiceLearnsTheAddressesOfNewMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both providers are registered, so the service reads messages from one and writes lookups
        // into the other.
        Robolectric.buildContentProvider(OldMailProvider.class).create(EmailContent.AUTHORITY);
        Robolectric.buildContentProvider(RecipientLookupProvider.class).create(RecipientLookupStore.AUTHORITY);

        // The oldest start screen starts it by its class; a message change sets it to work.
        Robolectric.buildService(EmailContactsLookupService.class,
                new Intent(app, EmailContactsLookupService.class)).create().startCommand(0, 1);
        app.getContentResolver().notifyChange(EmailContent.Message.CHANGE_URI, null);

        Map<String, String> lookups = new HashMap<>();
        // Polls up to 50 times, 100 ms apart, until both senders have lookups, rebuilding the map
        // from a fresh query each round.
        for (int tries = 0; tries < 50 && !(lookups.containsKey("ann@example.test") && lookups.containsKey("zhang@example.test")); tries++) {
            Thread.sleep(100);
            lookups.clear();
            try (Cursor c = app.getContentResolver().query(RecipientLookupStore.CONTENT_URI, null, null, null, null)) {
                while (c.moveToNext()) {
                    lookups.put(c.getString(c.getColumnIndex("email")), c.getString(c.getColumnIndex("lookup")));
                }
            }
        }
        // Ann Lee becomes annlee, the name in lower case without its space.
        assertEquals("annlee", lookups.get("ann@example.test"));
        assertTrue(lookups.get("zhang@example.test"), lookups.get("zhang@example.test").contains("zs"));
    }

    @Test
    public void aRemovedCalendarTurnsCalendarSyncOffForExchangeAccountsOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The built provider instance is kept so that its recorded updates can be read.
        OldMailProvider provider = Robolectric.buildContentProvider(OldMailProvider.class)
                .create(EmailContent.AUTHORITY).get();

        new CalendarRemoveBrocaster().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.android.calendar")));
        // Waits for the first update, then 200 ms more, so that any further update would show in
        // the count.
        for (int tries = 0; tries < 50 && provider.updates.isEmpty(); tries++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertEquals(1, provider.updates.size());
        // Account 7 points to hostauth 107, which answers eas, while account 8 points to 108,
        // which answers imap. So account 7 alone gets isSyncCalendarOn 0.
        assertEquals(Integer.valueOf(0), provider.updates.get("content://com.alibaba.cloudmail.provider/account/7")
                .getAsInteger("isSyncCalendarOn"));
    }

    /** Installing an app other than the calendar leaves the accounts' calendar sync as the user set it. */
    @Test
    public void anInstalledAppOtherThanTheCalendarLeavesCalendarSyncAlone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OldMailProvider provider = Robolectric.buildContentProvider(OldMailProvider.class)
                .create(EmailContent.AUTHORITY).get();

        new CalendarRemoveBrocaster().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.notes")));
        // There is no update to wait for, so a fixed second lets background work run before the
        // check that nothing was written.
        Thread.sleep(1000);
        assertTrue(provider.updates.toString(), provider.updates.isEmpty());
    }

    /** The account service, bound, drops the provider's account that no system account holds. */
    @Test
    public void theAccountServiceReconcilesTheProvidersAccounts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OldMailProvider provider = Robolectric.buildContentProvider(OldMailProvider.class)
                .create(EmailContent.AUTHORITY).get();
        // The binder returned by onBind is cast to IAccountService, as a caller in the same
        // process receives it.
        com.android.emailcommon.service.IAccountService service = (com.android.emailcommon.service.IAccountService)
                Robolectric.buildService(com.alibaba.cloudmail.service.AccountService.class).create().get()
                        .onBind(new Intent(app, com.alibaba.cloudmail.service.AccountService.class));
        service.reconcileAccounts("ann@example.test", "com.alibaba.cloudmail");
        // The expected list holds one URI, so account 8 must not be deleted.
        assertEquals(java.util.Collections.singletonList("content://com.alibaba.cloudmail.provider/account/7"),
                provider.deletes);
    }

    /** The attachment screen, opened for a stored attachment that it does not preview, names it. */
    @Test
    public void theAttachmentScreenShowsAStoredAttachmentsName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(OldMailProvider.class).create(EmailContent.AUTHORITY);
        // Attachment 21 of message 1 in account 7; the provider's attachment branch answers with
        // report.pdf whatever id is asked.
        Intent intent = new Intent(app, com.alibaba.cloudmail.activity.AttachmentDetailActivity.class)
                .putExtra(IntentExtras.ATTACHMENT_ID, 21L).putExtra(IntentExtras.MESSAGE_ID, 1L)
                .putExtra(IntentExtras.ACCOUNT_ID, 7L);
        Activity screen = Robolectric.buildActivity(com.alibaba.cloudmail.activity.AttachmentDetailActivity.class, intent)
                .setup().get();
        TextView name = screen.findViewById(R.id.attachment_name);
        for (int tries = 0; tries < 50 && name.getText().length() == 0; tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("report.pdf", name.getText().toString());
        // The action button stays visible for a stored file that the screen does not preview.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.attachement_view_action_button).getVisibility());
    }

    /** The message view, opened as the mail list opens it (account, folder, message id), shows the stored message. */
    @Test
    public void theMessageViewShowsAStoredMessagesSubject() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(OldMailProvider.class).create(EmailContent.AUTHORITY);
        // The extras use plain string keys, as the mail list sends them.
        Intent intent = new Intent(app, com.alibaba.cloudmail.activity.MessageViewActivity.class)
                .putExtra("ACCOUNT_ID", 7L).putExtra("MAILBOX_ID", 3L).putExtra("MESSAGE_ID", 1L);
        Activity screen = Robolectric.buildActivity(com.alibaba.cloudmail.activity.MessageViewActivity.class, intent)
                .setup().get();
        TextView subject = null;
        // The subject view is looked up again on each try, since it may be absent until the
        // message has loaded.
        for (int tries = 0; tries < 50 && (subject == null || subject.getText().length() == 0); tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            subject = screen.findViewById(R.id.subject);
        }
        assertEquals("Quarterly report", subject.getText().toString());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.message_view_action_footer).getVisibility());
        // The reminder button hands the mail to MessageController, which shows its time picker;
        // confirming stores the reminder, so the next picker shows the mail as having one.
        screen.findViewById(R.id.iv_footer_reminder).performClick();
        // ShadowDialog keeps the most recently shown dialog, here the reminder time picker.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertTrue(!((android.widget.CheckBox) picker.findViewById(R.id.reminder_on)).isChecked());
        picker.findViewById(R.id.reminder_confirm).performClick();
        // Runs the work that the confirm click posted before the picker is opened again.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.iv_footer_reminder).performClick();
        picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.CheckBox) picker.findViewById(R.id.reminder_on)).isChecked());
    }

    /** The mails exchanged with one contact, opened for the sender of a stored mail, list that mail. */
    @Test
    public void theContactsMailListShowsTheMailsFromThatContact() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(OldMailProvider.class).create(EmailContent.AUTHORITY);
        Intent intent = new Intent(app, com.alibaba.cloudmail.activity.CommunicatedEmailActivity.class)
                .putExtra("contact_name", "Ann Lee").putExtra("contact_address", "ann@example.test")
                .putExtra("listContext", com.alibaba.cloudmail.MessageListContext.create(7L, 3L));
        Activity screen = Robolectric.buildActivity(com.alibaba.cloudmail.activity.CommunicatedEmailActivity.class, intent)
                .setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        for (int tries = 0; tries < 50 && list.getAdapter().getCount() == 0; tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The contact-search branch strips % from the argument and keeps mails whose sender
        // contains it, so only message 1 matches.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Quarterly report", ((TextView) row.findViewById(R.id.mail_search_subject)).getText().toString());
    }

    /** The folder chooser offers the account's other folders and hands the picked one to its target. */
    @Test
    public void theFolderChooserMovesTheMessagesToThePickedFolder() throws Exception {
        Robolectric.buildContentProvider(OldMailProvider.class).create(EmailContent.AUTHORITY);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoveTarget target = new MoveTarget();
        // commitNow attaches the target at once, before the chooser is pointed at it.
        host.getSupportFragmentManager().beginTransaction().add(target, "view").commitNow();
        MoveMessageToDialog chooser = new MoveMessageToDialog();
        Bundle args = new Bundle();
        args.putStringArray("sever_ids", new String[] {"s1", "s2"});
        chooser.setArguments(args);
        chooser.setTargetFragment(target, 0);
        chooser.show(host.getSupportFragmentManager(), "move");
        android.app.AlertDialog dialog = null;
        // Waits until the dialog exists and lists both folders, 4 and 5, from the mailbox list
        // query.
        for (int tries = 0; tries < 100 && (dialog == null || dialog.getListView().getAdapter().getCount() < 2); tries++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = (android.app.AlertDialog) chooser.getDialog();
        }
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Position 1 is Projects, mailbox 5, and both server ids go to the target.
        dialog.getListView().performItemClick(null, 1, dialog.getListView().getAdapter().getItemId(1));
        assertEquals(5L, target.movedTo);
        assertEquals("s2", target.moved[1]);
    }

    /** The message view as the folder chooser's target. */
    public static class MoveTarget extends android.support.v4.app.Fragment implements MoveMessageToDialog.Callback {
        /**
         * Stays -1 until the callback runs.
         */
        long movedTo = -1;
        String[] moved;

        @Override
        public void onMessagesMoved(long mailboxId, String[] serverIds) {
            movedTo = mailboxId;
            moved = serverIds;
        }
    }

    /**
     * The old mail provider as its readers see it: two messages, an Exchange account (7) and an IMAP
     * account (8) with their receiving servers; updates are recorded. Messages s1 and s2 lie in the
     * Exchange account's inbox (3), whose other folders are 4 and 5. Attachment 21 of message 1 is a
 * stored PDF.
     */
    public static class OldMailProvider extends ContentProvider {
        /**
         * Concurrent collections, because the code under test may write from background threads
         * while the test polls. Keys are URI strings.
         */
        final Map<String, ContentValues> updates = new java.util.concurrent.ConcurrentHashMap<>();
        final List<String> deletes = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the table, and the branches below then key on segment
            // count, selection text and projection length.
            String table = uri.getPathSegments().get(0);
            // The account list: ids 7 and 8.
            if (table.equals("account") && uri.getPathSegments().size() == 1) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id"});
                c.addRow(new Object[] {7});
                c.addRow(new Object[] {8});
                return c;
            }
            if (table.equals("account")) {
                long id = Long.parseLong(uri.getLastPathSegment());
                MatrixCursor c = new MatrixCursor(projection);
                // Values are positional and must follow the caller's projection order. The last
                // value is id + 100, so account 7 gives 107.
                c.addRow(new Object[] {"Work", id == 7 ? "ann@example.test" : "ann@home.test", 1, 1, 1, id + 100});
                return c;
            }
            if (table.equals("hostauth")) {
                MatrixCursor c = new MatrixCursor(projection);
                // Hostauth 107 answers eas and any other id answers imap, which makes account 7
                // the eas account.
                c.addRow(new Object[] {uri.getLastPathSegment().equals("107") ? "eas" : "imap"});
                return c;
            }
            if (table.equals("mailbox") && uri.getPathSegments().size() == 1) {
                MatrixCursor c = new MatrixCursor(projection);
                // The account's other folders: 4 Archive and 5 Projects.
                c.addRow(new Object[] {4, "Archive"});
                c.addRow(new Object[] {5, "Projects"});
                return c;
            }
            if (table.equals("mailbox")) {
                MatrixCursor c = new MatrixCursor(projection);
                // One mailbox row with the URI's id in column 0, 0 in column 5 and null elsewhere;
                // the projection must have at least six columns.
                Object[] row = new Object[projection.length];
                row[0] = uri.getLastPathSegment();
                row[5] = 0;
                c.addRow(row);
                return c;
            }
            if (table.equals("attachment")) {
                // Writes a small file that starts with the PDF header, so the attachment row
                // points to a file that exists.
                File data = new File(getContext().getFilesDir(), "report.pdf");
                try (FileOutputStream out = new FileOutputStream(data)) {
                    out.write("%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                MatrixCursor c = new MatrixCursor(projection);
                // Values are positional in the caller's projection; 21 is the attachment id, and
                // the URI names the file just written.
                c.addRow(new Object[] {21, "application/pdf", Uri.fromFile(data).toString(), "report.pdf", 8, 1, 7});
                return c;
            }
            // A single message by id with more than one column asked; each requested column is
            // filled by name from the map, or null if the map lacks it.
            if (table.equals("message") && uri.getPathSegments().size() == 2 && projection.length > 1) {
                Map<String, Object> row = new HashMap<>();
                row.put("_id", 1);
                row.put("accountKey", 7);
                row.put("mailboxKey", 3);
                row.put("serverId", "s1");
                row.put("subject", "Quarterly report");
                row.put("fromList", "Ann Lee <ann@example.test>");
                row.put("toList", "me@example.test");
                row.put("snippet", "The numbers are in.");
                MatrixCursor c = new MatrixCursor(projection);
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                c.addRow(values);
                return c;
            }
            // The first argument is a LIKE pattern; stripping % leaves the text that a sender must
            // contain.
            if (table.equals("message") && selection != null && selection.startsWith("(fromList like ?")) {
                MatrixCursor c = new MatrixCursor(projection);
                String contact = args[0].replace("%", "");
                Object[][] mails = {{1, "s1", "Quarterly report", "Ann Lee <ann@example.test>", "The numbers are in."},
                        {2, "s2", "Lunch", "\u5f20\u4e09 <zhang@example.test>", "Noon?"}};
                for (Object[] mail : mails) {
                    if (((String) mail[3]).contains(contact)) {
                        c.addRow(mail);
                    }
                }
                return c;
            }
            // Lookup by server id: s1 maps to message 1 and any other id to 2, both in account 7
            // and mailbox 3.
            if (table.equals("message") && "serverId=?".equals(selection)) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[] {args[0].equals("s1") ? 1 : 2, 7, 3, args[0]});
                return c;
            }
            // Every other query, such as a scan of messages, gets both messages with their address
            // lists.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "fromList", "toList", "ccList", "bccList"});
            c.addRow(new Object[] {1, "Ann Lee <ann@example.test>", "me@example.test", null, null});
            c.addRow(new Object[] {2, "\u5f20\u4e09 <zhang@example.test>", "me@example.test", null, null});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is served, and insert below also returns null.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Records the URI and reports one row deleted.
            deletes.add(uri.toString());
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Copies the values, so a caller reusing its ContentValues after the call does not
            // change the record.
            updates.put(uri.toString(), new ContentValues(values));
            return 1;
        }
    }

    /** The middle version's image preview pages through its cached pictures and saves the shown one. */
    @Test
    public void theImagePreviewShowsAndSavesACachedPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone with its shared storage mounted; the preview's cache there:
        // <storage>/Android/data/<package>/cache/im/image/<hash of the address>
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache file for each URL is named by url.hashCode(), following the layout above.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/im/image");
        cache.mkdirs();
        ArrayList<ImagePreviewData> images = new ArrayList<>();
        for (String url : new String[]{"https://example.com/one.png", "https://example.com/two.png"}) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (OutputStream out = new FileOutputStream(new File(cache, String.valueOf(url.hashCode())))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImagePreviewData image = new ImagePreviewData();
            image.url = url;
            images.add(image);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Starts at index 1, the second image.
        ImagePreviewFragment preview = ImagePreviewFragment.newInstance(images, 1);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, preview).commitNow();
        // Runs the main looper's pending work so that the fragment's views are ready for the title
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ((TextView) preview.getView().findViewById(R.id.title_text)).getText().toString());
        // Pages are tagged with their index, so tag 1 finds the page being shown.
        ImageView shown = preview.getView().findViewWithTag(1).findViewById(R.id.image);
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the cached picture is shown", shown.getDrawable());

        // The next-button click saves the shown picture into the app's external Pictures directory
        // as the URL's hash plus .png.
        preview.getView().findViewById(R.id.title_next).performClick();
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "https://example.com/two.png".hashCode() + ".png");
        // Saving finishes later, so the test polls up to 100 times, 50 ms apart.
        for (int i = 0; i < 100 && !saved.isFile(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("Save copies the shown picture", saved.isFile());
    }
}
