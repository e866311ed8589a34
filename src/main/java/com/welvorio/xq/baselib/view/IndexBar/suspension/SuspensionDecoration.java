/*
 * Section headers for an index-bar list: a grey strip with the row's letter above the first row of
 * each letter, and the current letter's strip pinned to the top of the list while it scrolls.
 */
package com.welvorio.xq.baselib.view.IndexBar.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.welvorio.xq.baselib.view.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Adapter positions index this list directly, so it must hold the adapter's rows in the
     * adapter's order.
     */
    private final List<? extends BaseIndexPinyinBean> datas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;
    private final int textPadding;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        // Headers are 30 dp high, and the text is inset by half of that.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        textPadding = titleHeight / 2;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    /**
     * A row starts a section when it shows headers and its tag differs from the row above it.
     */
    private boolean startsSection(int position) {
        // getChildAdapterPosition gives -1 for views without a position, so they get no header and
        // no gap.
        if (position < 0 || position >= datas.size() || !datas.get(position).isShowSuspension()) {
            return false;
        }
        String tag = datas.get(position).getSuspensionTag();
        // For the tags A, A, B, rows 0 and 2 start a section. A row with a null tag never starts
        // one.
        return tag != null && (position == 0 || !tag.equals(datas.get(position - 1).getSuspensionTag()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Leaves a header-high gap above each first row of a section, and onDraw paints the header
        // into that gap.
        outRect.set(0, startsSection(parent.getChildAdapterPosition(view)) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsSection(position)) {
                // The header is drawn in the gap right above the row that starts the section.
                drawTitle(c, parent, child.getTop() - titleHeight, datas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // The pinned header takes the tag of the first child on screen. It is drawn in onDrawOver,
        // after the rows, so it covers them at the top padding.
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position >= 0 && position < datas.size() && datas.get(position).isShowSuspension()
                && datas.get(position).getSuspensionTag() != null) {
            drawTitle(c, parent, parent.getPaddingTop(), datas.get(position).getSuspensionTag());
        }
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        paint.setColor(Color.parseColor("#F0F0F0"));
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, paint);
        paint.setColor(Color.parseColor("#333333"));
        // Puts the baseline half a padding above the bottom edge. With a 90 px header, the padding
        // is 45 and the baseline is at top + 90 - 22 = top + 68.
        c.drawText(tag, parent.getPaddingLeft() + textPadding, top + titleHeight - textPadding / 2, paint);
    }
}
