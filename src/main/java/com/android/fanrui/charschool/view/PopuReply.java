/*
 * Shows a centred full-screen reply dialog with a text box, a commit button and a close button.
 * Both buttons share one click listener passed in by the caller, so that listener must tell them
 * apart, for example by the view given to onClick. The caller reads the typed text through
 * getContent and toggles the window through showPopupWindow. Nothing here closes the window on a
 * press.
 */
package com.android.fanrui.charschool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fanrui.charschool.R;

public class PopuReply extends PopupWindow {
	private View conentView;
	private TextView pop_reply_commit_bt;
	private ImageView popup_reply_close_bt;
	private EditText pop_reply_content_edit;

	@SuppressWarnings("deprecation")
	public PopuReply(final Activity context, OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popup_reply, null);

		pop_reply_commit_bt = (TextView) conentView.findViewById(R.id.pop_reply_commit_bt);
		popup_reply_close_bt = (ImageView) conentView.findViewById(R.id.popup_reply_close_bt);
		pop_reply_content_edit = (EditText) conentView.findViewById(R.id.pop_reply_content_edit);

		pop_reply_commit_bt.setOnClickListener(listener);
		popup_reply_close_bt.setOnClickListener(listener);

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// Semi-transparent black backdrop: alpha 0xb0 is 176 of 255, so about 69% opaque over the
		// screen behind.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

	}

	/**
	 * Acts as a toggle, so a second call while showing closes the window instead of showing it
	 * again.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 居中显示popupwindow
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public String getContent() {
		String content = pop_reply_content_edit.getText().toString();
		// Empty text gives "", so callers check for an empty string rather than null.
		if (TextUtils.isEmpty(content)) {
			return "";
		} else {
			return pop_reply_content_edit.getText().toString();
		}
	}
}
