/*
 * Shows a dialog whose only view is a QR code of the "content" argument, drawn as a 512×512
 * black-and-white bitmap and encoded as UTF-8. The text is kept in the fragment arguments rather
 * than a field, so a fragment that the system recreates with the empty constructor still has it.
 */
package com.brameria.apps.brameria.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.brameria.apps.brameria.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Dialog that shows content as a QR code.
 */
public class QRCodeDialogFragment extends DialogFragment {
    /**
     * SIZE is both the width and height asked of the encoder and the size of the bitmap, so the
     * matrix and the pixel array match one to one.
     */
    private static final int SIZE = 512;

    public QRCodeDialogFragment() {
    }

    public QRCodeDialogFragment(String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getArguments().getString("content"), BarcodeFormat.QR_CODE,
                    SIZE, SIZE, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Pixels are stored row by row. For example, x=3 and y=1 land at index 1*512+3
                    // = 515.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            image.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getActivity())
                .setView(image)
                .setPositiveButton(R.string.utils_close, null)
                .create();
    }
}
