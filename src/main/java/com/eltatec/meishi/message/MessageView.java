/*
 * Renders one message row and turns clicks into operations for an OnOperationListener. The adapter
 * calls setListener, setPosition, initViews and bind in that order; initViews must run before bind
 * because bind writes the views it looks up. The ImageLoadable methods expose the row's position
 * and whether a picture matches, and loadImage fills the image from the bound MessageItem.
 */
package com.eltatec.meishi.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Message;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

import java.util.Arrays;

public class MessageView extends LinearLayout implements View.OnClickListener,
		ImageLoadable {

	private Context context;
	private ImageView senderImage;
	private TextView nicknameView;
	private Button replyButton;
	private TextView categoryView;
	private TextView sendTimeView;
	private TextView contentView;
	private AlertDialog dialog;

	Message message;
	/**
	 * Stays -1 until setPosition runs.
	 */
	int position = -1;
	OnOperationListener listener;
	private MessageItem item;
	private boolean imageLoaded = false;

	public MessageView(Context context, AttributeSet ats) {
		super(context, ats);
		this.context = context;
	}

	public final void setPosition(int pos) {
		position = pos;
	}

	public final void initViews() {
		senderImage = (ImageView) findViewById(R.id.senderimage);
		nicknameView = (TextView) findViewById(R.id.nickname);
		replyButton = (Button) findViewById(R.id.reply);
		categoryView = (TextView) findViewById(R.id.messagecategory);
		sendTimeView = (TextView) findViewById(R.id.sendtime);
		contentView = (TextView) findViewById(R.id.messagecontent);

		replyButton.setOnClickListener(this);
		setOnClickListener(this);
	}

	/**
	 * A null item clears message and item but leaves the previous texts on screen; unread messages
	 * get the new_message label appended after two spaces.
	 */
	public final void bind(MessageItem messageItem) {
		if (messageItem == null) {
			this.message = null;
			this.item = null;
		} else {
			this.message = messageItem.getMessage();
			this.item = messageItem;
		}

		if (message != null && this.item != null) {
			nicknameView.setText(new StringBuilder(
					String.valueOf(message.getSender()))
					.append(message.getUnread() ? "  "
							+ context.getString(R.string.new_message) : "")
					.toString());
			sendTimeView.setText(message.getSendTime());
			contentView.setText(message.getContent());

			// Category "1" shows the reply button, "2" and "3" hide it, and any other value
			// changes neither the label nor the button, which keep their previous state.
			String category = message.getCategory();
			if (category.equals("1")) {
				categoryView.setText(context.getString(R.string.frientmessage));
				replyButton.setVisibility(VISIBLE);
			} else if (category.equals("2")) {
				categoryView.setText(context.getString(R.string.sysmessage));
				replyButton.setVisibility(GONE);
			} else if (category.equals("3")) {
				categoryView.setText(context.getString(R.string.advertisement));
				replyButton.setVisibility(GONE);
			}
		}
	}

	public final void setListener(OnOperationListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean matchesPicture(String uri, int quality) {
		return message != null &&
				quality == CacheConfig.getInstance().getQuality() &&
				uri.equals(message.getSenderPicture());
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public final void loadImage() {
		// The flag is set even when no item is bound; without a picture the default boy drawable
		// is shown.
		imageLoaded = true;
		if (item != null) {
			item.loadAvatar();
			Bitmap avatar = item.getAvatar();
			if (avatar != null) {
				senderImage.setImageBitmap(avatar);
			} else {
				senderImage.setImageResource(R.drawable.boy);
			}
		}
	}

	@Override
	public final boolean isImageLoaded() {
		return imageLoaded;
	}

	@Override
	public void onClick(View v) {
		// Reply reports operation 0, the same code as the dialog's first entry, since the dialog
		// passes the chosen index as which.
		if (v.getId() == R.id.reply) {
			listener.onOperationSelected(0, message);
		} else {
			Context contextThemeWrapper = new ContextThemeWrapper(
					getContext(), android.R.style.Theme_Light);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					contextThemeWrapper);
			builder.setTitle(contextThemeWrapper.getString(R.string.pleaseselect));
			String[] items = getResources().getStringArray(
					R.array.messageoperations);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					contextThemeWrapper, android.R.layout.simple_list_item_1,
					Arrays.asList(items));
			// No entry is preselected (-1); picking one dismisses the dialog before reporting the
			// choice.
			builder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.onOperationSelected(which, message);
							}
						}
					});
			dialog = builder.create();
			dialog.show();
		}
	}

}
