/*
 * Adapts a list of ContactsModel entries to RecyclerView rows and binds only each contact's name
 * into the row's text view. The list is kept by reference, not copied, so getItemCount always
 * reflects its current size.
 */
package com.welvorio.xq.baselib.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.model.ContactsModel;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.VH> {

    private List<ContactsModel> models;

    public ContactAdapter(List<ContactsModel> models) {
        this.models = models;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // With a null parent the root layout parameters from the item XML are not applied when the
        // row is inflated.
        View view = layoutInflater.inflate(R.layout.rl_item_contacts, null);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        ContactsModel contacts = models.get(position);

        holder.nameTv.setText(contacts.getName());



    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class VH extends RecyclerView.ViewHolder {

        private TextView indexTv;
        private RelativeLayout indexRl;
        private TextView nameTv;
        private RelativeLayout contentRl;
        private ImageView avatarIv;

        /**
         * Caches the name, content layout and avatar views once per holder.
         */
        public VH(View view) {
            super(view);

            nameTv = itemView.findViewById(R.id.tv_name_rl_item_contacts);
            contentRl = itemView.findViewById(R.id.rl_content_rl_item_contacts);

            avatarIv = itemView.findViewById(R.id.iv_rl_item_contacts_avatar);


        }
    }


}
