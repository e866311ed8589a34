/*
 * Binds baby show video entries to RecyclerView rows showing an icon and a title, and starts
 * LiveModeActivity with the entry's video URL and name when a row is tapped. The list is kept by
 * reference, so a caller that changes it must notify the adapter.
 */
package com.welvorio.xq.baselib.activity.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.model.BabyShowModel;
import com.welvorio.xq.baselib.player.LiveModeActivity;
import com.veltera.im.MyApplication;

import java.util.ArrayList;

public class BabyShowAdapter extends RecyclerView.Adapter<BabyShowAdapter.Vh> {
    private static final String TAG = "BabyShowAdapter";
    private EasyOnClickItemListener<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> listener;

    public void setListener(EasyOnClickItemListener<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> listener) {
        this.listener = listener;
    }

    private ArrayList<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> list;

    /**
     * The log reads list.size(), so a null list fails here with a NullPointerException rather than
     * at the first layout.
     */
    public BabyShowAdapter(ArrayList<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> list) {
        this.list = list;
        Log.d(TAG, "BabyShowAdapter: list " + list.size());
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(View.inflate(parent.getContext(), R.layout.item_baby_show, null));
    }

    @Override
    public void onBindViewHolder(@NonNull BabyShowAdapter.Vh holder, int position) {
        // Glide is tied to the row view's context, and the icon loads asynchronously into the
        // reused ImageView.
        Glide.with(holder.itemView.getContext()).load(list.get(position).getIcon()).into(holder.img);
        holder.title.setText(list.get(position).getVideoName());
        Log.d(TAG, "onBindViewHolder: " + list.get(position).getVideoName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                Intent intent = new Intent();
                intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                intent.putExtra("videoName", list.get(position).getVideoName());
                // The activity is started from the application context rather than from an
                // Activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(MyApplication.getInstance(), LiveModeActivity.class);
                MyApplication.getInstance().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView img;
        TextView title;


        /**
         * Looks up the title and image views once per holder, so each bind only sets their
         * content.
         */
        public Vh(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_baby_show_title_tv);
            img = itemView.findViewById(R.id.item_baby_show_title_iv);

        }
    }
}
