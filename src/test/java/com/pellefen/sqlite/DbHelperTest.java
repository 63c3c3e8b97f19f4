/*
 * Checks that when pellefen.db is closed and deleted, a new DbHelper in the same process creates
 * the external lists table again with all of its 126 columns.
 */
package com.pellefen.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * SELECT * on the table gives its column count even when it has no rows.
     */
    private static int externalListsColumns(DbHelper dbHelper) {
        Cursor cursor = dbHelper.getDbReader().rawQuery("SELECT * FROM " + DbHelper.TABLE_EXTERNALLISTS, null);
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Test
    public void aNewDatabaseInTheSameProcessGetsTheListTableAgain() {
        Context context = RuntimeEnvironment.getApplication();
        DbHelper first = new DbHelper(context);
        assertEquals(126, externalListsColumns(first));
        first.closeDB();
        // Deleting the database file makes the next DbHelper create the schema from scratch.
        context.deleteDatabase("pellefen.db");

        assertEquals(126, externalListsColumns(new DbHelper(context)));
    }
}
