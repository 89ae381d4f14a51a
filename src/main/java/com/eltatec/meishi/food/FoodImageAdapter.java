/*
 * Shows the fans' avatars as a row of image items. setImages takes the users list from a
 * FoodDetailImages holder to decide the count, and each row shows the holder's user bitmap at the
 * same position.
 */
package com.eltatec.meishi.food;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltatec.meishi.R;

import java.util.List;

public final class FoodImageAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private FoodDetailImages images = null;
	private List users = null;

	public FoodImageAdapter(Context context)
	{
		super();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the users list that the holder has at this moment. A later setUsers on the holder is
	 * not seen until setImages is called again.
	 */
	public final void setImages(FoodDetailImages images)
	{
		if (images == null)
		{
			this.users = null;
			this.images = null;
		}
		else
		{
			this.users = images.getUsers();
			this.images = images;
		}
	}

	@Override
	public final int getCount()
	{
		return users == null ? 0 : users.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		return users.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View vwItem = null;
		
		// Reuses a recycled row view when one is given and inflates a new one only otherwise.
		if (convertView != null)
		{
			vwItem = convertView;
		}
		else
		{
			vwItem = this.inflater.inflate(R.layout.fansimageitem, null);
		}
		
		ImageView fansImage = (ImageView) vwItem.findViewById(R.id.fansimage);
		Bitmap bitmap = this.images.getUserBitmap(position);
		// When the avatar is not loaded, the ImageView is left unchanged, so a reused view keeps
		// whatever it showed before.
		if (bitmap != null)
		{
			fansImage.setImageBitmap(bitmap);
		}
		
		return vwItem;
	}
}
