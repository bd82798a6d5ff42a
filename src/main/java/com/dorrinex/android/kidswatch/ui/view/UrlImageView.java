/*
 * ImageView that shows a bitmap from a local cache file and then from a URL via AsyncImageLoader,
 * optionally rounded, as either the background or the image content. load decodes the local file
 * with downsampling or falls back to a placeholder, then shows any bitmap the loader returns at
 * once and registers a callback for the later result. Every loaded bitmap passes through
 * setBitmap, which picks background or image by displayMode and, while the url field is null,
 * recycles the bitmap it set before.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.image.AsyncImageLoader;
import com.dorrinex.android.kidswatch.util.BitmapUtil;
import com.dorrinex.android.kidswatch.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <h3>UrlImageView</h3>
 * <p>可以通过url异步加载图片的ImageView</p>
 */
public class UrlImageView extends ImageView {

	/**
	 * 0 draws bitmaps as the background; any other value uses setImageBitmap. Each load call
	 * overwrites it.
	 */
	private int displayMode = 0;

	/**
	 * Static, so one value is shared by every instance; setRoundStyle and setRoundWithUrl each
	 * recompute it from roundDpSize with CommonUtils.dpToPx.
	 */
	private static int roundPixelSize = 100;

	private static int roundDpSize = 100;

	private String url = null;
	private boolean round = false;
	private boolean circle = false;

	/**
	 * 禁用flag
	 */
	private final boolean disabledFlag = false;

	/** 当前的bitmap 切换的时候需要做回收处理 */
	private Bitmap currentBitmap;

	private Handler handler;

	public UrlImageView(Context context) {
		super(context);
		// The Handler binds to the constructing thread's looper; what 0 carries a Bitmap in obj
		// that is shown through setBitmap, and other codes are ignored.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setBitmap((Bitmap) msg.obj);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setBitmap((Bitmap) msg.obj);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setBitmap((Bitmap) msg.obj);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 设置是否需要圆角
	 * 
	 * @deprecated 建议使用
	 *             {@link #setRoundWithUrl(boolean, String) }
	 */
	@Deprecated
	public void setRoundStyle(boolean round) {
		this.round = round;
		roundPixelSize = CommonUtils.dpToPx(getContext(), roundDpSize);
	}

	/**
	 * 设置是圆角且和url 同步
	 * 
	 * @param round
	 * @param url
	 */
	public void setRoundWithUrl(boolean round, String url) {
		this.round = round;
		roundPixelSize = CommonUtils.dpToPx(getContext(), roundDpSize);
		// This is the only place the url field is set; load's url parameter does not change it,
		// and setBitmap's recycling depends on it being null.
		this.url = url;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/** 仅仅回收currentBitmap */
	private void recycleBitmap() {
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param url
	 *            网络地址
	 * @param localPath
	 *            本地缓存地址
	 * @param placeholderResId
	 *            占位的图片Id
	 * @param failResId
	 *            失败后显示的图片Id
	 * @param mode
	 *            0:设置背景,其他值:设置图片
	 */
	public void load(final String url, String localPath,
			int placeholderResId, final int failResId, final int mode) {
		displayMode = mode;

		// 首次加载
		if (localPath != null && new File(localPath).exists()) {
			File localPictureFile = new File(localPath);

			// 本地图片只在需要圆角时显示
			Bitmap bitmap = decodeSampled(localPictureFile);
			// A decoded local file is shown only when round is set; otherwise it is dropped, and
			// the placeholder is not shown either, since that sits in the else branch.
			if (bitmap != null && round) {
				if (circle) {
					bitmap = BitmapUtil.toCircleBitmap(getContext(), bitmap,
							R.drawable.gps_avatar_offline);
				} else {
					bitmap = BitmapUtil.toRoundedBitmap(bitmap, roundPixelSize);
				}
				setBitmap(bitmap);
			}

		} else {
			// 否则就用一张默认的图片去展示
			if (mode != 0) {
				setImageResource(placeholderResId);
			}
		}

		if (!TextUtils.isEmpty(url)) {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			setTag(url);

			// A non-null return value is shown at once; the callback's result is shown whenever it
			// arrives.
			Bitmap cacheImage = asyncImageLoader.loadImage(url, localPath,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoaded(Bitmap imageBitmap,
								String path) {
							// On failure the fail image goes to the slot that mode selects for
							// success: the background for 0, the image content otherwise.
							if (imageBitmap == null) {
								// 加载失败的话 则显示失败的图片

								if (mode == 0) {
									setBackgroundResource(failResId);
								} else {
									setImageResource(failResId);
								}

								return;
							}

							if (round) {
								if (circle) {
									imageBitmap = BitmapUtil.toCircleBitmap(
											getContext(),
											imageBitmap,
											R.drawable.contact_detail_icon);
								} else {
									imageBitmap = BitmapUtil.toRoundedBitmap(
											imageBitmap, roundPixelSize);
								}
							}
							setBitmap(imageBitmap);
						}
					});
			if (cacheImage != null) {
				if (round) {
					if (circle) {
						cacheImage = BitmapUtil.toCircleBitmap(getContext(),
								cacheImage, R.drawable.contact_detail_icon);
					} else {
						// The cached path rounds with toRoundedCornerBitmap, while the local and
						// callback paths use toRoundedBitmap.
						cacheImage = BitmapUtil.toRoundedCornerBitmap(cacheImage,
								roundPixelSize);
					}
				}
				setBitmap(cacheImage);
			}
		}
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		// url为空时,回收之前自己set的bitmap
		if (url == null) {
			recycleBitmap();
			currentBitmap = bitmap;
		}

		if (displayMode == 0) {
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			} else {
				setBackground(new BitmapDrawable(getResources(), bitmap));
			}
		} else {
			setImageBitmap(bitmap);
		}
	}

	/** 按采样率解码本地图片文件，文件不存在时返回null */
	private Bitmap decodeSampled(File file) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null,
					options);
			in.close();
			int sampleSize = 1;
			int MAX_WIDTH = 600;
			// Doubles the sample size while both halved dimensions stay at least 600. For
			// 2400x1800, size 1 passes (1200, 900) and size 2 stops (600, 450), so the image
			// decodes at 1200x900.
			while (options.outWidth / sampleSize / 2 >= MAX_WIDTH
					&& options.outHeight / sampleSize / 2 >= MAX_WIDTH)
				sampleSize *= 2;

			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in,
					null, options);
			in.close();
		} catch (IOException e) {
		}
		// Any IOException in either pass leaves bitmap null, so callers get null instead of an
		// exception.
		return bitmap;
	}
}
