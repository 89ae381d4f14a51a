/*
 * Row strip built on Gallery that, after every layout, asks each child implementing ImageLoadable
 * that has not loaded yet to load its image. update and refresh reuse VerticalListView's static
 * scans, so both list kinds match and reload images the same way.
 */
package com.eltatec.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * 横向列表: 由适配器生成各项, 横向滑动, 点击项通知 OnItemClickListener.
 * 布局后对实现 ImageLoadable 的项调用 loadImage.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children can change between layouts, so the scan repeats on each one; isImageLoaded
		// keeps a child from loading twice.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageLoadable && !((ImageLoadable) child).isImageLoaded()) {
				((ImageLoadable) child).loadImage();
			}
		}
	}

	/** 是否有已加载的项显示该图片 */
	public boolean update(String path, int quality) {
		return VerticalListView.update(this, path, quality);
	}

	/** 重新显示已加载项的图片 */
	public void refresh() {
		VerticalListView.refresh(this);
	}
}
