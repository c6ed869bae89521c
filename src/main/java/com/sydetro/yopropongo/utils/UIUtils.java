package com.sydetro.yopropongo.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.sydetro.yopropongo.Constants;
import com.sydetro.yopropongo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UIUtils {

    /**
     * Writes the bitmap as a JPEG named name + ".jpg" in the app's cache folder.
     */
    public static File getFileFromBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        File file = new File(context.getCacheDir(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * The icon of a link type from Constants; any other type gets the web page icon.
     */
    public static int getSocialIcon(String type) {
        if (Constants.FACEBOOK.equals(type)) return R.drawable.ic_facebook;
        if (Constants.GOOGLE.equals(type)) return R.drawable.ic_google;
        if (Constants.TWITTER.equals(type)) return R.drawable.ic_twitter;
        if (Constants.INSTAGRAM.equals(type)) return R.drawable.ic_instagram;
        return R.drawable.ic_web;
    }
}
