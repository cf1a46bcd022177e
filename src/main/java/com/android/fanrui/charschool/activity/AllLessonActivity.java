/*
 * Shows a lesson browsing screen: a horizontal strip of range labels above a grid of lesson
 * titles. onCreate fills both lists with fixed values and hands them to their adapters, after the
 * base class has injected the layout and views. Tapping a label moves the strip adapter's current
 * item and rebinds the strip, while the grid keeps the same lessons. A back control finishes the
 * activity.
 */
package com.android.fanrui.charschool.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.LessonAdapter2;
import com.android.fanrui.charschool.adapter.LessonTypeAdapter;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.view.HorizontalListView;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_all_lesson)
public class AllLessonActivity extends BaseActivity {

    @ViewInject(R.id.all_lesson_gridview)
    private GridView all_lesson_gridview;

    @ViewInject(R.id.all_lesson_type_list)
    private HorizontalListView all_lesson_type_list;
    /**
     * Adapter for the label strip. Positions in lessonTypeList are the indexes passed to its
     * setCurrentItem.
     */
    private LessonTypeAdapter lessonTypeAdapter;
    private LessonAdapter2 lessonAdapter2;
    private List<String> lessonTypeList;
    /**
     * Entries shown in the grid. The list is built once and never replaced, so the grid content
     * does not depend on which range label is selected.
     */
    private List<Lesson> lessonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because the base class injects the content view and the
        // annotated views there. Before it runs, all_lesson_type_list and all_lesson_gridview are
        // still null.
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        lessonTypeList = new ArrayList<String>();
        lessonList = new ArrayList<>();

        lessonTypeList.add("0-29");
        lessonTypeList.add("30-59");
        lessonTypeList.add("60-89");
        lessonTypeList.add("90-119");
        lessonTypeList.add("120-149");
        lessonTypeList.add("150-179");
        lessonTypeList.add("180-209");
        lessonTypeList.add("210-239");
        lessonList.add(new Lesson("第零集—【宣传片】1"));
        lessonList.add(new Lesson("第零集—【宣传片】2"));
        lessonList.add(new Lesson("第零集—【宣传片】3"));
        lessonList.add(new Lesson("第零集—【宣传片】4"));
        lessonList.add(new Lesson("第零集—【宣传片】5"));
        lessonList.add(new Lesson("第零集—【宣传片】6"));
        lessonList.add(new Lesson("第零集—【宣传片】7"));
        lessonList.add(new Lesson("第零集—【宣传片】8"));
        lessonList.add(new Lesson("第零集—【宣传片】9"));
        lessonList.add(new Lesson("第零集—【宣传片】10"));
        lessonList.add(new Lesson("第零集—【宣传片】11"));
        lessonList.add(new Lesson("第零集—【宣传片】12"));
        lessonList.add(new Lesson("第零集—【宣传片】13"));
        lessonList.add(new Lesson("第零集—【宣传片】14"));
        lessonList.add(new Lesson("第零集—【宣传片】15"));
        lessonList.add(new Lesson("第零集—【宣传片】16"));

        lessonTypeAdapter = new LessonTypeAdapter(this, lessonTypeList);
        all_lesson_type_list.setAdapter(lessonTypeAdapter);
        // Marks index 0, the "0-29" label, as the adapter's current item before the strip is first
        // drawn.
        lessonTypeAdapter.setCurrentItem(0);

        lessonAdapter2 = new LessonAdapter2(this, lessonList);
        all_lesson_gridview.setAdapter(lessonAdapter2);
    }


    @Event(type = View.OnClickListener.class, value = R.id.all_lesson_back_layout)
    private void backClick(View view) {
        this.finish();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.all_lesson_type_list)
    private void proTypeClick(AdapterView<?> parent, View view, int position, long id) {
        lessonTypeAdapter.setCurrentItem(position);
        // The strip is told to rebind after the position changes, so its rows reflect the new
        // current item. The grid adapter is not touched.
        lessonTypeAdapter.notifyDataSetChanged();
    }
}
