/*
 * Wires a MyGridView of videos to an AddVideoListAdapter and a VideoSystem. A tap on the add cell
 * opens a shoot-or-pick dialog. A long press on a video turns on the adapter's delete marks, and
 * the next tap anywhere turns them off. The size of the adapter's videoItemData and its videoSum
 * decide which cell counts as the add cell. The caller passes the chosen file path back through
 * showGridPhoto, which adds it and refreshes the grid.
 */
package com.android.fanrui.charschool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.android.fanrui.charschool.adapter.AddVideoListAdapter;
import com.android.fanrui.charschool.view.MyGridView;

/**
 * 视频表格的操作：点添加格选择拍摄/相册，长按显示删除标记，再点一下取消删除标记。
 */
public class CommandVideoUtil {

    /**
     * Kept so showGridPhoto can reach the same adapter the listeners use.
     */
    private AddVideoListAdapter adapter;

    public CommandVideoUtil(final Activity activity, MyGridView gridView, final AddVideoListAdapter adapter,
                            final VideoSystem videoSystem) {
        this.adapter = adapter;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While delete marks are showing, a tap only hides them, so a tap meant to dismiss
                // them never opens the dialog as well.
                if (adapter.getClearImgShow()) {
                    adapter.setClearImgShow(false);
                    adapter.notifyDataSetChanged();
                } else if (position == adapter.videoItemData.size() && position < adapter.videoSum) {
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{"拍摄", "从相册选择"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 is the first item, shooting; any other index picks
                                    // from the album.
                                    if (which == 0) {
                                        videoSystem.takePhoto();
                                    } else {
                                        videoSystem.getSystemPhoto();
                                    }
                                }
                            }).show();
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last video, such as the add cell, don't start delete mode.
                if (position < adapter.videoItemData.size()) {
                    adapter.setClearImgShow(true);
                    adapter.notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the item click is not fired as well.
                return true;
            }
        });
    }

    /**
     * 加入选好的视频并刷新
     */
    public void showGridPhoto(String path) {
        adapter.setImagePath(path);
        adapter.notifyDataSetChanged();
    }
}
