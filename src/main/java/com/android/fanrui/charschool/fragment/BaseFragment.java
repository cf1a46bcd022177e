/*
 * Every subclass gets its view from this single override. Subclasses therefore override
 * onViewCreated rather than onCreateView, and their injected fields are already bound when
 * onViewCreated runs.
 */
package com.android.fanrui.charschool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base for every fragment here. xUtils inflates the @ContentView layout and binds the
 * @ViewInject fields and @Event clicks, as BaseActivity does for activities.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
}
