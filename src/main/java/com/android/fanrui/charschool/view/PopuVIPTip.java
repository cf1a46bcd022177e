/*
 * Shows a centred full-screen tip from popup_vip_tip with an action button and a close button,
 * both sharing the caller's one click listener. That listener has to work out which button was
 * pressed and must dismiss the window itself, because neither press closes it here.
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

public class PopuVIPTip extends PopupWindow {
	private View conentView;
	private TextView popup_vip_bt;
	private ImageView popup_vip_close_bt;

	@SuppressWarnings("deprecation")
	public PopuVIPTip(final Activity context, OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popup_vip_tip, null);

		popup_vip_bt = (TextView) conentView.findViewById(R.id.popup_vip_bt);
		popup_vip_close_bt = (ImageView) conentView.findViewById(R.id.popup_vip_close_bt);

		popup_vip_bt.setOnClickListener(listener);
		popup_vip_close_bt.setOnClickListener(listener);

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// Dim black backdrop at alpha 0xb0, that is 176 of 255, over the whole screen.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

	}

	/**
	 * A second call while the tip is showing hides it rather than showing it twice.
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
