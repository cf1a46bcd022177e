/*
 * Backs an adapter view of picked video paths, capped at videoSum, with an add tile after the
 * paths while fewer than videoSum are held. Callers append with setImagePath, switch delete mode
 * with setClearImgShow and then call notifyDataSetChanged. getView reads the delete flag for each
 * filled cell, and each cell's clear icon removes its own path and refreshes the list.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.util.CustomRotateAnim;

import java.util.ArrayList;
import java.util.List;

public class AddVideoListAdapter extends BaseAdapter{

	/**
	 * Paths in insertion order. setImagePath adds with no check against videoSum, so if more than
	 * videoSum paths are held, getCount returns the size and no add tile appears.
	 */
	public List<String> videoItemData;
	public int videoSum;
	private Context context;
	/**
	 * Delete-mode flag. Only while it is true do filled cells show the clear icon and start the
	 * animation.
	 */
	private boolean showVideoClear;
	/**
	 * Decoded once in the constructor and reused for every add tile instead of being decoded on
	 * each bind.
	 */
	public Bitmap mAddBitmap;

	public AddVideoListAdapter(Context context, int videoSum) {
		super();
		videoItemData = new ArrayList<String>();
		this.showVideoClear = false;
		this.context = context;
		this.videoSum = videoSum;
		mAddBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.add_list_img2);
	}

	public void setImagePath(String photo) {
		videoItemData.add(photo);
	}

	@Override
	public int getCount() {
		// Adds one cell for the add tile while fewer than videoSum paths are held. For example, with
		// videoSum 3 two paths give a count of 3, and position 2 is the tile.
		return videoItemData == null ? 0 : videoItemData.size() < videoSum ? videoItemData.size() + 1 : videoItemData.size();
	}

	@Override
	public Object getItem(int position) {
		return videoItemData == null ? null : videoItemData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and searched for their views; recycled rows take the holder
		// back from their tag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_list_view_item,
					null);
			holder = new ViewHolder();
			holder.video= (ImageView) convertView
					.findViewById(R.id.iv_photo_item);
			holder.videoclear = (ImageView) convertView
					.findViewById(R.id.iv_photo_item_clear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions below the size are filled slots. Each one shows the same placeholder image,
		// not anything drawn from its path.
		if (videoItemData != null && videoItemData.size() > position) {
			if (getClearImgShow()) {
				holder.videoclear.setVisibility(View.VISIBLE);
				CustomRotateAnim animation = CustomRotateAnim
						.getCustomRotateAnim();
				// With 300 ms and two repeats, the animation plays three times, about 900 ms in
				// all, and then stops.
				animation.setDuration(300);
				animation.setRepeatCount(2);
				animation.setInterpolator(new LinearInterpolator());
				
				holder.video
						.startAnimation(animation);

			} else {
				// Clearing stops any animation a recycled view still carries from delete mode.
				holder.video.clearAnimation();
				holder.videoclear.setVisibility(View.GONE);
			}
			holder.video.setImageResource(R.drawable.add_video_img);
		} else if (videoItemData.size() != videoSum) {
			// Resets a recycled view that may last have shown a filled slot with its clear icon.
			holder.videoclear.setVisibility(View.GONE);
			holder.video.clearAnimation();
			holder.video.setImageBitmap(mAddBitmap);
		}

		holder.videoclear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is captured at bind time. notifyDataSetChanged rebinds the visible
				// cells so each listener gets its new index. For example, removing index 0 of
				// three paths shifts the other two to 0 and 1.
				videoItemData.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public void setClearImgShow(boolean clearImgShow) {
		this.showVideoClear = clearImgShow;
	}

	public boolean getClearImgShow() {
		return showVideoClear;
	}

	private static class ViewHolder {
		ImageView video, videoclear;
	}
}
