/*
 * Shows the current character's name, read once from the hosting CharDesActivity when the view is
 * created.
 */
package com.android.fanrui.charschool.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.activity.CharDesActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Word book tab 2: shows the character of CharDesActivity.
 */
@ContentView(R.layout.fragment_char_des_fragment2)
public class CharDesFragment2 extends BaseFragment {

    @ViewInject(R.id.char_des_fragment2_text)
    private TextView char_des_fragment2_text;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws if the host is not CharDesActivity. A later change to the activity's
        // name only shows up when the view is created again.
        char_des_fragment2_text.setText(((CharDesActivity) getActivity()).getCharName());
    }
}
