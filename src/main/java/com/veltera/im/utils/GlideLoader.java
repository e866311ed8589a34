/*
 * Static helpers that load images into ImageViews through Glide, each building one request chain
 * and binding it to the view. A chain sets a source, a decode mode, a crop or fit, a
 * transformation, placeholder and error images, and disk caching. The source is a URI string, a
 * file in the app's external emotions folder, or a bundled mipmap. The shorter overloads forward
 * with a size of 0. load instead blocks for a Bitmap and returns null if Glide fails.
 */
package com.veltera.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.veltera.im.R;
import com.veltera.im.view.GlideCircleImage;
import com.veltera.im.view.GlideRoundTransform;

public class GlideLoader {

    private static final String TAG = "GlideLoader";


    /**
     * Forwards with size 0, which is passed to GlideRoundTransform unchanged.
     */
    public static void LoderAvatar(Context context, String uri, ImageView imageView) {
        LoderAvatar(context, uri, imageView, 0);
    }

    public static void LoderAvatar(Context context, String uri, ImageView imageView, int size) {
        // The default head image shows while loading and also replaces a failed load;
        // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk, so a
        // repeat load of the same URI can be served from disk.
        Glide.with(context).load(uri).transform(new GlideRoundTransform(context, size)).placeholder(R.mipmap.ic_head_default).error(R.mipmap.ic_head_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    //载入圆形头像
    public static void LoderCircleAvatar(Context context, String uri, ImageView imageView) {
        Glide.with(context).load(uri).transform(new GlideCircleImage(context)).placeholder(R.mipmap.ic_head_default_circle).error(R.mipmap.ic_head_default_circle)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }


    //载入固定的头像资源，忽略uri
    public static void LoderAvatarDrawable(Context context, String uri, ImageView imageView) {
        Glide.with(context).load(R.mipmap.ic_jimaoxin).into(imageView);
    }

    //载入圆形图片
    public static void LoderCircleImage(Context context, String uri, ImageView imageView) {
        Glide.with(context).load(uri).transform(new GlideCircleImage(context)).placeholder(R.mipmap.ic_picture_default).error(R.mipmap.ic_picture_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void LoderImage(Context context, String uri, ImageView imageView) {
        LoderImage(context, uri, imageView, 0);
    }

    public static void LoderGalleryImage(Context context, String uri, ImageView imageView) {
        LoderGalleryImage(context, uri, imageView, 0);
    }

    public static void LoderChatImage(Context context, String uri, ImageView imageView) {
        // Decodes as a still bitmap, center-crops it to the view, then rounds it with a fixed
        // value of 4; unlike the other picture loaders it sets no placeholder or error image.
        Glide.with(context).load(uri).asBitmap().centerCrop().transform(new GlideRoundTransform(context, 4)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void LoderImage(Context context, String uri, ImageView imageView, int size) {
        Glide.with(context).load(uri).asBitmap().centerCrop().transform(new GlideRoundTransform(context, size)).placeholder(R.mipmap.ic_picture_default).error(R.mipmap.ic_picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void LoderGalleryImage(Context context, String uri, ImageView imageView, int size) {
        // fitCenter scales the whole bitmap to fit inside the view without cropping.
        Glide.with(context).load(uri).asBitmap().fitCenter().placeholder(R.mipmap.ic_picture).error(R.mipmap.ic_picture).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void LoderGifCoverImage(Context context, String uri, ImageView imageView) {
        Glide.with(context).load("file://" + context.getExternalFilesDir(null).getAbsolutePath() + "/emotions/" + uri).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.ic_picture_default).error(R.mipmap.ic_picture_default).into(imageView);
    }

    public static void LoderGifImage(Context context, String uri, ImageView imageView) {
        // Same path as the cover loader, but asGif keeps the animation.
        Glide.with(context).load("file://" + context.getExternalFilesDir(null).getAbsolutePath() + "/emotions/" + uri).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.ic_picture_default).error(R.mipmap.ic_picture_default).into(imageView);
    }

    public static void LoderLoadImage(Context context, String uri, ImageView imageView) {
        // Here uri is an absolute local path, and only the file scheme is prefixed.
        Glide.with(context).load("file://" + uri).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.ic_picture_default).error(R.mipmap.ic_picture_default).into(imageView);
    }

    public static Bitmap load(Context context, String url) {
        Bitmap bitmap = null;
        try {
            // get() blocks the calling thread until Glide has decoded the bitmap at its original
            // size.
            bitmap = Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an interrupted wait, is logged and the method returns the
            // initial null.
            Log.d(TAG, "load: e " + e.getMessage());
        }
        return bitmap;
    }
}
