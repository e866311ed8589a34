package com.veltera.baseim.utils;

/**
 * The sticker sets: file names under getExternalFilesDir(null)/emotions/, unpacked there from assets/emotions.zip.
 * The names carry no picture extension, which is how a sticker message ("pic" with one of these names as its url)
 * is told apart from a picture.
 */
public class EmotionUtils {

    public static String[] emotion_Tu = {"tu_01", "tu_02", "tu_03", "tu_04"};

    public static String[] emotion_newTu = {"newtu_01", "newtu_02", "newtu_03", "newtu_04"};

    public static String[] emotion_up = {"up_01", "up_02", "up_03", "up_04"};
}
