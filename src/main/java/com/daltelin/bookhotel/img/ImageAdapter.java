/*
 * Feeds a Gallery with one ImageView per photo string. Each view is sized by the stored width and
 * height, center-cropped, and filled by DrawableManager.fetchDrawableOnThread. A JSON array
 * replaces the whole photo list, and the gallery then redraws.
 */
package com.daltelin.bookhotel.img;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Gallery adapter for a hotel's photos, each loaded through DrawableManager.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private final DrawableManager dm = new DrawableManager();
	private ArrayList<String> mImageIds = new ArrayList<String>();
	private String hType;
	private String hId;
	/**
	 * Both default to 0; set them before the Gallery builds views, since each new view takes its
	 * layout size from them.
	 */
	private int height;
	private int width;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public void sethType(String type) {
		hType = type;
	}

	public void sethId(String id) {
		hId = id;
	}

	/**
	 * A null array gives an empty gallery; optString turns missing or non-string entries into text
	 * rather than failing.
	 */
	public void setmImageIdsfromJson(JSONArray photos) {
		mImageIds = new ArrayList<String>();
		if (photos != null) {
			for (int i = 0; i < photos.length(); i++) {
				mImageIds.add(photos.optString(i));
			}
		}
		notifyDataSetChanged();
	}

	public void setHeight(int h) {
		height = h;
	}

	public void setWidth(int w) {
		width = w;
	}

	@Override
	public int getCount() {
		return mImageIds.size();
	}

	@Override
	public String getItem(int position) {
		return mImageIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view on every call, so each position starts its own fetch.
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		dm.fetchDrawableOnThread(getItem(position), imageView);
		return imageView;
	}
}
