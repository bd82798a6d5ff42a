/*
 * Lets an activity take a photo or pick one from the gallery, crop it, and receive the path of a
 * size-limited JPEG plus a thumbnail beside it. openCamera and pickFromGallery first reserve a
 * timestamped target file in outputUri and save its path in the "setting" preferences. The host
 * then has to send camera results (request 8208) to processOutput and gallery results (8209) with
 * their Intent to handleGalleryResult. Both of these rewrite outputUri's file downscaled and
 * upright, then open the crop screen (8210). After cropping, process reads that file again, writes
 * tmp and thumbnail files, and posts deliverResult to the UI thread. deliverResult calls the
 * listener and deletes the outputUri file.
 */
package com.dorrinex.android.kidswatch.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.eu.janmuller.android.simplecropimage.CropImage;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    /**
     * Sent to the crop screen as extras: a 1:1 aspect and a 180×180 output size.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int outputX = 180;
    private int outputY = 180;
    private PickerPopup popup;
    private Activity activity;
    /**
     * outputUri and callback are static, so every ImagePicker instance shares them and they
     * outlive activity recreation for as long as the process lives. outputUri is also mirrored in
     * preferences for when the process itself is restarted.
     */
    private static Uri outputUri;
    private static OnImageReadyListener callback;
    private Bitmap bitmap;
    private File tempFile;
    private File thumbFile;
    private boolean ready = false;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Overwrites the file at outputUri with a downsampled, upright copy of the image at path, so
     * the crop screen gets an image of bounded size. Both callers pass outputUri's own path, so
     * the source is replaced in place.
     */
    private void saveScaledImage(final String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Width divided by height, taken from the bounds-only decode. A ratio of 10.5 or more
        // counts as very wide and 0.15 or less as very tall, and each gets a larger size budget
        // along its long side.
        float ratio = (float) options.outWidth / (float) options.outHeight;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;

        if (ratio >= 10.5f) {
            options.inSampleSize = calculateInSampleSize(options, 1600, 800);

        } else if (ratio <= 0.15f) {
            options.inSampleSize = calculateInSampleSize(options, 480, 1600);

        } else {
            options.inSampleSize = calculateInSampleSize(options, 480, 800);
        }

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // A file that BitmapFactory cannot decode gives null. The user then sees image_error and
        // the file stays as it was.
        if (bitmap == null) {
            ToastUtils.showToast(activity,
                    activity.getString(R.string.image_error));
            return;
        }
        int rotate = readExifRotation(path);
        // rotateBitmap returns null after an OutOfMemoryError, having already recycled the input,
        // and in that case nothing is written.
        bitmap = rotateBitmap(bitmap, rotate);
        if (bitmap == null) {
            return;
        }

        // 保存图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Bitmap.compress writes no EXIF orientation, so the rewritten file is already upright and
        // a later readExifRotation on it returns 0 instead of rotating it twice.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            baos.writeTo(new FileOutputStream(outputUri.getPath()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理 intent#extra#output
     */
    public void processOutput() {
        ensureOutputUri();
        if (null != outputUri) {
            saveScaledImage(outputUri.getPath());
            startCrop(outputUri);
        } else {
            ToastUtils.showToast(activity,
                    activity.getString(R.string.path_error));

        }
    }

    /**
     * Reloads outputUri from the preference that prepareOutputUri wrote whenever the static field
     * is null, for example after a process restart while the camera or gallery was open. An empty
     * stored path only shows path_error, and the caller carries on.
     */
    private void ensureOutputUri() {
        if (null == outputUri) {
            SharedPreferences sp = activity.getSharedPreferences("setting",
                    Context.MODE_PRIVATE);
            String path = sp
                    .getString(ImagePicker.class.getSimpleName(), "");
            File file = FileUtils.getFile(path);
            outputUri = Uri.fromFile(file);
        }
        if (outputUri.getPath().equals("")) {
            ToastUtils.showToast(activity,
                    activity.getString(R.string.path_error));

        }
    }

    /**
     * 处理图库返回的结果
     **/
    public void handleGalleryResult(Intent data) {
        // The chosen content is copied byte for byte into outputUri's file first, so the scaling
        // and cropping below work on a local file path and not on the content Uri.
        ensureOutputUri();

        if (null == outputUri) {
            ToastUtils.showToast(activity,
                    activity.getString(R.string.path_error));

        } else {
            try {
                InputStream in = activity.getContentResolver()
                        .openInputStream(data.getData());
                FileOutputStream fileOut = new FileOutputStream(
                        outputUri.getPath());
                copyStream(in, fileOut);
                fileOut.close();
                in.close();

                saveScaledImage(outputUri.getPath());
                startCrop(outputUri);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The listener has to be stored before decoding starts, because decodeScaledBitmap uses the
     * background path and writes the thumbnail only when callback is set.
     */
    public void process(OnImageReadyListener listener) {
        callback = listener;
        if (null == outputUri) {
            SharedPreferences sp = activity.getSharedPreferences("setting",
                    activity.MODE_PRIVATE);
            String path = sp
                    .getString(ImagePicker.class.getSimpleName(), "");

            File file = FileUtils.getFile(path);

            outputUri = Uri.fromFile(file);
        }
        // No result Intent is passed in; the image is always read from outputUri's file.
        String path = outputUri.getPath();
        processSourceFile(path);

    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private String imagePrefix() {
        return "img";
    }

    public interface OnImageReadyListener {
        void onImageReady(String path);
    }

    /**
     * Reserves a new target file, image dir + "img" + yyyyMMdd_HHmmss + ".jpg", and stores its
     * path under the class's simple name so ensureOutputUri can recover it. Without external
     * storage it shows error_sd and returns, leaving outputUri as it was.
     */
    private void prepareOutputUri() {
        if (TextUtils.isEmpty(ExternalStorage.getExternalStorageDirectory())) {
            ToastUtils.showToast(activity, R.string.error_sd);
            return;
        }
        String timeStamp = DateFormatUtil.formatTime(
                System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        if (null != outputUri) {
            outputUri = null;
        }
        // The image directory has to exist before the camera or the gallery copy writes into it.
        FileUtils.ensureDirectory(
                PathUtil.getImageDir(activity));
        outputUri = Uri.fromFile(FileUtils.getFile(PathUtil
                .getImageDir(activity)
                + imagePrefix() + timeStamp + ".jpg"));
        SharedPreferences sp = activity.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ImagePicker.class.getSimpleName(), outputUri.getPath());
        // commit writes synchronously, so the path is saved before the camera or gallery activity
        // starts.
        editor.commit();
    }

    /**
     * The path given to CropImage comes from the static outputUri, or from the stored preference
     * when that is null, and not from the parameter.
     */
    private void startCrop(Uri output) {
        String path;
        if (null == outputUri) {
            SharedPreferences sp = activity.getSharedPreferences("setting",
                    activity.MODE_PRIVATE);
            path = sp
                    .getString(ImagePicker.class.getSimpleName(), "");
        } else {
            path = outputUri.getPath();
        }
        Intent i = new Intent(activity, CropImage.class);
        i.putExtra("image-path", path);
        i.putExtra("scale", true);
        i.putExtra("aspectX", aspectX);
        i.putExtra("aspectY", aspectY);
        i.putExtra("outputX", outputX);
        i.putExtra("outputY", outputY);
        activity.startActivityForResult(i, 8210);
    }

    public void openCamera() {
        prepareOutputUri();

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Ties the intent to com.android.camera only when that package has a launch entry;
        // otherwise any camera app may take the request.
        if (activity.getPackageManager().getLaunchIntentForPackage(
                "com.android.camera") != null) {
            intent.setPackage("com.android.camera");
        }

        // The camera writes the full photo straight into outputUri's file, which is where
        // processOutput reads it later.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        activity.startActivityForResult(intent,
                8208);
    }

    public void pickFromGallery() {
        prepareOutputUri();

        Intent intent = new Intent();
        // ACTION_GET_CONTENT returns a content Uri in the result Intent. handleGalleryResult then
        // copies it into the file reserved just above.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent,
                8209);
    }

    /**
     * Each of the two buttons starts its flow and then closes the popup. Any other view id only
     * closes it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_take_photo:
                    openCamera();
                    break;
                case R.id.btn_pick_photo:
                    pickFromGallery();
                    break;
            }
            dismissPopup();
        }
    };

    /**
     * The output goes to a new "tmp<millis>.jpg" in the image directory, with the thumbnail beside
     * it as "tmp<millis>_300x300.jpg". deliverResult runs on the UI thread once the file is written.
     */
    private void processSourceFile(String path) {
        if (path == null) {
            ToastUtils.showToast(activity,
                    "无法获取图片  请重试!");
            return;
        }

        // The file name comes from the current millisecond, so each run writes a new file and does
        // not overwrite results already handed to the listener.
        tempFile = FileUtils
                .getFile(PathUtil.getImageDir(activity)
                        + "tmp" + System.currentTimeMillis() + ".jpg");
        String thumbFileName = tempFile.getPath().replace(".jpg",
                "_300x300.jpg");
        thumbFile = FileUtils.getFile(thumbFileName);
        decodeScaledBitmap(path);
    }

    /**
     * Only a tempFile that exists and is zero-length is deleted and held back; every other case,
     * including a missing file, reaches the listener. Afterwards the outputUri source file is
     * deleted and outputUri is cleared, so the next pick must go through prepareOutputUri again.
     * callback stays set.
     */
    public void deliverResult() {

        if (null != tempFile) {
            if (tempFile.exists() && tempFile.length() < 1) {
                tempFile.delete();
            } else {
                if (null != callback) {
                    callback.onImageReady(tempFile.getAbsolutePath());
                }
            }
        }
        try {
            if (null != outputUri) {

                File delFile = new File(outputUri.getEncodedPath());
                if (delFile != null && delFile.exists()) {
                    delFile.delete();
                }
                outputUri = null;
            }
            dismissPopup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }

    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees for rotateBitmap. Normal, mirrored
     * and transposed tags, as well as read errors, all give 0.
     */
    private int readExifRotation(String p) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(p);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Works like saveScaledImage, but uses a 400×800 budget for ordinary shapes and RGB_565 (2
     * bytes per pixel instead of 4), then shrinks the result through compressToLimit and rotates
     * it. ratio comes from the stored dimensions before EXIF rotation, and it later picks the
     * thumbnail shape.
     */
    private void decodeScaledBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final float ratio = (float) options.outWidth / (float) options.outHeight;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        if (ratio >= 10.5f) {
            options.inSampleSize = calculateInSampleSize(options, 1600, 800);
        } else if (ratio <= 0.15f) {
            options.inSampleSize = calculateInSampleSize(options, 480, 1600);
        } else {
            // For a 4000×3000 file, the ratio of 1.33 lands in this branch. calculateInSampleSize
            // returns max(round(3000/800)=4, round(4000/400)=10) = 10, which the decoder rounds
            // down to the power of two 8, giving 500×375.
            options.inSampleSize = calculateInSampleSize(options, 400, 800);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            ToastUtils.showToast(activity,
                    activity.getString(R.string.image_error));
            return;
        } else {
            int rotate = readExifRotation(path);
            this.bitmap = rotateBitmap(compressToLimit(bitmap), rotate);
            if (this.bitmap == null) {
                return;
            }

        }

        // With no listener, the main file is written on the calling thread and no thumbnail is
        // made. deliverResult then has no callback to call.
        if (callback == null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                baos.writeTo(new FileOutputStream(tempFile));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            deliverOnUiThread(tempFile.getPath());
            return;
        }

        // With a listener, both files are written off the UI thread. The main JPEG must be
        // compressed before the thumbnail step, because cropCenterWidth, cropCenterHeight and
        // scaleBitmap recycle the bitmap they are given.
        new Thread() {

            @Override
            public void run() {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImagePicker.this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempFile);
                    baos.writeTo(fos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fos != null) {
                    try {
                        fos.close();
                        if (baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                // The thumbnail uses the same ratio thresholds: a center strip maxWidth wide for
                // very wide images, a band maxHeight tall for very tall ones, and otherwise a
                // stretch to exactly maxWidth×maxHeight.
                if (ratio >= 10.5f) {
                    ImagePicker.this.bitmap = cropCenterWidth(ImagePicker.this.bitmap);
                } else if (ratio <= 0.15f) {
                    ImagePicker.this.bitmap = cropCenterHeight(ImagePicker.this.bitmap);
                } else {
                    ImagePicker.this.bitmap = ImageScaler.scaleBitmap(ImagePicker.this.bitmap, ImageScaler.maxWidth,
                            ImageScaler.maxHeight, true);
                }

                baos = new ByteArrayOutputStream();
                ImagePicker.this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                try {
                    fos = new FileOutputStream(thumbFile);
                    baos.writeTo(fos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fos != null) {
                    try {
                        fos.close();
                        if (baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }

                deliverOnUiThread(tempFile.getPath());
            }
        }.start();

    }

    /**
     * 图片旋转
     **/
    private Bitmap rotateBitmap(Bitmap bit, int rotate) {
        // createBitmap may return the same object when nothing changes, as with rotate 0, so the
        // input is recycled only when a new bitmap was made. After an OutOfMemoryError newBit
        // stays null, the input is still recycled, and null is returned.
        if (null == bit) {
            return null;
        }
        int w = bit.getWidth();
        int h = bit.getHeight();
        int newWidth = w;
        int newHeight = h;

        Matrix mt = new Matrix();
        mt.postRotate(rotate);

        Bitmap newBit = null;
        try {
            newBit = Bitmap.createBitmap(bit, 0, 0, newWidth, newHeight, mt,
                    true);
        } catch (OutOfMemoryError e) {
        }
        if (newBit != bit) {
            bit.recycle();
        }
        return newBit;
    }

    /**
     * Frees the working bitmap before posting. deliverResult, and so the listener, runs on the UI
     * thread.
     */
    private void deliverOnUiThread(final String path) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deliverResult();
            }
        });
    }

    /**
     * Keeps a maxWidth-wide strip from the center at full height. For example, width 4000 with
     * maxWidth 600 starts the strip at x = 2000 - 300 = 1700. A bitmap too narrow for the strip is
     * kept whole.
     */
    private Bitmap cropCenterWidth(Bitmap bitmap) {
        Bitmap cropbm = null;
        if (bitmap.getWidth() / 2 - ImageScaler.maxWidth / 2 > 0) {
            cropbm = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() / 2 - ImageScaler.maxWidth / 2,
                    0, ImageScaler.maxWidth, bitmap.getHeight());
        } else {
            cropbm = Bitmap.createBitmap(bitmap,
                    0,
                    0, bitmap.getWidth(), bitmap.getHeight());
        }
        // createBitmap can hand back the input itself when the region covers the whole bitmap, and
        // recycling it then would free the result.
        if (bitmap != cropbm) {
            bitmap.recycle();
            bitmap = null;
        }
        return cropbm;
    }

    /**
     * Keeps a band maxHeight tall from the vertical center, at full width. For example, height
     * 3000 with maxHeight 800 starts the band at y = 1500 - 400 = 1100. A bitmap too short for the
     * band is kept whole.
     */
    private Bitmap cropCenterHeight(Bitmap bitmap) {
        Bitmap cropbm = null;
        if (bitmap.getHeight() / 2 - ImageScaler.maxHeight / 2 > 0) {
            cropbm = Bitmap.createBitmap(bitmap, 0,
                    bitmap.getHeight() / 2 - ImageScaler.maxHeight / 2,
                    bitmap.getWidth(), ImageScaler.maxHeight);
        } else {
            cropbm = Bitmap.createBitmap(bitmap, 0,
                    0,
                    bitmap.getWidth(), bitmap.getHeight());
        }
        if (bitmap != cropbm) {
            bitmap.recycle();
            bitmap = null;
        }
        return cropbm;
    }

    /**
     * 把bitmap压缩到100KB以内
     */
    private Bitmap compressToLimit(Bitmap bitmap) {
        // Re-encodes the JPEG at falling quality until its size in whole KB is 100 or less:
        // 103,424 bytes counts as 101 and loops again, while 102,400 counts as 100 and stops. The
        // first pass repeats quality 100, then 90, 80 and so on. The input is recycled and a new
        // bitmap decoded from the final JPEG is returned, in the default ARGB_8888 config, so
        // callers must use only the return value.
        if (bitmap == null)
            return null;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        int options = 100;
        // 循环判断压缩后图片是否大于100KB,大于继续压缩
        while (os.toByteArray().length / 1024 > 100) {
            os.reset();// 清空os
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
            options -= 10;
        }
        bitmap.recycle();
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        bitmap = BitmapFactory.decodeStream(is, null, null);
        try {
            os.close();
            is.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return bitmap;
    }

    // 尺寸压缩
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Takes the larger of the rounded height and width ratios so that both sides come near
        // their limits, and images already within both limits get 1. Because of rounding a side
        // can stay over its limit: width 1000 against 400 gives round(2.5)=3, which the decoder
        // treats as 2, leaving 500.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    private class PickerPopup extends PopupWindow {

    }

}
