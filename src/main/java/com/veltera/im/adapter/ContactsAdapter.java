/*
 * Shows contacts with a letter header over the first contact of each initial letter. setData
 * copies the list and records, for each distinct letter in order of first appearance, the index
 * where it starts. getView and the three SectionIndexer methods all read those two parallel lists,
 * so the list has to come sorted by letter for the headers and sidebar jumps to line up.
 */
package com.veltera.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts sorted by initial letter: avatar and name, with the letter above the first one of each
 * letter. As a SectionIndexer it tells the Sidebar where each letter starts.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private int layout;
    private List<UserInfo> list;
    /**
     * Parallel lists: positions.get(i) is the first row index whose initial letter is
     * sections.get(i).
     */
    private List<String> sections = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();

    public ContactsAdapter(Context context, List<UserInfo> list) {
        this(context, list, R.layout.row_contact_item);
    }

    /** With a row layout of its own, which holds contact_letter, iv_avatar and tv_name. */
    protected ContactsAdapter(Context context, List<UserInfo> list, int layout) {
        this.context = context;
        this.layout = layout;
        setData(list);
    }

    public void setData(List<UserInfo> list) {
        // A new list is built, so later changes to the caller's list cannot shift the row indexes
        // recorded below.
        this.list = new ArrayList<>(list);
        sections.clear();
        positions.clear();
        // Example: the letters A, A, B, C, C give sections [A, B, C] and positions [0, 2, 3]. A
        // letter that shows up again after another letter opens no new section.
        for (int i = 0; i < this.list.size(); i++) {
            String letter = this.list.get(i).getInitialLetter();
            if (!sections.contains(letter)) {
                sections.add(letter);
                positions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.contact_letter);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        UserInfo user = getItem(position);
        // With the example above, row 1 maps to section 0, which starts at 0, so its header stays
        // hidden; row 2 is where section 1 starts, so it shows B. An empty letter never shows a
        // header.
        boolean first = positions.get(getSectionForPosition(position)) == position;
        letter.setVisibility(first && !user.getInitialLetter().isEmpty() ? View.VISIBLE : View.GONE);
        letter.setText(user.getInitialLetter());
        name.setText(user.getName());
        GlideLoader.LoderAvatar(context, user.getIcon(), avatar);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return positions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sections.indexOf(getItem(position).getInitialLetter());
    }
}
