/*
 * The letter column beside an index-bar list. setmSourceDatas files each row under the initial of
 * its target (the pinyin initial of a Chinese character, "#" for anything else) and sorts the list
 * in place by letter. Touching a letter shows it in the hint view and scrolls the list to the first
 * row filed under it; lifting the finger hides the hint.
 */
package com.welvorio.xq.baselib.view.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvorio.xq.baselib.view.IndexBar.bean.BaseIndexPinyinBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class IndexBar extends View {

    /**
     * Drawn until setmSourceDatas is called with needRealIndex true.
     */
    private static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * The first character (in pinyin order) of each initial, from A to Z; I, U and V start no
     * syllable.
     */
    private static final String FIRST_CHARS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Parallel to FIRST_CHARS. Both hold 23 entries, and entry i is the letter of character i.
     */
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * The initial lookup depends on this collator ordering Chinese characters in the order
     * FIRST_CHARS follows.
     */
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mIndexDatas = new ArrayList<>();
    private boolean needRealIndex;
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private LinearLayoutManager mLayoutManager;
    private TextView mPressedShowTextView;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        Collections.addAll(mIndexDatas, INDEX_STRING);
    }

    public IndexBar setmLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        return this;
    }

    public IndexBar setmPressedShowTextView(TextView mPressedShowTextView) {
        this.mPressedShowTextView = mPressedShowTextView;
        return this;
    }

    /**
     * With true the bar lists only the letters that rows are filed under, otherwise A to Z and #.
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    /**
     * Changes the caller's list in place, both the rows' tags and their order. The adapter and
     * SuspensionDecoration should use this same list.
     */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> mSourceDatas) {
        this.mSourceDatas = mSourceDatas;
        for (BaseIndexPinyinBean bean : mSourceDatas) {
            if (bean.isNeedToPinyin()) {
                bean.setBaseIndexTag(initial(bean.getTarget()));
            }
        }
        // Rows that need no pinyin go first. For example, with a false and b true, the result is 0
        // - 1 = -1. Two such rows compare equal, and Collections.sort is stable, so they keep
        // their given order.
        Collections.sort(mSourceDatas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                if (!a.isNeedToPinyin() || !b.isNeedToPinyin()) {
                    return (a.isNeedToPinyin() ? 1 : 0) - (b.isNeedToPinyin() ? 1 : 0);
                }
                // Orders by letter, with "A" as 0, "Z" as 25 and "#" as 26, so "#" rows come last.
                // Ties are broken by collating the targets.
                int byTag = letterOrder(a.getBaseIndexTag()) - letterOrder(b.getBaseIndexTag());
                return byTag != 0 ? byTag : COLLATOR.compare(a.getTarget(), b.getTarget());
            }
        });
        if (needRealIndex) {
            mIndexDatas = new ArrayList<>();
            for (BaseIndexPinyinBean bean : mSourceDatas) {
                // The letters come in the order they first appear in the sorted list, so they run
                // from A to Z and then "#", each once.
                if (bean.isNeedToPinyin() && !mIndexDatas.contains(bean.getBaseIndexTag())) {
                    mIndexDatas.add(bean.getBaseIndexTag());
                }
            }
        }
        invalidate();
        return this;
    }

    private static int letterOrder(String tag) {
        return tag.equals("#") ? 26 : tag.charAt(0) - 'A';
    }

    private static String initial(String target) {
        if (target == null || target.isEmpty()) {
            return "#";
        }
        // Latin letters map to themselves in upper case, so "apple" gives "A". Digits and other
        // signs give "#", so "7up" gives "#".
        char c = Character.toUpperCase(target.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        String s = String.valueOf(c);
        // 0x4E00 to 0x9FA5 is the common CJK ideograph range. Characters outside it, or collated
        // before the first entry, are filed under "#".
        if (c < 0x4E00 || c > 0x9FA5 || COLLATOR.compare(s, "阿") < 0) {
            return "#";
        }
        // Scans from the end for the last first-character that the character collates at or after.
        // A character between 撒 (entry 17) and 塌 gets INITIALS[17], which is "S".
        for (int i = FIRST_CHARS.length() - 1; i >= 0; i--) {
            if (COLLATOR.compare(s, String.valueOf(FIRST_CHARS.charAt(i))) >= 0) {
                return String.valueOf(INITIALS.charAt(i));
            }
        }
        return "#";
    }

    private float gapHeight() {
        // For a height of 540 with no padding and 27 letters, each slot is 20. Math.max keeps an
        // empty letter list from dividing by zero.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, mIndexDatas.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = gapHeight();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            // The baseline sits at the slot's middle plus a third of the text size, which moves
            // the glyphs down so they look centred. For slot 0 with a gap of 20, that is 10 +
            // textSize/3.
            canvas.drawText(mIndexDatas.get(i), getWidth() / 2f,
                    getPaddingTop() + gap * i + gap / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#39000000"));
                // y = 45 with a gap of 20 gives index 2, "C". Touches above or below the bar are
                // clamped to the first or last letter.
                int index = (int) ((event.getY() - getPaddingTop()) / gapHeight());
                if (mIndexDatas.isEmpty()) {
                    break;
                }
                String letter = mIndexDatas.get(Math.max(0, Math.min(index, mIndexDatas.size() - 1)));
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.VISIBLE);
                    mPressedShowTextView.setText(letter);
                }
                if (mLayoutManager != null && mSourceDatas != null) {
                    for (int i = 0; i < mSourceDatas.size(); i++) {
                        // Scrolls to the first row with that tag. A letter that no row is filed
                        // under leaves the list where it is.
                        if (letter.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                            mLayoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                }
                break;
            // Covers lifting the finger, cancel and any other action: the hint and the shading go
            // away.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
