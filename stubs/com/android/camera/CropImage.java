// Stand-in for the android-cropimage library's com.android.camera.CropImage screen: without asking, crops
// the centre of the source image (the intent's data) to aspectX:aspectY, scales it to outputX x outputY,
// writes it as JPEG to MediaStore.EXTRA_OUTPUT and returns RESULT_OK (RESULT_CANCELED when that fails).
// file: Uris are opened as files (Robolectric can't close content resolver streams without --add-opens).
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        try {
            Bitmap source;
            Uri input = getIntent().getData();
            try (InputStream in = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath()) : getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            int aspectX = getIntent().getIntExtra("aspectX", 1);
            int aspectY = getIntent().getIntExtra("aspectY", 1);
            int w = source.getWidth();
            int h = source.getHeight();
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, getIntent().getIntExtra("outputX", w), getIntent().getIntExtra("outputY", h), true);
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
