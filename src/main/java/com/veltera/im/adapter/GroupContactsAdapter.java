package com.veltera.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;

import java.util.List;

/**
 * Contacts or groups to pick: the rows of ContactsAdapter with a check box showing UserInfo.check (1 unchecked,
 * 2 checked). Built with showCheck false it shows no check boxes. As a SectionIndexer it tells the GroupSidebar
 * where each letter starts.
 */
public class GroupContactsAdapter extends ContactsAdapter {

    private boolean showCheck;

    public GroupContactsAdapter(Context context, List<UserInfo> list) {
        this(context, list, true);
    }

    public GroupContactsAdapter(Context context, List<UserInfo> list, boolean showCheck) {
        super(context, list, R.layout.item_group_contact);
        this.showCheck = showCheck;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckBox check = (CheckBox) view.findViewById(R.id.cb_check);
        check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        check.setChecked(getItem(position).check == 2);
        return view;
    }
}
