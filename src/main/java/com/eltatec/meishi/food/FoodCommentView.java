/*
 * Binds one comment to a list row: after the layout is inflated, initViews must run first so the
 * child fields exist, then setCommentItem fills the provider name and the HTML-rendered comment
 * text. Image loading goes through the ImageLoadable methods: matchesPicture and getPosition
 * identify the row, and loadImage loads the avatar via the CommentItem and shows it or a default
 * picture. The reply button forwards the bound comment to the CommentListener.
 */
package com.eltatec.meishi.food;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

/**
 * View for Comment of a Food item
 * 
 */
public class FoodCommentView extends LinearLayout implements OnClickListener, ImageLoadable {
	
	private ImageView avatarImage;
	private TextView friendName;
	private TextView commentContent;
	private Button replyButton;
	
	/**
	 * Taken from the bound CommentItem so matchesPicture and onClick can read it directly; null
	 * while no item is bound.
	 */
	private Comment comment;
	private CommentItem commentItem;
	/**
	 * Stays -1 until setPosition is called; getPosition returns it.
	 */
	private int position = -1;
	/**
	 * Only ever set to true in this class, by loadImage.
	 */
	private boolean loaded = false;
	private CommentListener replyListener;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public FoodCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Initialize view
	 */
	public final void initViews() {
		// Must run before setCommentItem or loadImage, since both use these child views.
		avatarImage = (ImageView)findViewById(R.id.friendimage);
		friendName = (TextView)findViewById(R.id.friendname);
		commentContent = (TextView)findViewById(R.id.commentcontent);
		replyButton = (Button)findViewById(R.id.reply);
		replyButton.setOnClickListener(this);
	}

	/**
	 * Set position of this view in list
	 * @param position
	 */
	public final void setPosition(final int position) {
		this.position = position;
	}
	
	/**
	 * Set CommentItem for this view
	 * @param commentItem
	 */
	public final void setCommentItem(final CommentItem commentItem) {
		if (commentItem == null) {
			comment = null;
			this.commentItem = null;
		} else {
			comment = commentItem.getComment();
			this.commentItem = commentItem;
		}
		
		friendName.setText(comment.getProviderUsername());
		// The comment is parsed as HTML, so markup in it is shown as styled text rather than raw
		// tags.
		commentContent.setText(Html.fromHtml(comment.getComment()));
	}

	/**
	 * Set comment reply listener
	 * @param listener
	 */
	public final void setReplyListener(final CommentListener listener) {
		replyListener = listener;
	}

	@Override
	public final boolean matchesPicture(final String url, final int cat) {
		if (comment == null) {
			return false;
		}
		// Only the configured quality category can match, and only the bound comment's provider
		// picture URL.
		return cat == CacheConfig.getInstance().getQuality() && url.equals(comment.getProviderPicture());
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public final void loadImage() {
		// Set before the null check, so isImageLoaded reports true even when no item is bound.
		loaded = true;
		if (commentItem != null) {
			// loadAvatar returns at once if a bitmap is already held, so calling this again reuses
			// it.
			commentItem.loadAvatar();
			
			Bitmap avatarBmp = commentItem.getAvatar();
			if (avatarBmp != null) {
				avatarImage.setImageBitmap(avatarBmp);
			} else {
				// Default picture when the provider has no picture URL or loading returned null.
				avatarImage.setImageResource(R.drawable.boy);
			}
		}		
	}

	@Override
	public final boolean isImageLoaded() {
		return loaded;
	}

	@Override
	public void onClick(final View v) {
		if (replyListener != null) {
			// Passes the currently bound comment, which is null if none was set.
			replyListener.onCommentClicked(comment);
		}
	}

}
