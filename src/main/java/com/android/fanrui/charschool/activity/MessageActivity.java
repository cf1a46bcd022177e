/*
 * Shows a three-tab message screen inside one FrameLayout, switching tabs by hiding and showing
 * fragments rather than replacing them. Taps on the three tab containers go through onClick to
 * changeFrame, which builds a single transaction: hide every fragment created so far, recolor the
 * tab labels and underlines, then add the chosen fragment on first use or show it afterwards, and
 * commit. Fragments are created lazily and cached in fields, and each is added under a fixed tag
 * so initView can find it again after recreation. textList and viewList hold each tab's label and
 * underline in the same order, index 0 to 2, matching changeFrame's indices.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.fragment.MessageFragment1;
import com.android.fanrui.charschool.fragment.MessageFragment2;
import com.android.fanrui.charschool.fragment.MessageFragment3;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends FragmentActivity implements View.OnClickListener{

    private FrameLayout meaasge_framelayout;
    private LinearLayout message_click1,message_click2,message_click3;
    private TextView message_text1,message_text2,message_text3,message_clear_bt;
    private View message_view1,message_view2,message_view3;
    private ImageView message_back_bt;
    /**
     * Obtained at the start of initView, before anything there uses it; changeFrame relies on it
     * being set.
     */
    private FragmentManager fragmentManager;

    /**
     * Each fragment field stays null until its tab is first opened or a tagged instance is found
     * in the FragmentManager; null means not yet added, which decides add versus show in
     * changeFrame.
     */
    private MessageFragment1 messageFragment1;
    private MessageFragment2 messageFragment2;
    private MessageFragment3 messageFragment3;

    /**
     * Parallel lists: entry j in both belongs to tab j, so changeMenuAttr can style a tab's label
     * and underline with one index.
     */
    private List<TextView> textList;
    private List<View> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_b01422));
        initView();

    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();

        meaasge_framelayout = (FrameLayout) findViewById(R.id.meaasge_framelayout);

        message_click1 = (LinearLayout) findViewById(R.id.message_click1);
        message_click2 = (LinearLayout) findViewById(R.id.message_click2);
        message_click3 = (LinearLayout) findViewById(R.id.message_click3);

        message_text1 = (TextView) findViewById(R.id.message_text1);
        message_text2 = (TextView) findViewById(R.id.message_text2);
        message_text3 = (TextView) findViewById(R.id.message_text3);

        message_clear_bt = (TextView) findViewById(R.id.message_clear_bt);
        message_back_bt = (ImageView) findViewById(R.id.message_back_bt);

        message_view1 = findViewById(R.id.message_view1);
        message_view2 = findViewById(R.id.message_view2);
        message_view3 = findViewById(R.id.message_view3);

        textList = new ArrayList<>();
        viewList = new ArrayList<>();

        if(textList !=null){textList.clear();}
        if(viewList !=null){viewList.clear();}

        textList.add(message_text1);
        textList.add(message_text2);
        textList.add(message_text3);

        viewList.add(message_view1);
        viewList.add(message_view2);
        viewList.add(message_view3);

        // The tabs and the back button share this activity as their listener; onClick tells them
        // apart by view id.
        message_click1.setOnClickListener(this);
        message_click2.setOnClickListener(this);
        message_click3.setOnClickListener(this);
        message_back_bt.setOnClickListener(this);

        // After a recreation the FragmentManager has restored the tabs; take them back instead of adding copies.
        messageFragment1 = (MessageFragment1) fragmentManager.findFragmentByTag("MessageFragment1");
        messageFragment2 = (MessageFragment2) fragmentManager.findFragmentByTag("MessageFragment2");
        messageFragment3 = (MessageFragment3) fragmentManager.findFragmentByTag("MessageFragment3");

        // Opens the first tab at start; it runs after the tagged lookups so a restored fragment is
        // shown instead of a second one being added.
        changeFrame(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_back_bt:
                finish();
                break;
            case R.id.message_click1:
                changeFrame(0);
                break;
            case R.id.message_click2:
                changeFrame(1);
                break;
            case R.id.message_click3:
                changeFrame(2);
                break;
        }
    }

    /**
     * Takes 0, 1 or 2. Example: the first changeFrame(1) hides fragment 1, creates fragment 2 and
     * adds it as "MessageFragment2"; a later changeFrame(1) only shows it. Any other value hides
     * every fragment and marks every tab inactive, leaving the frame empty.
     */
    public void changeFrame(int i){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding first means at most one of the cached fragments is visible when the transaction
        // commits.
        hideAllFrame(transaction);

        changeMenuAttr(i);

        switch (i){
            case 0:
                if (messageFragment1 == null) {
                    messageFragment1 = new MessageFragment1();
                    transaction.add(R.id.meaasge_framelayout, messageFragment1, "MessageFragment1");
                } else {
                    transaction.show(messageFragment1);
                }
                break;
            case 1:
                if (messageFragment2 == null) {
                    messageFragment2 = new MessageFragment2();
                    transaction.add(R.id.meaasge_framelayout, messageFragment2, "MessageFragment2");
                } else {
                    transaction.show(messageFragment2);
                }
                break;
            case 2:
                if (messageFragment3 == null) {
                    messageFragment3 = new MessageFragment3();
                    transaction.add(R.id.meaasge_framelayout, messageFragment3, "MessageFragment3");
                } else {
                    transaction.show(messageFragment3);
                }
                break;
        }
        transaction.commit();
    }

    private void hideAllFrame(FragmentTransaction transaction)
    {
        if (messageFragment1 != null)
        {
            transaction.hide(messageFragment1);
        }

        if (messageFragment2 != null)
        {
            transaction.hide(messageFragment2);
        }

        if (messageFragment3 != null)
        {
            transaction.hide(messageFragment3);
        }
    }

    /**
     * Walks all tabs so the previously selected one is reset too: tab i gets the highlight color
     * on its label and underline, the rest get grey labels and a white underline.
     */
    private void changeMenuAttr(int i){
        for(int j=0;j<textList.size();j++){
            if(i == j){
                textList.get(j).setTextColor(getResources().getColor(R.color.color_cc0f23));
                viewList.get(j).setBackgroundColor(getResources().getColor(R.color.color_cc0f23));
            }else{
                textList.get(j).setTextColor(getResources().getColor(R.color.color_7b7f8a));
                viewList.get(j).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            }
        }
    }
}
