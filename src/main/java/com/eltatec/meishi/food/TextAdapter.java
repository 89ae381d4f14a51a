/*
 * Shows strings as centred text rows. When moreIndex is non-zero and within the list, the rows
 * stop at moreIndex, and that row shows a red "more" label in place of its item. A moreIndex of 0
 * shows every item with no label. previewCount and moreIndex set which rows get top and bottom
 * padding.
 */
package com.eltatec.meishi.food;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltatec.meishi.R;

import java.util.List;

public final class TextAdapter extends BaseAdapter
{
	/**
	 * Position of the "more" row; 0 turns it off.
	 */
	private int moreIndex = 0;
	/**
	 * Rows before this index get no top padding.
	 */
	private int previewCount = 4;
	private Context context = null;
	private List items = null;

	public TextAdapter(Context context, List items)
	{
		this(context, items, 0, 4);
	}

	public TextAdapter(Context context, List items, int moreIndex, int previewCount)
	{
		this.context = context;
		this.items = items;
		this.moreIndex = moreIndex;
		this.previewCount = previewCount;
	}

	/**
	 * For example, 10 items with moreIndex 6 give 7 rows, and the last is "more". With 4 items and
	 * moreIndex 6 all 4 show, and a null list gives 0.
	 */
	@Override
	public final int getCount()
	{
		int count = 0;

		if (items == null)
		{
			count = 0;
		}
		else
		{
			count = items.size();
			// 超出时只显示到“更多”项
			if (moreIndex != 0 && moreIndex <= count)
			{
				count = moreIndex + 1;
			}
		}

		return count;
	}

	@Override
	public final Object getItem(int pos)
	{
		// Expects a non-null list and a position within it.
		return items.get(pos);
	}

	@Override
	public final long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;

		String msg = "TxtAdapter: " + position;
		
		// Builds a new TextView every call and ignores convertView.
		TextView textView = new TextView(this.context);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		// 查看更多
		if (position == moreIndex && moreIndex != 0)
		{
			textView.setText(R.string.more);
			textView.setTextColor(Color.RED);
			textView.setPadding(0, 5, 0, 0);
		}
		else
		{
			// Items must be CharSequence values for this cast.
			textView.setText((CharSequence) items.get(position));
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setSingleLine();
			textView.setTextColor(Color.BLACK);
			// For example, with previewCount 4 and moreIndex 8, row 2 gets top 0 and bottom 5,
			// while row 5 gets top 5 and bottom 0. With moreIndex 0 the bottom padding is always
			// 0.
			int topPadding = (position < previewCount ? 0 : 5);
			int bottomPadding = (position >= moreIndex - previewCount ? 0 : 5);
			textView.setPadding(0, topPadding, 0, bottomPadding);
		}
		view = textView;

		return view;
	}
}
