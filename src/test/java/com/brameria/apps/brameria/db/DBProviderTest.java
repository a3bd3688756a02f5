/*
 * Exercises the parents table through the content resolver, the way the activities reach it: a
 * full row is inserted, read back by column index, renamed and deleted, and an insert without
 * phone must throw SQLException and leave no row behind.
 */
package com.brameria.apps.brameria.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's local store as the activities reach it: through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    /**
     * A complete parents row; tel is left out and reads back as an empty string.
     */
    private static ContentValues parents(String id, String name) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("user", "fb_1001");
        v.put("name", name);
        v.put("sex", 1);
        v.put("birthday", "1990-05-06");
        v.put("email", "a@example.com");
        v.put("city_id", 2);
        v.put("town_id", 30);
        v.put("address", "addr");
        v.put("phone", "0912345678");
        v.put("device_type", 0);
        v.put("device_token", "token");
        v.put("arn", "arn:1");
        v.put("is_delete", 0);
        v.put("updated", 1234L);
        return v;
    }

    private static Cursor query(ContentResolver cr, String id) {
        return cr.query(DBInfo.ParentsTable.CONTENT_URI, DBInfo.ParentsTable.PROJECTION, "_id='" + id + "'", null, null);
    }

    @Test
    public void parentsRowInsertReadUpdateDelete() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.insert(DBInfo.ParentsTable.CONTENT_URI, parents("U1", "Amy"));

        Cursor c = query(cr, "U1");
        assertTrue(c.moveToNext());
        // the column order LoginMainActivity reads
        assertEquals("U1", c.getString(0));
        // The indexes follow the column order _id, user, name, sex, birthday, email, city_id,
        // town_id, address, phone, tel and so on: 17 is arn and 19 is updated, the same order
        // AppServer lists for parents.
        assertEquals("fb_1001", c.getString(1));
        assertEquals("Amy", c.getString(2));
        assertEquals(1, c.getInt(3));
        assertEquals(2, c.getInt(6));
        assertEquals(30, c.getInt(7));
        assertEquals("0912345678", c.getString(9));
        assertEquals("", c.getString(10));
        assertEquals("arn:1", c.getString(17));
        assertEquals(1234L, c.getLong(19));
        c.close();

        ContentValues change = new ContentValues();
        change.put("name", "Bea");
        // update and delete return the number of rows matched, 1 for this id.
        assertEquals(1, cr.update(DBInfo.ParentsTable.CONTENT_URI, change, "_id='U1'", null));
        c = query(cr, "U1");
        assertTrue(c.moveToNext());
        assertEquals("Bea", c.getString(2));
        c.close();

        assertEquals(1, cr.delete(DBInfo.ParentsTable.CONTENT_URI, "_id='U1'", null));
        c = query(cr, "U1");
        assertFalse(c.moveToNext());
        c.close();
    }

    @Test
    public void insertWithoutRequiredColumnFails() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = parents("U2", "Cid");
        v.remove("phone");
        try {
            cr.insert(DBInfo.ParentsTable.CONTENT_URI, v);
            // Reached only if insert did not throw, since phone is expected to be required.
            fail("insert without phone must fail");
        } catch (SQLException expected) {
        }
        // Confirms that the failed insert left no partial row.
        Cursor c = query(cr, "U2");
        assertFalse(c.moveToNext());
        c.close();
    }
}
