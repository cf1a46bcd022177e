/*
 * An Animation that rocks a view back and forth around its center by up to 5 degrees, one sine
 * period per repetition. initialize records the view size that applyTransformation needs for the
 * pivot, so the framework must call it before any frame is drawn. getCustomRotateAnim hands out
 * one shared instance.
 */
package com.android.fanrui.charschool.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 左右小幅摆动的旋转动画（删除模式下图片抖动），绕 view 中心转。
 */
public class CustomRotateAnim extends Animation {

    private static CustomRotateAnim rotateAnim;
    private int mWidth, mHeight;

    public static CustomRotateAnim getCustomRotateAnim() {
        if (rotateAnim == null) {
            rotateAnim = new CustomRotateAnim();
        }
        return rotateAnim;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // Stores the animated view's size; the pivot is half of each.
        mWidth = width;
        mHeight = height;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 一个周期内 0 -> 5° -> -5° -> 0
        float degrees = (float) Math.sin(interpolatedTime * Math.PI * 2) * 5;
        // The pivot is the view's center, e.g. (50, 20) for a 100x40 view.
        t.getMatrix().setRotate(degrees, mWidth / 2f, mHeight / 2f);
    }
}
