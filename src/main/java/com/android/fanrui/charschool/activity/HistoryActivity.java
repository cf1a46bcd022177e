/*
 * Shows a two-tab history screen whose tab fragments share one container, plus an edit mode with a
 * bottom bar for select-all and delete. The activity keeps which tab is open (curFragment) and
 * whether edit mode is on (isShowDel). It passes edit, select-all and delete taps to
 * ShowDelLessonLintener when tab 0 is open and to ShowDelNewsLintener when tab 1 is open; both are
 * set through the public setters. changeFrame creates a tab fragment on first use and afterwards
 * only shows or hides it, reusing fragments found by tag after recreation. onClick calls the open
 * tab's listener without checking it, so it must be set before the edit or bottom buttons are
 * used.
 */
package com.android.fanrui.charschool.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.fragment.HistoryFragment1;
import com.android.fanrui.charschool.fragment.HistoryFragment2;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends FragmentActivity implements View.OnClickListener {

    private FrameLayout history_frament_view;
    private FragmentManager fragmentManager;
    private ImageView history_back_bt;
    private TextView history_edit_bt, history_tab_text1, history_tab_text2, history_bottom_all_bt, history_bottom_del_bt;
    private View history_tab_line1, history_tab_line2;
    private RelativeLayout history_bottom_view;

    private List<TextView> textList;
    private List<View> viewList;
    /**
     * True while edit mode is on: the edit button reads "取消" and the bottom bar is visible. It is
     * one flag for both tabs and is cleared on every tab switch.
     */
    private boolean isShowDel = false;

    /**
     * Index of the open tab. 0 routes taps to the lesson listener and 1 routes them to the news
     * listener.
     */
    private int curFragment = 0;

    private HistoryFragment1 historyFragment1;
    private HistoryFragment2 historyFragment2;

    /**
     * Each tab has a single listener slot, and calling a setter again replaces it.
     */
    private ShowDelLessonLintener showDelLessonLintener;
    private ShowDelNewsLintener showDelNewsLintener;

    //监听器
    public interface ShowDelLessonLintener{
        void showAllClick();

        void delClcik();

        void showDelClick(boolean isShowDel);
    }

    /**
     * Tab 1 receives the same three calls, but only while curFragment is 1.
     */
    public interface ShowDelNewsLintener{
        void showAllClick();

        void delClcik();

        void showDelClick(boolean isShowDel);
    }

    public void setShowDelLessonLintener(ShowDelLessonLintener showDelLessonLintener) {
        this.showDelLessonLintener = showDelLessonLintener;
    }

    public void setShowDelNewsLintener(ShowDelNewsLintener showDelNewsLintener) {
        this.showDelNewsLintener = showDelNewsLintener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));

        initView();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        history_frament_view = (FrameLayout) findViewById(R.id.history_frament_view);
        history_back_bt = (ImageView) findViewById(R.id.history_back_bt);
        history_edit_bt = (TextView) findViewById(R.id.history_edit_bt);
        history_tab_text1 = (TextView) findViewById(R.id.history_tab_text1);
        history_tab_text2 = (TextView) findViewById(R.id.history_tab_text2);
        history_tab_line1 = findViewById(R.id.history_tab_line1);
        history_tab_line2 = findViewById(R.id.history_tab_line2);
        history_bottom_view = (RelativeLayout) findViewById(R.id.history_bottom_view);
        history_bottom_all_bt = (TextView) findViewById(R.id.history_bottom_all_bt);
        history_bottom_del_bt = (TextView) findViewById(R.id.history_bottom_del_bt);

        // 添加view和text
        textList = new ArrayList<>();
        viewList = new ArrayList<>();
        if (null != textList)
            textList.clear();
        if (null != viewList)
            viewList.clear();
        textList.add(history_tab_text1);
        textList.add(history_tab_text2);
        viewList.add(history_tab_line1);
        viewList.add(history_tab_line2);

        history_back_bt.setOnClickListener(this);
        history_edit_bt.setOnClickListener(this);
        history_tab_text1.setOnClickListener(this);
        history_tab_text2.setOnClickListener(this);
        history_bottom_all_bt.setOnClickListener(this);
        history_bottom_del_bt.setOnClickListener(this);

        // After a recreation the FragmentManager has restored the tabs; take them back instead of adding copies.
        historyFragment1 = (HistoryFragment1) fragmentManager.findFragmentByTag("HistoryFragment1");
        historyFragment2 = (HistoryFragment2) fragmentManager.findFragmentByTag("HistoryFragment2");

        // Starts on tab 0, which agrees with the default curFragment of 0.
        changeFrame(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_back_bt:
                finish();
                break;
            // Flips edit mode for the open tab and hands the new value to its listener. From edit
            // mode, for example, the button text returns to "编辑", the bar hides and
            // showDelClick(false) is called.
            case R.id.history_edit_bt:
                if (curFragment == 0) {
                    if (isShowDel) {
                        isShowDel = false;
                        history_edit_bt.setText("编辑");
                        history_bottom_view.setVisibility(View.GONE);
                        showDelLessonLintener.showDelClick(isShowDel);
                    } else {
                        isShowDel = true;
                        history_edit_bt.setText("取消");
                        history_bottom_view.setVisibility(View.VISIBLE);
                        showDelLessonLintener.showDelClick(isShowDel);
                    }
                } else {
                    if (isShowDel) {
                        isShowDel = false;
                        history_edit_bt.setText("编辑");
                        history_bottom_view.setVisibility(View.GONE);
                        showDelNewsLintener.showDelClick(isShowDel);
                    } else {
                        isShowDel = true;
                        history_edit_bt.setText("取消");
                        history_bottom_view.setVisibility(View.VISIBLE);
                        showDelNewsLintener.showDelClick(isShowDel);
                    }
                }
                break;
            case R.id.history_tab_text1:
                // Edit mode is closed before the switch, so the new tab never starts with the
                // shared delete state or the bottom bar still showing; the tab that was in edit
                // mode is told.
                if (isShowDel) {
                    isShowDel = false;
                    history_edit_bt.setText("编辑");
                    history_bottom_view.setVisibility(View.GONE);
                    if (curFragment == 0) {
                        showDelLessonLintener.showDelClick(isShowDel);
                    } else {
                        showDelNewsLintener.showDelClick(isShowDel);
                    }
                }
                curFragment = 0;
                changeFrame(0);
                break;
            // Same reset as for the first tab: edit mode ends on the tab being left before tab 1
            // opens.
            case R.id.history_tab_text2:
                if (isShowDel) {
                    isShowDel = false;
                    history_edit_bt.setText("编辑");
                    history_bottom_view.setVisibility(View.GONE);
                    if (curFragment == 0) {
                        showDelLessonLintener.showDelClick(isShowDel);
                    } else {
                        showDelNewsLintener.showDelClick(isShowDel);
                    }
                }
                // Set after the reset so that the reset notifies the previous tab's listener.
                curFragment = 1;
                changeFrame(1);
                break;
            // These buttons are only visible in edit mode. They call only the open tab's listener
            // and do not change the edit flag.
            case R.id.history_bottom_all_bt:
                if (curFragment == 0) {
                    showDelLessonLintener.showAllClick();
                } else {
                    showDelNewsLintener.showAllClick();
                }
                break;
            case R.id.history_bottom_del_bt:
                if (curFragment == 0) {
                    showDelLessonLintener.delClcik();
                } else {
                    showDelNewsLintener.delClcik();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换fragment
     *
     * @param position fragment位置
     */
    public void changeFrame(int position) {
        // All steps share one transaction committed at the end. The tags given to add are the ones
        // initView uses to find fragments again. Positions other than 0 and 1 leave both tabs
        // hidden and every title unhighlighted.
        FragmentTransaction transaction1 = fragmentManager.beginTransaction();
        hideAllFrame(transaction1);
        changeMenuAttr(position);
        switch (position) {
            case 0:
                if (historyFragment1 == null) {
                    historyFragment1 = new HistoryFragment1();
                    transaction1.add(R.id.history_frament_view, historyFragment1, "HistoryFragment1");
                } else
                    transaction1.show(historyFragment1);
                break;
            case 1:
                if (historyFragment2 == null) {
                    historyFragment2 = new HistoryFragment2();
                    transaction1.add(R.id.history_frament_view, historyFragment2, "HistoryFragment2");
                } else
                    transaction1.show(historyFragment2);
                break;
        }
        transaction1.commit();
    }

    /**
     * 隐藏所有fragment
     *
     * @param transaction
     */
    private void hideAllFrame(FragmentTransaction transaction) {
        // Fragments that were never created stay null and are skipped.
        if (historyFragment1 != null) {
            transaction.hide(historyFragment1);
        }
        if (historyFragment2 != null) {
            transaction.hide(historyFragment2);
        }
    }

    /**
     * 改变导航栏的属性
     *
     * @param index
     */
    private void changeMenuAttr(int index) {
        // The tab at index gets color_cc0f23 for both text and underline. Every other tab gets
        // color_333333 text and a color_ffffff underline.
        for (int i = 0; i < textList.size(); i++) {
            if (index == i) {
                textList.get(i).setTextColor(getResources().getColor(R.color.color_cc0f23));
                viewList.get(i).setBackgroundColor(getResources().getColor(R.color.color_cc0f23));
            } else {
                textList.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                viewList.get(i).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            }
        }
    }
}
