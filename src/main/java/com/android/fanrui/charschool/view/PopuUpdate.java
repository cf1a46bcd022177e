/*
 * Shows a centred full-screen update prompt with an action button and a close button. Both are
 * wired to the single click listener the caller passes in, which must tell the two apart itself.
 * Nothing here dismisses the window on a press, so that listener has to do it.
 */
package com.android.fanrui.charschool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fanrui.charschool.R;

public class PopuUpdate extends PopupWindow {
	private View conentView;
	private TextView popup_update_bt;
	private ImageView popup_update_close_bt;

	@SuppressWarnings("deprecation")
	public PopuUpdate(final Activity context, OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popup_update, null);

		popup_update_bt = (TextView) conentView.findViewById(R.id.popup_update_bt);
		popup_update_close_bt = (ImageView) conentView.findViewById(R.id.popup_update_close_bt);

		popup_update_bt.setOnClickListener(listener);
		popup_update_close_bt.setOnClickListener(listener);

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// Semi-transparent black backdrop, alpha 0xb0 = 176 of 255, dimming the screen behind the
		// prompt.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

	}

	/**
	 * Toggles: shows centred when hidden, and a call while showing dismisses it instead.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 居中显示popupwindow
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
