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
    private List<UserInfo> list;
    private List<String> sections = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();

    public ContactsAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        setData(list);
    }

    public void setData(List<UserInfo> list) {
        this.list = new ArrayList<>(list);
        sections.clear();
        positions.clear();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.row_contact_item, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.contact_letter);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        UserInfo user = getItem(position);
        int section = getSectionForPosition(position);
        if (positions.get(section) == position) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(user.getInitialLetter());
        } else {
            letter.setVisibility(View.GONE);
        }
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
        return positions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sections.indexOf(getItem(position).getInitialLetter());
    }
}
