/*
 * Edits one child field chosen by the "key" extra, which sets the page title. Save returns the
 * typed text under "content" with a result code derived from key and finishes. Back finishes
 * without setResult, so the caller receives RESULT_CANCELED.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑孩子信息的一项：key 33 姓名，44 国籍，55 学校；保存时返回 333/444/555 和 "content"
 */
@ContentView(R.layout.activity_set_edit)
public class SetEditActivity extends BaseActivity {

    @ViewInject(R.id.set_edit_title_text)
    private TextView set_edit_title_text;
    @ViewInject(R.id.set_edit_edit)
    private EditText set_edit_edit;

    /**
     * Read from the intent with default 33; only 33, 44 and 55 set a title, and any other value
     * keeps the title from the layout.
     */
    private int key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        key = getIntent().getIntExtra("key", 33);
        if (key == 33) {
            set_edit_title_text.setText("孩子姓名");
        } else if (key == 44) {
            set_edit_title_text.setText("国籍");
        } else if (key == 55) {
            set_edit_title_text.setText("学校");
        }
    }

    @Event(value = R.id.set_edit_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * 保存：结果码为 key*10+key%10，即 33->333、44->444、55->555
     */
    @Event(R.id.set_edit_save_bt)
    private void saveClick(View view) {
        // For a key outside the three listed, the same formula still applies, e.g. 12 gives 120 +
        // 2 = 122. The text is sent as typed and may be empty.
        setResult(key * 10 + key % 10, new Intent().putExtra("content", set_edit_edit.getText().toString()));
        finish();
    }
}
