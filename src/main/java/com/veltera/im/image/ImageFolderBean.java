/*
 * Serializable holder of one image folder's id, name, path, thumbnail path, pisNum count and two
 * position values.
 */
package com.veltera.im.image;

import java.io.Serializable;

public class ImageFolderBean implements Serializable {

    private static final long serialVersionUID = 6645873496414509455L;
    public int _id;
    public String fileName;
    public String path;
    public String thumbnailsPath;
    public int pisNum = 0;
    public int position;
    public int selectPosition;

}
