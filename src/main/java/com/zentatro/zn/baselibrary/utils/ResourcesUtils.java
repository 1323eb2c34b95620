/*
 * Static shortcuts for strings, arrays, bitmaps, colors, drawables, dimensions and assets. Every
 * method reaches resources through Utils.getContext(), so Utils.init must have run first, or the
 * call throws NullPointerException. The private constructor keeps the class static-only.
 */
package com.zentatro.zn.baselibrary.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资源工具类
 *
 */
public class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static Resources getResource() {
        return Utils.getContext().getResources();
    }

    public static String getStrByResId(@StringRes int resId) {
        return getResource().getString(resId);
    }

    public static String getStrByResIdWithFormat(@StringRes int resId, Object... formatArgs) {
        return String.format(getStrByResId(resId), formatArgs);
    }

    /**
     * Collects each entry's resource id, with 0 for entries that are not references. The
     * TypedArray is recycled after the loop, so it must not be read afterwards.
     */
    public static List<Integer> getListIdFromArrayRes(@ArrayRes int arrayResId) {
        TypedArray drawables = getResource().obtainTypedArray(arrayResId);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < drawables.length(); i++) {
            int id = drawables.getResourceId(i, 0);
            list.add(id);
        }
        drawables.recycle();
        return list;
    }

    /**
     * Uses the same loop as getListIdFromArrayRes but decodes each id.
     * BitmapFactory.decodeResource returns null for entries it cannot decode, so the list can
     * contain nulls.
     */
    public static List<Bitmap> getListBitmapFromArrayRes(@ArrayRes int arrayResId) {
        TypedArray drawables = getResource().obtainTypedArray(arrayResId);
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < drawables.length(); i++) {
            int id = drawables.getResourceId(i, 0);
            list.add(getBitmapFromRes(id));
        }
        drawables.recycle();
        return list;
    }

    public static Bitmap getBitmapFromRes(int rawResId){
        return BitmapFactory.decodeResource(getResource(), rawResId);
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add or remove throws
     * UnsupportedOperationException.
     */
    public static List<String> getListStringFromArrayRes(@ArrayRes int arrayResId) {
        String[] strArray = getResource().getStringArray(arrayResId);
        return Arrays.asList(strArray);
    }

    public static String[] getStrArrayFromArrayRes(@ArrayRes int arrayResId) {
        return getResource().getStringArray(arrayResId);
    }

    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(Utils.getContext(), colorResId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(Utils.getContext(), resId);
    }


    /**
     * 单位：px
     */
    public static float getDimenPx(@DimenRes int dimenResId) {
        return getResource().getDimension(dimenResId);
    }

    /**
     * 单位：px（截断取整）
     */
    public static int getDimenDp(@DimenRes int dimenResId) {
        // For a dimension that resolves to 10.6 px, getDimenPx gives 10.6, this method gives 10
        // and getDimenPs gives 11.
        return getResource().getDimensionPixelOffset(dimenResId);
    }

    /**
     * 单位：px（四舍五入取整）
     */
    public static int getDimenPs(@DimenRes int dimenResId) {
        return getResource().getDimensionPixelSize(dimenResId);
    }

    /**
     * The stream comes from the AssetManager and stays open until the caller closes it.
     */
    public static InputStream getAssets(String fileName ) throws IOException {
       return getResource().getAssets().open(fileName);
    }
}
