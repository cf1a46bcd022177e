/*
 * Shows a grid of Char items that arrive from CharDesActivity through the OnDataListener callback
 * rather than being loaded here. The fragment registers itself as the activity's listener once its
 * view exists, and each toFragment1 call replaces the grid's contents.
 */
package com.android.fanrui.charschool.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.activity.CharDesActivity;
import com.android.fanrui.charschool.adapter.CharAdapter2;
import com.android.fanrui.charschool.bean.Char;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Word book tab 1: the pictures with titles (Content4 items with PicLink) that CharDesActivity
 * loads and hands over through toFragment1.
 */
@ContentView(R.layout.fragment_char_des_fragment1)
public class CharDesFragment1 extends BaseFragment implements CharDesActivity.OnDataListener {

    @ViewInject(R.id.char_des_fragment1_grid)
    private GridView char_des_fragment1_grid;

    /**
     * The adapter holds this same list object, so it is only ever changed in place, never
     * reassigned.
     */
    private List<Char> charList = new ArrayList<>();
    private CharAdapter2 charAdapter2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        charAdapter2 = new CharAdapter2(getActivity(), charList);
        char_des_fragment1_grid.setAdapter(charAdapter2);
        ((CharDesActivity) getActivity()).setOnDataListener(this);
    }

    @Override
    public void toFragment1(List<Char> list) {
        // Clearing and then adding keeps the object the adapter holds; an empty list simply
        // empties the grid.
        charList.clear();
        charList.addAll(list);
        charAdapter2.notifyDataSetChanged();
    }

    /**
     * This tab ignores the other two callbacks.
     */
    @Override
    public void toFragment2(String char_name) {
    }

    @Override
    public void toFragment3() {
    }
}
