/*
 * Checks that HttpResponeDBHelper, built with a user name, adds that user's table to a database
 * file already created for an earlier user. It does this by inserting a download record into the
 * second user's table and reading it back.
 */
package com.selritia.ydt.cordova.plugin.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download records' database: one file, a table per user. */
@RunWith(RobolectricTestRunner.class)
public class HttpResponeDBHelperTest {

    @Test
    public void aSecondUserGetsATableInTheExistingFile() {
        Context app = RuntimeEnvironment.getApplication();
        // Opening and closing for "first" creates the file, so the second helper meets an existing
        // database and must still create its own table.
        new HttpResponeDBHelper(app, "first").getWritableDatabase().close();
        HttpResponeDBHelper second = new HttpResponeDBHelper(app, "second");
        // The table is named after the user and quoted; the columns give the layout of one
        // download record.
        second.getWritableDatabase().execSQL("INSERT INTO \"second\"(url,path,size,position,threadId) VALUES('u','p',1,0,1)");
        Cursor cursor = second.getReadableDatabase().rawQuery("SELECT url FROM \"second\"", null);
        cursor.moveToFirst();
        assertEquals("u", cursor.getString(0));
        cursor.close();
        second.close();
    }
}
