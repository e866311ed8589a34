/*
 * Shows each operational analysis entry as a CircleProgressBar labelled with its name and set to
 * its result. The tapped entry goes to an optional OnClickItemListener, which can be passed to the
 * constructor or set later. The model list is kept by reference.
 */
package com.welvorio.xq.baselib.activity.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.model.OperationalAnalysisModel;
import com.welvorio.xq.baselib.view.CircleProgressBar;

import java.util.ArrayList;

public class OperationalAnalysisAdapter extends RecyclerView.Adapter<OperationalAnalysisAdapter.Vh> {

    private ArrayList<OperationalAnalysisModel.OperationalAnalysisData> models;
    private OnClickItemListener clickItemListener;

    public OperationalAnalysisAdapter(ArrayList<OperationalAnalysisModel.OperationalAnalysisData> models) {
        this.models = models;
    }

    public OperationalAnalysisAdapter(ArrayList<OperationalAnalysisModel.OperationalAnalysisData> models, OnClickItemListener clickItemListener) {
        this.models = models;
        this.clickItemListener = clickItemListener;
    }

    public void setClickItemListener(OnClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    @NonNull
    @Override
    public OperationalAnalysisAdapter.Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(View.inflate(parent.getContext(), R.layout.item_operational_analysis, null));
    }

    @Override
    public void onBindViewHolder(@NonNull OperationalAnalysisAdapter.Vh holder, int position) {
        // The same two colours are set on every bind, so a recycled holder never keeps another
        // row's colours.
        holder.bar.setColorArray(new int[]{Color.parseColor("#5AC8E1"), Color.parseColor("#93C85C")});
        holder.bar.setLabel(models.get(position).getName());
        holder.bar.setProgress(models.get(position).getResult(), true);

        // The listener is read when a row binds, so a listener set after rows are shown reaches
        // them only when they bind again; with no listener, no click handler is attached.
        if (clickItemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up by the position captured at bind time.
                    clickItemListener.onClick(models.get(position));
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class Vh extends RecyclerView.ViewHolder {
        CircleProgressBar bar;

        public Vh(View itemView) {
            super(itemView);
            bar = itemView.findViewById(R.id.item_cpb);
        }
    }

    /**
     * Receives the whole data entry of the tapped row, without its position.
     */
    public interface OnClickItemListener {
        void onClick(OperationalAnalysisModel.OperationalAnalysisData data);
    }
}
