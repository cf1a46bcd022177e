/*
 * Wires a photo grid to an AddImgListAdapter2. A long press on an image shows delete marks, and
 * the next tap anywhere hides them. A tap on the add cell offers camera or gallery through
 * PhotoSystemOrShoot. The add cell is the position just past the last image, and only while fewer
 * than imgSum images exist. The caller passes the chosen path back to showGridPhoto, which adds it
 * and redraws.
 */
package com.android.fanrui.charschool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.android.fanrui.charschool.adapter.AddImgListAdapter2;
import com.android.fanrui.charschool.view.MyGridView;

/**
 * 图片表格的操作：点添加格选择拍照/相册，长按显示删除标记，再点一下取消删除标记。
 */
public class CommandPhotoUtil2 {

    private AddImgListAdapter2 adapter;

    public CommandPhotoUtil2(final Activity activity, MyGridView gridView, final AddImgListAdapter2 adapter,
                             final PhotoSystemOrShoot selectPhoto) {
        this.adapter = adapter;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This check comes first: while marks are shown, a tap only hides them, even a tap
                // on the add cell.
                if (adapter.getClearImgShow()) {
                    adapter.setClearImgShow(false);
                    adapter.notifyDataSetChanged();
                } else if (position == adapter.imageItemData.size() && position < adapter.imgSum) {
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 is the first entry, the camera. Any other item opens
                                    // the gallery.
                                    if (which == 0) {
                                        selectPhoto.takePhoto();
                                    } else {
                                        selectPhoto.getSystemPhoto();
                                    }
                                }
                            }).show();
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the add cell is ignored. Returning true consumes the press
                // either way, so no click follows it.
                if (position < adapter.imageItemData.size()) {
                    adapter.setClearImgShow(true);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * 加入一张选好的图片并刷新
     */
    public void showGridPhoto(String path) {
        adapter.setImagePath(path);
        adapter.notifyDataSetChanged();
    }
}
