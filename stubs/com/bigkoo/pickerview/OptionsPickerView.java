package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the options picker library (not served by any registry).
 * A one-level picker: an AlertDialog listing the options under the title; picking a row reports
 * its index as options1 (option2 and options3 are 0, the view is null).
 */
public class OptionsPickerView {

    private Context context;
    private OnOptionsSelectListener listener;
    private String title;
    private CharSequence[] items = new CharSequence[0];

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {

        private OptionsPickerView picker = new OptionsPickerView();

        public Builder(Context context, OnOptionsSelectListener listener) {
            picker.context = context;
            picker.listener = listener;
        }

        public Builder setTitleText(String title) {
            picker.title = title;
            return this;
        }

        public OptionsPickerView build() {
            return picker;
        }
    }

    public void setPicker(List<?> options) {
        items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fires as soon as a row is tapped, whereas the library reports the choice
                        // only when its confirm button is pressed.
                        listener.onOptionsSelect(which, 0, 0, null);
                    }
                })
                .show();
    }
}
