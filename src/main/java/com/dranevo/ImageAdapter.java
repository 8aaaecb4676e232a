/*
 * Supplies a Gallery with one 120-by-120 ImageView per drawable id in the given array, each
 * stretched to fill its square and drawn over the gallery item background taken from the current
 * theme.
 */
package com.dranevo;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The adapter of the Gallery: one ImageView a drawable id, on the theme's gallery item
 * background.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] imgs;
	private int mGalleryItemBackground;

	public ImageAdapter(Context context, int[] imgs) {
		mContext = context;
		this.imgs = imgs;
		// The background is read once here and shared by every item; getResourceId gives 0 when
		// the theme leaves it unset, and setBackgroundResource(0) then leaves the item with no
		// background.
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = a.getResourceId(
				R.styleable.Gallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are 0 to length-1.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(imgs[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// These sizes are raw pixels, not density-independent units.
		imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
		imageView.setBackgroundResource(mGalleryItemBackground);
		return imageView;
	}
}
