package com.alibaba.alimei.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.alimei.big.db.entry.ProjectMemberEntry;
import com.alibaba.alimei.orm.migration.AlimeiMigrate4Droid;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.orm.util.SQLUtils;
import com.alibaba.alimei.share.db.ShareConfigure;
import com.alibaba.alimei.share.db.columns.ShareUrlColumns;
import com.alibaba.alimei.share.db.entry.ShareUrl;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;
import com.alibaba.alimei.ui.library.search.db.MailSearchHistory;
import com.alibaba.alimei.ui.library.search.db.MailSearchHistoryColumns;
import com.alibaba.alimei.ui.library.search.db.MailSearchHistoryConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ORM under Robolectric's SQLite: tables and indexes created as the models declare them,
 * rows saved, read and updated through the query builders, and migrations run once on upgrade.
 * Each test uses its own database name, because the ORM keeps opened databases for the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class AlimeiOrmTest {

    private static List<String> columnNames(IDatabase db, String table) {
        List<String> names = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        c.close();
        return names;
    }

    /**
     * Counts sqlite_master entries with the given type, such as "table" or "index", and the given
     * name. count(*) always yields exactly one row, so the result of moveToFirst needs no check.
     */
    private static boolean exists(IDatabase db, String type, String name) {
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type=? AND name=?", new String[]{type, name});
        c.moveToFirst();
        boolean exists = c.getInt(0) > 0;
        c.close();
        return exists;
    }

    @Test
    public void createsDeclaredTableAndStoresRowsThroughQueries() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), ShareConfigure.getDatabaseConfigs());
        IDatabase db = AlimeiOrm.getDatabase(ShareConfigure.DATABASE_NAME);

        // Columns in columnOrder order, the autoincrement id as primary key.
        assertEquals(Arrays.asList(ShareUrlColumns.ID, ShareUrlColumns.NAME, ShareUrlColumns.H5URL,
                ShareUrlColumns.ACCOUNT_ID, ShareUrlColumns.SHARE_URL, ShareUrlColumns.ENDTIME,
                ShareUrlColumns.NEW_FLAG), columnNames(db, ShareUrlColumns.TABLE_NAME));
        // SQLite creates sqlite_sequence only once some table with AUTOINCREMENT exists, so this
        // confirms that the id column was declared that way.
        assertTrue(exists(db, "table", "sqlite_sequence"));

        ShareUrl url = new ShareUrl();
        url.name = "report.pdf";
        url.accountKey = 7L;
        url.isNew = true;
        // save returns the new row id, and a positive value shows that the insert took place.
        long id = url.save();
        assertTrue(id > 0);

        Select select = new Select(ShareUrl.class);
        select.columnAnd(ShareUrlColumns.ID, id);
        // executeSingle maps the one matching row back into a ShareUrl, including the boolean
        // isNew column.
        ShareUrl loaded = select.executeSingle();
        assertEquals("report.pdf", loaded.name);
        assertTrue(loaded.isNew);

        Update update = new Update(ShareUrl.class);
        update.addUpdateColumn(ShareUrlColumns.NEW_FLAG, false);
        update.addUpdateColumn(ShareUrlColumns.NAME, "renamed.pdf");
        update.columnAnd(ShareUrlColumns.ACCOUNT_ID, 7L);
        // execute returns the number of rows it changed. One is expected: the row saved above with
        // account 7.
        assertEquals(1, update.execute());

        select = new Select(ShareUrl.class);
        select.columnAnd(ShareUrlColumns.ID, id);
        loaded = select.executeSingle();
        assertEquals("renamed.pdf", loaded.name);
        assertFalse(loaded.isNew);
    }

    @Test
    public void saveToAnUnknownDatabaseStoresNothingAndGivesMinusOne() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), ShareConfigure.getDatabaseConfigs());
        ShareUrl url = new ShareUrl();
        url.name = "lost.pdf";

        // The table is known, but not under this database name. save reports -1 rather than
        // throwing.
        assertEquals(-1L, AlimeiOrm.save("no_such_database.db", ShareUrlColumns.TABLE_NAME, url));
    }

    @Test
    public void updateInCompactCoversEveryPageOfIds() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(),
                MailSearchHistoryConfigure.getDatabaseConfigs());
        IDatabase db = AlimeiOrm.getDatabase(MailSearchHistoryConfigure.DATABASE_NAME);
        // The index comes from the model's declaration and is created along with the table at
        // initialize.
        assertTrue(exists(db, "index", "account_key_index"));

        // 450 rows: two full pages of 200 ids and a last page of 50.
        Object[] ids = new Object[450];
        // save returns a long, which is boxed into the Object array that updateInCompact takes as
        // its id list.
        for (int i = 0; i < ids.length; i++) {
            MailSearchHistory history = new MailSearchHistory();
            history.mSearchKey = "key" + i;
            history.mAccountKey = 3L;
            ids[i] = history.save();
        }
        Update update = new Update(MailSearchHistory.class);
        update.addUpdateColumn(MailSearchHistoryColumns.TYPE, 9);
        update.columnAnd(MailSearchHistoryColumns.ACCOUNT_KEY, 3L);
        // The count returned is the sum over the pages: 200 + 200 + 50 = 450. A page that was
        // skipped would show up as a smaller total.
        assertEquals(450, SQLUtils.updateInCompact(update, MailSearchHistoryColumns.ID, ids));

        Select select = new Select(MailSearchHistory.class);
        select.columnAnd(MailSearchHistoryColumns.TYPE, 9);
        // Counting rows by the new type confirms that every row was really written, not just that
        // the returned counts added up.
        assertEquals(450, select.count());
    }

    /**
     * The address search's query shape: LIKE alternatives grouped in brackets before the account
     * condition, so no alternative reaches another account's rows; offset skips rows of the result.
     */
    @Test
    public void bracketKeepsTheAccountConditionOverEveryAlternative() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(),
                MailSearchHistoryConfigure.getDatabaseConfigs());
        String[][] rows = {{"1", "alpha"}, {"1", "xalphay"}, {"1", "beta"}, {"1", "gamma"}, {"2", "alpha"}, {"2", "beta"}};
        for (String[] row : rows) {
            MailSearchHistory history = new MailSearchHistory();
            // Adding 100 turns accounts 1 and 2 into keys 101 and 102. Account 101 holds alpha,
            // xalphay, beta and gamma.
            history.mAccountKey = Long.parseLong(row[0]) + 100;
            history.mSearchKey = row[1];
            history.save();
        }
        Select select = new Select(MailSearchHistory.class);
        // The LIKE alternative matches "alph" anywhere in the key, so both alpha and xalphay
        // match, while gamma matches neither alternative.
        select.columnLikeOr(MailSearchHistoryColumns.HISTORY_KEY, "alph");
        select.columnOr(MailSearchHistoryColumns.HISTORY_KEY, "beta");
        select.bracket();
        select.and(MailSearchHistoryColumns.ACCOUNT_KEY + "=?", 101L);
        // Three rows match: alpha, xalphay and beta of account 101. Account 102's alpha and beta
        // are kept out by the grouped condition.
        assertEquals(3, select.count());

        select.orderBy(MailSearchHistoryColumns.ID);
        // Ordered by id, the matches come in insert order: alpha, xalphay, beta. Offset 1 with
        // limit 1 therefore returns only xalphay.
        select.offset(1).limit(1);
        List<MailSearchHistory> second = select.execute();
        assertEquals(1, second.size());
        assertEquals("xalphay", second.get(0).mSearchKey);
    }

    @Test
    public void upgradeRunsEachMigrationOnceAndKeepsRows() {
        Application app = RuntimeEnvironment.getApplication();
        String name = "orm_upgrade_test.db";
        // Version 1 of the file: the table without the column the migration adds, one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        old.execSQL("CREATE TABLE \"project_member\" (\"_id\" INTEGER primary key autoincrement, \"accountId\" INTEGER, \"projectId\" TEXT)");
        old.execSQL("INSERT INTO project_member (accountId, projectId) VALUES (1, 'kept')");
        // setVersion writes SQLite's user_version, which is the stored version the ORM compares
        // with the configured one.
        old.setVersion(1);
        old.close();

        // A one-element array lets the anonymous migration count its runs, since a local int could
        // not be changed from inside it.
        final int[] runs = {0};
        Configuration configuration = new Configuration(name, 1);
        configuration.addTableEntry(ProjectMemberEntry.class);
        configuration.addMigration(new Migration() {
            @Override
            public void up(IDatabase database, int oldVersion, int newVersion) {
                runs[0]++;
                MigrationExecutor.addColumn(database, new SQLiteColumn("extra", SQLiteDataType.Text),
                        ProjectMemberEntry.TABLE_NAME);
            }

            @Override
            public String getMigrationUUID() {
                // This string is the key stored in db_migrations to mark the migration as applied,
                // so it must stay the same across runs.
                return "add extra column";
            }
        });
        // The configuration was made with version 1, and adding the migration raised it to 2. The
        // stored version 1 is therefore older, and initialize upgrades.
        assertEquals(2, configuration.getDatabaseVersion());
        AlimeiOrm.initialize(app, configuration);
        IDatabase db = AlimeiOrm.getDatabase(name);

        List<String> columns = columnNames(db, ProjectMemberEntry.TABLE_NAME);
        assertTrue(columns.contains("extra"));
        // Declared columns missing from the old table are not added by CREATE TABLE IF NOT EXISTS.
        assertFalse(columns.contains(ProjectMemberEntry.DISPLAY_NAME));
        // The migration ran exactly once during initialize.
        assertEquals(1, runs[0]);

        Cursor c = db.rawQuery("SELECT projectId FROM project_member", null);
        assertTrue(c.moveToFirst());
        assertEquals("kept", c.getString(0));
        c.close();

        c = db.rawQuery("SELECT migration FROM db_migrations WHERE migration=?", new String[]{"add extra column"});
        // The applied migration is recorded exactly once under its UUID.
        assertEquals(1, c.getCount());
        c.close();

        // A second pass over the same migrations finds them recorded and skips them.
        AlimeiMigrate4Droid.setup(db, configuration.getMigrations(), true, 2, 2);
        // The count is still one, so setup looked up the recorded UUID and did not call up again.
        assertEquals(1, runs[0]);
        assertNotNull(db.getSQLiteDatabase());
    }
}
