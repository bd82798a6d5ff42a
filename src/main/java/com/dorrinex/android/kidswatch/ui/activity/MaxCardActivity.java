/*
 * Shows a watch's serial number, passed in the intent, both as text and as a QR code made with
 * ZXing. createQrCode encodes the serial into a bit matrix at a pixel size derived from a dp
 * constant. It then copies that matrix into a bitmap for the image view.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.xBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 手表二维码名片：显示手表序列号(pajk_watchinfo_watch_sn)的二维码，供其他家长扫描添加。
 */
public class MaxCardActivity extends xBaseFragmentActivity {

    // 二维码边长(dp)
    private static final int QR_SIZE_DP = 240;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_max_card);

        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.max_card_title);
        }

        // Read from the "pajk_watchinfo_watch_sn" extra. The same string is shown as text and
        // encoded.
        String serialNum = getIntent().getStringExtra("pajk_watchinfo_watch_sn");
        ((TextView) findViewById(R.id.text_max_card_sn)).setText(serialNum);
        // Converts dp to pixels. For example, at density 2.0, 240 dp gives a 480-pixel square.
        int size = (int) (QR_SIZE_DP * getResources().getDisplayMetrics().density);
        // Only WriterException is caught. In that case the serial text still shows while the image
        // stays empty.
        try {
            ((ImageView) findViewById(R.id.image_max_card_qr)).setImageBitmap(createQrCode(serialNum, size));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Black modules on white, size pixels square (the code's quiet zone included).
     */
    private Bitmap createQrCode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // Width and height are read back from the matrix rather than assumed equal to the
        // requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) sits at y * width + x. For example, x=3, y=2 in a
                // 480-wide image is index 963.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride equal to width makes each run of width entries in the array one row of the
        // bitmap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
