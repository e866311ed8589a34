/*
 * Labels a string by its first character. An ASCII letter gives its uppercase form, so "beijing"
 * gives "B", and "1" gives "热门". Empty input, "0" or any other first character gives "定位".
 */
package com.veltera.im.citypicker.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {

    public static String getFirstLetter(String string) {
        if (TextUtils.isEmpty(string)) {
            return "定位";
        }
        String letter = "定位";
        string = string.substring(0, 1);
        //正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(string).matches()) {
            letter = string.toUpperCase();
        } else if ("0".equals(string)){
            letter = "定位";
        } else if("1".equals(string)){
            letter = "热门";
        }

        return letter;
    }
}
