/*
 * Shows a two-tab favorites screen with an edit mode. In edit mode a bottom bar offers select-all
 * and delete. The activity owns the tab index (curFragment) and the edit flag (isShowDel), and it
 * forwards edit, select-all and delete taps to the current tab through ShowDelLessonLintener for
 * tab 0 or ShowDelNewsLintener for tab 1, which are registered through the public setters.
 * changeFrame hides whichever tab fragments exist, then adds the chosen one the first time or
 * shows it afterwards. onClick calls the current tab's listener directly, so that listener must be
 * set before any edit, select-all or delete tap.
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
import com.android.fanrui.charschool.fragment.FavFragment1;
import com.android.fanrui.charschool.fragment.FavFragment2;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends FragmentActivity implements View.OnClickListener {

    private FrameLayout fav_frament_view;
    private FragmentManager fragmentManager;
    private ImageView fav_back_bt;
    private TextView fav_edit_bt, fav_tab_text1, fav_tab_text2, fav_bottom_all_bt, fav_bottom_del_bt;
    private View fav_tab_line1, fav_tab_line2;
    private RelativeLayout fav_bottom_view;

    private List<TextView> textList;
    private List<View> viewList;
    /**
     * Edit-mode flag shared by both tabs. While it is true, the bottom bar is visible and the edit
     * button reads "取消".
     */
    private boolean isShowDel = false;

    /**
     * Current tab: 0 for the lesson tab and 1 for the news tab. It chooses which listener gets the
     * taps.
     */
    private int curFragment = 0;

    private FavFragment1 favFragment1;
    private FavFragment2 favFragment2;

    /**
     * One listener per tab. A setter call replaces any earlier listener for that tab.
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
     * Same callbacks for tab 1, called only while curFragment is 1.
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
        setContentView(R.layout.activity_fav);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));

        initView();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        fav_frament_view = (FrameLayout) findViewById(R.id.fav_frament_view);
        fav_back_bt = (ImageView) findViewById(R.id.fav_back_bt);
        fav_edit_bt = (TextView) findViewById(R.id.fav_edit_bt);
        fav_tab_text1 = (TextView) findViewById(R.id.fav_tab_text1);
        fav_tab_text2 = (TextView) findViewById(R.id.fav_tab_text2);
        fav_tab_line1 = findViewById(R.id.fav_tab_line1);
        fav_tab_line2 = findViewById(R.id.fav_tab_line2);
        fav_bottom_view = (RelativeLayout) findViewById(R.id.fav_bottom_view);
        fav_bottom_all_bt = (TextView) findViewById(R.id.fav_bottom_all_bt);
        fav_bottom_del_bt = (TextView) findViewById(R.id.fav_bottom_del_bt);

        // 添加view和text
        textList = new ArrayList<>();
        viewList = new ArrayList<>();
        if (null != textList)
            textList.clear();
        if (null != viewList)
            viewList.clear();
        textList.add(fav_tab_text1);
        textList.add(fav_tab_text2);
        viewList.add(fav_tab_line1);
        viewList.add(fav_tab_line2);

        fav_back_bt.setOnClickListener(this);
        fav_edit_bt.setOnClickListener(this);
        fav_tab_text1.setOnClickListener(this);
        fav_tab_text2.setOnClickListener(this);
        fav_bottom_all_bt.setOnClickListener(this);
        fav_bottom_del_bt.setOnClickListener(this);

        // After a recreation the FragmentManager has restored the tabs; take them back instead of adding copies.
        favFragment1 = (FavFragment1) fragmentManager.findFragmentByTag("FavFragment1");
        favFragment2 = (FavFragment2) fragmentManager.findFragmentByTag("FavFragment2");

        // Opens on tab 0, matching the initial curFragment value of 0.
        changeFrame(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav_back_bt:
                finish();
                break;
            // Toggles edit mode for the current tab and passes the new state to that tab's
            // listener. Starting from false, the text becomes "取消", the bar shows and
            // showDelClick(true) is called.
            case R.id.fav_edit_bt:
                if (curFragment == 0) {
                    if (isShowDel) {
                        isShowDel = false;
                        fav_edit_bt.setText("编辑");
                        fav_bottom_view.setVisibility(View.GONE);
                        showDelLessonLintener.showDelClick(isShowDel);
                    } else {
                        isShowDel = true;
                        fav_edit_bt.setText("取消");
                        fav_bottom_view.setVisibility(View.VISIBLE);
                        showDelLessonLintener.showDelClick(isShowDel);
                    }
                } else {
                    if (isShowDel) {
                        isShowDel = false;
                        fav_edit_bt.setText("编辑");
                        fav_bottom_view.setVisibility(View.GONE);
                        showDelNewsLintener.showDelClick(isShowDel);
                    } else {
                        isShowDel = true;
                        fav_edit_bt.setText("取消");
                        fav_bottom_view.setVisibility(View.VISIBLE);
                        showDelNewsLintener.showDelClick(isShowDel);
                    }
                }
                break;
            case R.id.fav_tab_text1:
                // Edit mode is left before switching tabs, so the shared isShowDel flag and the
                // bottom bar never carry over to the other tab; the tab that was in edit mode is told.
                if (isShowDel) {
                    isShowDel = false;
                    fav_edit_bt.setText("编辑");
                    fav_bottom_view.setVisibility(View.GONE);
                    if (curFragment == 0) {
                        showDelLessonLintener.showDelClick(isShowDel);
                    } else {
                        showDelNewsLintener.showDelClick(isShowDel);
                    }
                }
                curFragment = 0;
                changeFrame(0);
                break;
            case R.id.fav_tab_text2:
                if (isShowDel) {
                    isShowDel = false;
                    fav_edit_bt.setText("编辑");
                    fav_bottom_view.setVisibility(View.GONE);
                    if (curFragment == 0) {
                        showDelLessonLintener.showDelClick(isShowDel);
                    } else {
                        showDelNewsLintener.showDelClick(isShowDel);
                    }
                }
                // curFragment changes only after the reset above, so showDelClick(false) reaches
                // the tab being left, not the one being opened.
                curFragment = 1;
                changeFrame(1);
                break;
            // Select-all and delete act only on the current tab and leave isShowDel unchanged.
            case R.id.fav_bottom_all_bt:
                if (curFragment == 0) {
                    showDelLessonLintener.showAllClick();
                } else {
                    showDelNewsLintener.showAllClick();
                }
                break;
            case R.id.fav_bottom_del_bt:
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
        // Hiding, recoloring and add-or-show all go into one transaction that is committed at the
        // end. The add uses the same tags that initView looks up. A position other than 0 or 1
        // hides both tabs and highlights no title.
        FragmentTransaction transaction1 = fragmentManager.beginTransaction();
        hideAllFrame(transaction1);
        changeMenuAttr(position);
        switch (position) {
            case 0:
                if (favFragment1 == null) {
                    favFragment1 = new FavFragment1();
                    transaction1.add(R.id.fav_frament_view, favFragment1, "FavFragment1");
                } else
                    transaction1.show(favFragment1);
                break;
            case 1:
                if (favFragment2 == null) {
                    favFragment2 = new FavFragment2();
                    transaction1.add(R.id.fav_frament_view, favFragment2, "FavFragment2");
                } else
                    transaction1.show(favFragment2);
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
        // Only fragments created so far are hidden; a null field means that tab was never added.
        if (favFragment1 != null) {
            transaction.hide(favFragment1);
        }
        if (favFragment2 != null) {
            transaction.hide(favFragment2);
        }
    }

    /**
     * 改变导航栏的属性
     *
     * @param index
     */
    private void changeMenuAttr(int index) {
        // The title and underline at index get color_cc0f23. The others get color_333333 text and
        // a color_ffffff underline, which visually removes their underline.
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
