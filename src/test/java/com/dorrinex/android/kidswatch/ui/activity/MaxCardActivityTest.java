/*
 * Starts the card screen with a serial number in the intent extra. It decodes the bitmap shown in
 * the QR image view with ZXing and expects the same serial back.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxCardActivityTest {

    @Test
    public void theCardShowsAQrCodeOfTheSerialNumber() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaxCardActivity.class)
                .putExtra("pajk_watchinfo_watch_sn", "SN150001");
        MaxCardActivity card = Robolectric.buildActivity(MaxCardActivity.class, intent).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.image_max_card_qr)).getDrawable()).getBitmap();
        // Pixels are copied row by row as packed ARGB ints, the form RGBLuminanceSource takes; the
        // stride equals the bitmap width.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white; decode throws if no code is
        // found, which fails the test.
        assertEquals("SN150001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
