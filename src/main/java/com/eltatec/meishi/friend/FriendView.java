/*
 * A list row and gallery page for one user that shows the nickname, the mood and the picture, and
 * switches between a follow button and an unfollow button based on the user's friendship value.
 * The adapter inflates it, sets the click listener and position, then calls findViews, which must
 * run before bind because bind writes to the buttons and text views. bind does not load the
 * picture; the ImageLoadable methods load it later from the bound FriendItem's bitmap.
 */
package com.eltatec.meishi.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

public class FriendView extends LinearLayout implements View.OnClickListener,
		ImageLoadable {

	private FriendClickListener clickListener;
	private boolean imageLoaded;
	private FriendItem item;
	private int position;
	private User user;

	private ImageView image;
	private TextView nickText;
	private TextView moodText;
	private Button addFollowButton;
	private Button cancelFollowButton;
	private Button sendMsgButton;

	public FriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// -1 marks a view whose row position has not been set yet.
		position = -1;
		clickListener = null;
		imageLoaded = false;

	}

	public void findViews() {
		image = (ImageView) findViewById(R.id.friendimage);
		nickText = (TextView) findViewById(R.id.friendnick);
		moodText = (TextView) findViewById(R.id.mood);
		addFollowButton = (Button) findViewById(R.id.addfollow);
		sendMsgButton = (Button) findViewById(R.id.sendmsg);
		cancelFollowButton = (Button) findViewById(R.id.cancelfollow);
		// The three buttons and the row itself share one handler, so the listener tells them apart
		// by the view it receives.
		cancelFollowButton.setOnClickListener(this);
		addFollowButton.setOnClickListener(this);
		sendMsgButton.setOnClickListener(this);
		setOnClickListener(this);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void bind(FriendItem item) {
		// A null item clears the bound user but leaves the widgets showing what they showed
		// before.
		if (item == null) {
			this.user = null;
			this.item = null;
		} else {
			this.user = item.getUser();
			this.item = item;
		}

		if (user != null && this.item != null) {
			// Friendship "1" or "3" shows the unfollow button; anything else, including null,
			// shows the follow button.
			if (user.getFriendShip() != null
					&& (user.getFriendShip().equals("1") || user
							.getFriendShip().equals("3"))) {
				cancelFollowButton.setVisibility(View.VISIBLE);
				addFollowButton.setVisibility(View.GONE);
			} else {
				addFollowButton.setVisibility(View.VISIBLE);
				cancelFollowButton.setVisibility(View.GONE);
			}
			nickText.setText(user.getNickname());
			moodText.setText(user.getMood());
		}

	}

	public void setClickListener(FriendClickListener listener) {
		clickListener = listener;
	}

	@Override
	public boolean matchesPicture(String path, int quality) {
		return user != null && quality == CacheConfig.getInstance().getQuality()
				&& path.equals(user.getPicture());
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void loadImage() {
		// This is set before the null check, so isImageLoaded reports that loading was attempted,
		// not that a bitmap exists.
		imageLoaded = true;
		if (item != null) {
			item.loadBitmap();
			Bitmap bitmap = item.getBitmap();
			// When the item has no bitmap, for example because the user has no picture path, the
			// default drawable is shown.
			if (bitmap != null)
				image.setImageBitmap(bitmap);
			else
				image.setImageResource(R.drawable.boy);
		}
	}

	@Override
	public boolean isImageLoaded() {
		return imageLoaded;
	}

	@Override
	public void onClick(View view) {
		if (clickListener != null) {
			clickListener.onItemClick(view, user);
		}
	}

}
