/*
 * Loads bitmaps by URL off the calling thread, caching results as soft references keyed by URL. On
 * a cache hit, loadImage returns the bitmap at once. On a miss, it queues a task on the shared
 * TaskExecutor pool that runs fetchBitmap and caches the result. The task then posts the bitmap
 * through a Handler, so the ImageCallback runs on the thread that called loadImage. fetchBitmap
 * decodes an existing local file, or else downloads the image, shrinks it and optionally saves it
 * first.
 */
package com.dorrinex.android.kidswatch.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.dorrinex.android.kidswatch.util.BitmapFileUtils;
import com.dorrinex.android.kidswatch.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
    private static String TAG = "AsyncImageLoader";
    /**
     * Soft references let bitmaps be reclaimed under memory pressure; the concurrent map takes
     * writes from pool threads.
     */
    private Map<String, SoftReference<Bitmap>> cache;

    public AsyncImageLoader() {
        this.cache = new ConcurrentHashMap<>();
    }
    
    public Bitmap loadImage(final String url, final String filePath, final ImageCallback callback) {
        if (this.cache.containsKey(url)) {

            Bitmap bm = this.cache.get(url).get();
            if (bm != null) {
                // A recycled bitmap cannot be drawn, so its entry is dropped and the image is
                // fetched again.
                if (bm.isRecycled()) {
                    this.cache.remove(url);
                } else {
                    return bm;
                }
            }
        }

        // The no-argument Handler binds to the calling thread's Looper, so the caller's thread
        // needs one and the callback runs on it.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap mapUI = (Bitmap) msg.obj;
                callback.onImageLoaded(mapUI, url);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                Bitmap mapThrd = fetchBitmap(url, filePath);
                cache.put(url, new SoftReference<>(mapThrd));

                Message msg = handler.obtainMessage(0, mapThrd);
                handler.sendMessage(msg);
            }
        };
        TaskExecutor.getInstance().execute(thread);

        // On a miss the bitmap arrives later through the callback; a cache hit returns it and does
        // not call the callback.
        return null;

    }

    public static Bitmap fetchBitmap(String urlstr, String filePath) {
        Bitmap bitmapResult = null;
        if (filePath == null || !new File(filePath).exists()) {
            try {
                URL url = null;
                HttpURLConnection con = null;
                url = new URL(urlstr);
                con = (HttpURLConnection) url.openConnection();
                con.connect();
                InputStream is = null;

                is = con.getInputStream();
                bitmapResult = BitmapFactory.decodeStream(is);

                if (bitmapResult != null) {
                    // Either side above 600 pixels triggers scaling with a 600 by 600 bound, and
                    // the original is recycled to release its memory.
                    if (bitmapResult.getHeight() > 600 || bitmapResult.getWidth() > 600) {
                        Bitmap newBitmap = BitmapFileUtils.scaleBitmap(bitmapResult, 600, 600);
                        if (!bitmapResult.isRecycled()) {
                            bitmapResult.recycle();
                        }

                        bitmapResult = newBitmap;
                    }
                    if (filePath != null && filePath.length() > 0) {
                        FileUtils.ensureParentDir(filePath);

                        FileOutputStream fos = new FileOutputStream(new File(filePath));
                        if (fos != null) {
                            bitmapResult.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                        }
                        // The bitmap is recycled after saving because the result is decoded again
                        // from the saved file below.
                        bitmapResult.recycle();

                    } else {
                        is.close();
                        return bitmapResult;
                    }
                }
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmapResult = BitmapFactory.decodeFile(filePath);
        } else {
            bitmapResult = BitmapFactory.decodeFile(filePath);
        }
        return bitmapResult;
    }

    public interface ImageCallback {
        public void onImageLoaded(Bitmap bitmap, String imageUrl);
    }
}
