/*
 * Supplies image rows for a cyclic list of wallpaper paths, where CyclicListAdapter turns each
 * list position into an index into imagePaths through getRealPosition and getRealCount. Each row
 * is filled by the application's shared image loader, with a progress bar shown while loading and
 * filled from the loader's progress callbacks. Once loaded, the bitmap is stretched to the
 * ImageView's current size by scaleBitmap before it is shown.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.entertaiment.bubbleLib.progress.BubbleChannelNumberProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.CyclicListAdapter;

public class WallpaperAdapter extends CyclicListAdapter {
	private static final String TAG = WallpaperAdapter.class.getSimpleName();
	private Context context;
	static DisplayImageOptions displayOptions;
	private int imageMinHeight;
	private List<String> imagePaths = new ArrayList<String>();
	@Override
	public Object getItem(int position) {
		return getPath(position);
	}
	
	public WallpaperAdapter(Context context, int imageMinHeight, List<String> imagePaths) {
		this.context = context;
		this.imageMinHeight = imageMinHeight;
		this.imagePaths = imagePaths;
		// The application's cache is trimmed each time an adapter is created.
		VideoBBApplication.trimCache();
		// Rebuilt by every constructor call and shared by all instances through this static field:
		// placeholders for empty URIs and failures, no memory or disc cache, and ALPHA_8 bitmaps.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.videobb_uil_preload)
				.showImageOnFail(R.drawable.videobb_uil_preload_eror)
				.cacheInMemory(false).cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.ALPHA_8).build();
	}

	static class WallpaperViewHolder {
		BubbleChannelNumberProgressBar progressBar;
		ImageView imageView;
	}

	public String getPath(int index) {
		// Every lookup goes through getRealPosition, so getItem and getView both read the path at
		// the mapped index.
		return imagePaths.get(getRealPosition(index));
	}

	@Override
	protected int getRealCount() {
		return imagePaths.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		View newview = view;
		WallpaperViewHolder holder;
		if (newview == null) {
			newview = LayoutInflater.from(context).inflate(R.layout.videobb_item_wallpaper_list, viewGroup, false);
			holder = new WallpaperViewHolder();
			holder.progressBar = (BubbleChannelNumberProgressBar) newview.findViewById(R.id.progress_load_wallpaper);
			holder.imageView = (ImageView) newview.findViewById(R.id.img_wallpaper);
			newview.setTag(holder);
		} else {
			holder = (WallpaperViewHolder) newview.getTag();
			// A reused row is reset to the preload image so that the previous wallpaper is not
			// shown while the new one loads.
			holder.imageView.setImageResource(R.drawable.videobb_uil_preload);
		}

		// Applied on every bind, so each row keeps at least the height given to the constructor.
		holder.imageView.setMinimumHeight(imageMinHeight);
		try {
			final WallpaperViewHolder viewHolder = holder;
			VideoBBApplication.getImageLoader().displayImage(getPath(position), holder.imageView, VideoBBApplication.getDisplayOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (viewHolder.progressBar.getVisibility() == View.GONE) {
						viewHolder.progressBar.setVisibility(View.VISIBLE);
					}
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (viewHolder.progressBar.getVisibility() == View.VISIBLE) {
						viewHolder.progressBar.setVisibility(View.GONE);
					}
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (viewHolder.progressBar.getVisibility() == View.VISIBLE) {
						viewHolder.progressBar.setVisibility(View.GONE);
					}
					// The view's size at completion time is used; a view not yet laid out reports
					// 0, and scaleBitmap then returns the bitmap unchanged.
					int desiredWidth = viewHolder.imageView.getWidth();
					int desiredHeight = viewHolder.imageView.getHeight();
					Bitmap loaded = scaleBitmap(loadedImage, desiredWidth, desiredHeight);
					viewHolder.imageView.setImageBitmap(loaded);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Integer percentage, e.g. 300 of 1200 gives 25.
					viewHolder.progressBar.setProgress(current * 100 / total);
				}
			});
		} catch (Exception ex) {
			// Any exception thrown while starting the load is printed and swallowed, so the row is
			// still returned.
			ex.printStackTrace();
		}
		return newview;
	}

	public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
		// A size below 1 leaves nothing to fit to, so the input bitmap comes back as it is.
		if (newWidth < 1 || newHeight < 1) {
			return bitmapToScale;
		}

		int width = bitmapToScale.getWidth();
		int height = bitmapToScale.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio is not kept. For example, a
		// 400x300 bitmap fitted to 200x300 gets factors 0.5 and 1.0 and comes out 200x300.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		// The filter argument is false, so the scaled bitmap is produced without bitmap filtering.
		return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
	}
}
