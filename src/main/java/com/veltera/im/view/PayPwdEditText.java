/*
 * An EditText limited to digits, with the cursor and long-press off. Its onDraw does not call
 * super, so the EditText's own text is never drawn, only the split lines and one character per
 * box. initStyle sets the box count, and that count both caps input through a LengthFilter and is
 * the length the text watcher waits for. The listener fires from afterTextChanged each time the
 * text reaches exactly pwdLength.
 */
package com.veltera.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A row of boxes for a numeric password: one digit a box, split by lines. Once every box is filled the
 * OnTextFinishListener gets the digits. The digits are drawn as password dots unless setShowPwd(false).
 */
public class PayPwdEditText extends EditText {

    public interface OnTextFinishListener {
        void onFinish(String str);
    }

    /**
     * Until initStyle runs, no length filter is set, so the listener fires only when the text
     * passes through exactly six characters.
     */
    private int pwdLength = 6;
    private boolean showPwd = true;
    private OnTextFinishListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pwdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        // With long-click off, the text-selection and paste menu does not open.
        setLongClickable(false);
        pwdPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so deleting the last digit and typing another fires
                // onFinish again with the new text.
                if (s.length() == pwdLength && listener != null) {
                    listener.onFinish(s.toString());
                }
            }
        });
    }

    /** Background drawable, number of boxes, split line width (dp) and colour, digit colour and size (sp). */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidthDp, int splitLineColorRes, int pwdColorRes,
                          int pwdTextSize) {
        this.pwdLength = pwdLength;
        setBackgroundResource(bgDrawable);
        // The LengthFilter drops input past pwdLength; with 4 boxes, a fifth digit is discarded.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        // The line width converts dp by density, while the text size below converts sp by
        // scaledDensity.
        linePaint.setStrokeWidth(splitLineWidthDp * getResources().getDisplayMetrics().density);
        // getColor is given resource ids, so splitLineColorRes and pwdColorRes must be colour
        // resource ids, not colour values.
        linePaint.setColor(getResources().getColor(splitLineColorRes));
        pwdPaint.setColor(getResources().getColor(pwdColorRes));
        pwdPaint.setTextSize(pwdTextSize * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        invalidate();
    }

    /**
     * Clearing triggers afterTextChanged with length 0, which never reaches the listener.
     */
    public void clearText() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, width 600 with 6 boxes gives 100 px per box: lines at 100 through 500, and
        // character i centred at 100*i+50.
        float box = (float) getWidth() / pwdLength;
        for (int i = 1; i < pwdLength; i++) {
            canvas.drawLine(box * i, 0, box * i, getHeight(), linePaint);
        }
        String text = getText().toString();
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs sit vertically centred.
        float y = getHeight() / 2f - (pwdPaint.descent() + pwdPaint.ascent()) / 2;
        for (int i = 0; i < text.length(); i++) {
            canvas.drawText(showPwd ? "●" : text.substring(i, i + 1), box * i + box / 2, y, pwdPaint);
        }
    }
}
