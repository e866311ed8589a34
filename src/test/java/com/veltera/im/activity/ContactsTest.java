/*
 * Feeds ContactPresenter and ContactsActivity a fake contacts provider. Phone is registered under
 * the "com.android.contacts" authority and answers every query with the static rows, using
 * whatever columns the caller asks for. load attaches a view that records the members' toString or
 * "empty", and returns "nothing" if neither callback ran. Because the provider reads rows at query
 * time, the test changes rows between loads.
 */
package com.veltera.im.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.mvp.contract.ContactContract;
import com.veltera.im.mvp.presenter.ContactPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The phone's contacts, read by ContactPresenter and handed to the view. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Every row must hold one value per queried column; the test's rows have two, a name and a
     * number.
     */
    static Object[][] rows = {};

    public static class Phone extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            // MatrixCursor.addRow throws IllegalArgumentException when a row's length differs from
            // the number of columns the caller requested.
            MatrixCursor cursor = new MatrixCursor(cols);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String load() {
        final String[] shown = {"nothing"};
        ContactPresenter presenter = new ContactPresenter();
        presenter.attachView(new ContactContract.View() {
            @Override public void showContects(List<String> members) { shown[0] = members.toString(); }
            @Override public void showEmptyView() { shown[0] = "empty"; }
        });
        // The result is read right after loadContact returns, so the test requires the view to be
        // called within that call.
        presenter.loadContact(RuntimeEnvironment.getApplication());
        return shown[0];
    }

    @Test
    public void contactsAreShownOrEmpty() {
        Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
        // With no rows, the presenter calls showEmptyView instead of showContects.
        assertEquals("empty", load());
        rows = new Object[][]{{"张三", "13800000000"}};
        assertEquals("[张三 13800000000]", load());
        rows = new Object[][]{{"张三", "13800000000"}, {"李四", "13900000000"}};
        // setup() drives the activity through create, start and resume, so the list is laid out
        // before its children are counted.
        ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_contacts);
        assertEquals(2, list.getChildCount());
        // The screen lists the second provider row first.
        assertEquals("李四 13900000000", name(list, 0));
        assertEquals("张三 13800000000", name(list, 1));
    }

    static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name_rl_item_contacts)).getText().toString();
    }
}
