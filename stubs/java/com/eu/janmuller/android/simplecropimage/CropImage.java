package com.eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for SimpleCropImage's CropImage screen. It crops the image at the extra "image-path"
 * around its centre to the aspect "aspectX":"aspectY", scales it to "outputX" x "outputY" when
 * "scale" is set, writes it back to the same path as JPEG and finishes with RESULT_OK (or
 * RESULT_CANCELED when the image cannot be read or written). It shows no crop frame.
 */
public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";
    private static final String SCALE = "scale";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";
    private static final String OUTPUT_X = "outputX";
    private static final String OUTPUT_Y = "outputY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String path = extras == null ? null : extras.getString(IMAGE_PATH);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = extras.getInt(ASPECT_X);
        int aspectY = extras.getInt(ASPECT_Y);
        int outputX = extras.getInt(OUTPUT_X);
        int outputY = extras.getInt(OUTPUT_Y);

        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        if (extras.getBoolean(SCALE) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    setResult(RESULT_CANCELED);
                }
            }
        }
        finish();
    }
}
