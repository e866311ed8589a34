package com.veltera.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltera.im.model.GroupClassify;

import java.util.List;

/**
 * Keeps the title of the section at the top of the list in view: once a section's own title has
 * scrolled away, its title is drawn in a bar over the top of the list, pushed up by the next section.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<GroupClassify> classifies;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;
    private final int padding;

    public SuspensionDecoration(Context context, List<GroupClassify> classifies) {
        this.classifies = classifies;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (30 * density);
        padding = (int) (10 * density);
        barPaint.setColor(Color.parseColor("#EEEEEE"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position < 0 || position >= classifies.size() || first.getTop() >= parent.getPaddingTop()) {
            return;
        }
        int top = parent.getPaddingTop();
        if (first.getBottom() < top + titleHeight) {
            top = first.getBottom() - titleHeight;
        }
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, barPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = top + (titleHeight - metrics.bottom - metrics.top) / 2;
        c.drawText(classifies.get(position).title, parent.getPaddingLeft() + padding, baseline, textPaint);
    }
}
