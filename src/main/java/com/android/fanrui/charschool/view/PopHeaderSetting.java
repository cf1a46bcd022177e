/*
 * Shows a full-screen popup built from popup_photo_files with three text buttons, and hands each
 * press to one OnHeaderSetClickListener. The constructor inflates and wires the view at once. The
 * click handlers read the listener field only when a button is pressed, so
 * setOnHeaderSetClickListener must be called before the popup is shown. The popup never closes
 * itself on a press, the cancel button included, so the listener decides when to call dismiss.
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

public class PopHeaderSetting extends PopupWindow {
	private Context mContext;
	private OnHeaderSetClickListener listener;

	public PopHeaderSetting(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_photo_files, null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popup_select_way);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// Resize mode makes the window shrink, rather than be covered, when the soft keyboard
		// opens.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		TextView take_photos_bt = (TextView) view.findViewById(R.id.take_photos_bt);
		TextView getpic_from_sd = (TextView) view.findViewById(R.id.getpic_from_sd);
		TextView popup_cancle_bt = (TextView) view.findViewById(R.id.popup_cancle_bt);
		take_photos_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.takePhotoClick();
			}
		});
		getpic_from_sd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.fromSDClick();
			}
		});
		popup_cancle_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.cancleClick();
			}
		});
	}
	
	public void setOnHeaderSetClickListener(OnHeaderSetClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Has one no-argument callback per button, so cancel reaches the caller as its own event
	 * instead of being handled inside the popup.
	 */
	public interface OnHeaderSetClickListener {
		void takePhotoClick();

		void fromSDClick();

		void cancleClick();
	}
}
