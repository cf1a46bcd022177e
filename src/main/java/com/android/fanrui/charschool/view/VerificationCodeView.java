/*
 * Stacks a transparent, cursorless number field over a row of six bordered boxes, so taps and
 * typing reach the field while the boxes show its characters. Every text change rewrites all six
 * boxes from the field's content. A change that leaves exactly six characters hands the code to
 * the listener set through setOnCodeFinishListener.
 */
package com.android.fanrui.charschool.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.fanrui.charschool.util.Util;

/**
 * 验证码输入框：一排 6 个方格显示数字，上面盖一个透明的 EditText 接收输入，
 * 填满时回调 OnCodeFinishListener.onComplete。
 */
public class VerificationCodeView extends FrameLayout {

    private static final int CODE_LENGTH = 6;
    /**
     * Box i always shows character i of the field; all six are created in the constructor before
     * any text can arrive.
     */
    private TextView[] boxes = new TextView[CODE_LENGTH];
    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        int margin = Util.dip2px(context, 5);
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(20);
            boxes[i].setTextColor(Color.parseColor("#333333"));
            GradientDrawable border = new GradientDrawable();
            border.setStroke(Util.dip2px(context, 1), Color.parseColor("#7b7f8a"));
            border.setCornerRadius(margin);
            boxes[i].setBackground(border);
            // Width 0 with weight 1 splits the row evenly among the six boxes, each 45dp high.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Util.dip2px(context, 45), 1);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(boxes[i], lp);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length cap stops the text at six characters, so index i never runs past the boxes.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        edit.setBackground(null);
        edit.setTextColor(Color.TRANSPARENT);
        edit.setCursorVisible(false);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Boxes past the current length are set to empty, which clears the last box when a
                // digit is deleted.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // This fires on each change that ends at six characters, not once per code; a
                // missing listener is skipped.
                if (s.length() == CODE_LENGTH && onCodeFinishListener != null) {
                    onCodeFinishListener.onComplete(s.toString());
                }
            }
        });
        // The field is added after the row, so it is child 1 and sits on top, covering the boxes
        // to catch every touch.
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.onCodeFinishListener = onCodeFinishListener;
    }

    public interface OnCodeFinishListener {
        void onComplete(String content);
    }
}
