/*
 * Each loadContact call queries the contacts provider's phone table once, on the calling thread,
 * and builds one "name number" string per row, sorted by display name. It then passes the list to
 * whichever view is attached at that moment. attachView and detachView only set or clear that one
 * reference. A contact with several numbers appears once per number.
 */
package com.veltera.im.mvp.presenter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.veltera.im.mvp.contract.ContactContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (name and number) and hands them to the view, or tells it there are none.
 */
public class ContactPresenter implements ContactContract.Presenter {

    private ContactContract.View view;

    @Override
    public void attachView(ContactContract.View view) {
        this.view = view;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void loadContact(Context context) {
        List<String> contacts = new ArrayList<>();
        // A null selection returns every phone row. The query needs the contacts read permission,
        // and the provider throws a SecurityException without it.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // The resolver can return null, in which case the list stays empty and the view gets the
        // empty state.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order, name then number, giving strings
                // such as "Ann 0123".
                contacts.add(cursor.getString(0) + " " + cursor.getString(1));
            }
            cursor.close();
        }
        // The check comes after the query, so the cursor is always read and closed even when no
        // view is attached.
        if (!isViewAttached()) {
            return;
        }
        if (contacts.size() > 0) {
            view.showContects(contacts);
        } else {
            view.showEmptyView();
        }
    }
}
