/*
 * Splits its height into 28 equal bands, one per LETTERS entry, and uses the same split for
 * drawing and for mapping touches, so the two agree on where each letter is. Touches do nothing
 * until setListView gives a list with an adapter. That adapter, or the one a HeaderViewListAdapter
 * wraps, must implement SectionIndexer with sections equal to these letter strings.
 */
package com.veltera.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A column of index letters beside a ListView. Touching a letter scrolls the list to the first
 * item of that section, as the list's SectionIndexer adapter tells it; "↑" goes to the top.
 */
public class Sidebar extends View {

    /**
     * Array order is the top-to-bottom order on screen; "↑" is handled without the indexer, and
     * "#" is looked up like a letter.
     */
    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, height 560 gives 20 px bands, and each baseline sits at the bottom of its
        // band minus half the space left above the text size.
        float height = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - (height - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE both scroll, so dragging along the bar jumps from letter to letter.
        // Returning true keeps the gesture's later events coming here.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, y 130 on a 560 px view gives 130/560*28 = 6.5, truncated to 6, which is
            // "F". A drag less than one band above the top still maps to 0, because the cast
            // truncates toward zero.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length) {
                scrollToLetter(LETTERS[index]);
            }
        }
        return true;
    }

    /** Scrolls the list to the first item under the letter; nothing happens if no item has it. */
    private void scrollToLetter(String letter) {
        // Without a list or an adapter, the letter is ignored.
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        if ("↑".equals(letter)) {
            listView.setSelection(0);
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // A list with headers or footers wraps its adapter, so the inner adapter is unwrapped to
        // reach the SectionIndexer. The header count is added back below because the indexer's
        // positions count only the wrapped adapter's rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // If the adapter does not implement SectionIndexer, this cast throws ClassCastException.
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // equals against a String means sections must be Strings such as "B"; a Character
            // section never matches.
            if (letter.equals(sections[i])) {
                listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
