/*
 * Shows a full-screen popup from popup_tmp_4 with two choice buttons and a cancel button, and
 * reports a choice to an OnPayTypeClickListener as an int code. The codes are fixed in the
 * handlers: the first button sends 1 and the second sends 2. The listener field is read at click
 * time, so it must be set before either choice button is pressed.
 */
package com.android.fanrui.charschool.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fanrui.charschool.R;

public class PopTmp4 extends PopupWindow {
	private Context mContext;
	private OnPayTypeClickListener listener;

	public PopTmp4(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_tmp_4, null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popup_select_way);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		TextView tmp_4_wechat_bt = (TextView) view.findViewById(R.id.tmp_4_wechat_bt);
		TextView tmp_4_alipay_bt = (TextView) view.findViewById(R.id.tmp_4_alipay_bt);
		TextView tmp_4_cancle_bt = (TextView) view.findViewById(R.id.tmp_4_cancle_bt);
		tmp_4_wechat_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.payTypeClick(1);
			}
		});
		tmp_4_alipay_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.payTypeClick(2);
			}
		});
		tmp_4_cancle_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the popup here without telling the listener, while the two choice
				// handlers leave closing to the listener.
				dismiss();
			}
		});
	}

	public void setOnPayTypeClickListener(OnPayTypeClickListener listener) {
		this.listener = listener;
	}

	public interface OnPayTypeClickListener {
		/**
		 * typde only ever receives 1 or 2 from the handlers above.
		 */
		void payTypeClick(int typde);
	}
}
