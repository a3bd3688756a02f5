// Stand-in for the android-cropimage library's com.android.camera.CropImageIntentBuilder: the intent starts
// the stand-in CropImage activity.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
    private final int aspectX;
    private final int aspectY;
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private int outlineColor;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this(1, 1, outputX, outputY, saveUri);
    }

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setOutlineColor(int color) {
        outlineColor = color;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class)
                .setData(sourceImage)
                .putExtra("aspectX", aspectX)
                .putExtra("aspectY", aspectY)
                .putExtra("outputX", outputX)
                .putExtra("outputY", outputY)
                .putExtra("outlineColor", outlineColor)
                .putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
    }
}
