/*
 * Preference constants: a key name and the package-private cache file name.
 */
package com.zentatro.zn.baselibrary.base;

public class BaseConstants {
    public static final String SP_IS_FIRST = "isFirst";

    //sp缓存文件名
    static final String SP_FILE_NAME = "com.zn.sp";

}
