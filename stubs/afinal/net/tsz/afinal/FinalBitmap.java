/*
 * Stand-in for afinal's FinalBitmap (afinal is served by no registry): loads an image over HTTP
 * on a background thread into a view; an empty address or a failed load shows the load-fail image.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;

public class FinalBitmap {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Context context;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	/**
	 * Every call downloads and decodes the image again with no cache, unlike afinal's FinalBitmap,
	 * which keeps loaded bitmaps in memory and disk caches.
	 */
	public void display(final View view, final String uri) {
		if (TextUtils.isEmpty(uri)) {
			show(view, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(new URL(uri).openStream());
				} catch (Exception e) {
					// shown as the load-fail image
				}
				final Bitmap loaded = bitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						show(view, loaded);
					}
				});
			}
		}).start();
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else if (loadfailImage != 0) {
				((ImageView) view).setImageResource(loadfailImage);
			}
		} else if (bitmap != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		} else if (loadfailImage != 0) {
			view.setBackgroundResource(loadfailImage);
		}
	}
}
