/*
 * Collects a child's details. Name, guoji and school are typed on SetEditActivity and come back
 * through onActivityResult, while sex and age come from option pickers on this screen. One Intent
 * is reused for the three text fields, and its "key" extra is rewritten each time to tell the edit
 * screen which field it serves. Each chosen value is kept in a field and shown in its TextView,
 * and the commit button closes the screen.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.bigkoo.pickerview.OptionsPickerView;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_child)
public class BindChildActivity extends BaseActivity {

    @ViewInject(R.id.bind_child_name_text)
    private TextView bind_child_name_text;
    @ViewInject(R.id.bind_child_guoji_text)
    private TextView bind_child_guoji_text;
    @ViewInject(R.id.bind_child_school_text)
    private TextView bind_child_school_text;
    @ViewInject(R.id.bind_child_sex_text)
    private TextView bind_child_sex_text;
    @ViewInject(R.id.bind_child_nianling_text)
    private TextView bind_child_nianling_text;
    /**
     * Picker choices: a picker's selected index maps directly to an entry in these lists.
     */
    private ArrayList<String> sexItems = new ArrayList<String>();
    private ArrayList<String> oldItems = new ArrayList<String>();
    private String name, guoji, school, sex, nianling;

    /**
     * Created once in onCreate and reused by every edit request. putExtra replaces the previous
     * "key", so only the latest value is sent.
     */
    private Intent mIntent;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        mIntent = new Intent(this, SetEditActivity.class);

        initData();
    }

    private void initData() {
        sexItems.add("男");
        sexItems.add("女");
        // Runs i from 1 through 20, giving twenty age options, "1" to "20".
        for (int i = 1; i < 21; i++) {
            oldItems.add(i + "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is accepted only with its matching result code (33 with 333, 44 with
        // 444, 55 with 555). Any other pair, such as a cancelled edit, leaves the fields
        // unchanged. The returned text is read from the "content" extra.
        if (requestCode == 33 && resultCode == 333) {
            name = data.getStringExtra("content");
            bind_child_name_text.setText(name);
        } else if (requestCode == 44 && resultCode == 444) {
            guoji = data.getStringExtra("content");
            bind_child_guoji_text.setText(guoji);
        } else if (requestCode == 55 && resultCode == 555) {
            school = data.getStringExtra("content");
            bind_child_school_text.setText(school);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.bind_child_back_layout)
    private void backClick(View view) {
        this.finish();
    }

    @Event(R.id.bind_child_name_layout)
    private void nameClick(View view) {
        // The field and the "key" extra carry the same number, which onActivityResult later
        // matches against the request code.
        requestCode = 33;
        mIntent.putExtra("key", 33);
        this.startActivityForResult(mIntent, requestCode);
    }

    @Event(R.id.bind_child_sex_layout)
    private void sexClick(View view) {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(BindChildActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                sex = sexItems.get(options1);
                bind_child_sex_text.setText(sex);
            }
        }).setTitleText("性别选择").build();
        // The picker is built and filled anew on each tap. options1 indexes sexItems, so choosing
        // the second row stores the second entry.
        pvOptions.setPicker(sexItems);
        pvOptions.show();
    }

    @Event(R.id.bind_child_guoji_layout)
    private void guojiClick(View view) {
        requestCode = 44;
        mIntent.putExtra("key", 44);
        this.startActivityForResult(mIntent, requestCode);
    }

    @Event(R.id.bind_child_nianling_layout)
    private void nianlingClick(View view) {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(BindChildActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                nianling = oldItems.get(options1);
                bind_child_nianling_text.setText(nianling);
            }
        }).setTitleText("年龄选择").build();
        // Same pattern over oldItems: picking the fifth row gives options1 = 4 and the age "5".
        pvOptions.setPicker(oldItems);
        pvOptions.show();
    }

    @Event(R.id.bind_child_school_layout)
    private void schoolClick(View view) {
        requestCode = 55;
        mIntent.putExtra("key", 55);
        this.startActivityForResult(mIntent, requestCode);
    }

    @Event(R.id.bind_child_commit_bt)
    private void commitClick(View view) {
        this.finish();
    }
}
