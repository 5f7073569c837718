package com.lannovio.wallpapers13;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * The gallery's pictures: position i shows drawable mImageIds[i], which is pic_ mIdToPic.get(i).
 */
public class ImageAdapter extends BaseAdapter{
	private Context context = null;
	private int[] mImageIds = null;
	private HashMap<Integer,Integer> mIdToPic = null;
	public ImageAdapter(Context context,int[] mImageIds,HashMap<Integer,Integer> mIdToPic){
		this.context = context;
		this.mImageIds = mImageIds;
		this.mIdToPic = mIdToPic;
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(mImageIds[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	/**
	 * The pic_ number of the picture selected in the gallery, the one the person has in front of them.
	 */
	public int getCurrentID(){
		Gallery gallery = ((Activity)context).findViewById(R.id.gallery);
		return mIdToPic.get(gallery.getSelectedItemPosition());
	}
}
