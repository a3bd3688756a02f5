/*
 * Plain holder that groups a bitmap, a mask bitmap and the ImageView they belong to, with no
 * behaviour of its own.
 */
package com.brameria.apps.brameria.lazylist;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class MaskObject {
    public Bitmap bmp;
    public Bitmap mask;
    public ImageView imageView;
}
