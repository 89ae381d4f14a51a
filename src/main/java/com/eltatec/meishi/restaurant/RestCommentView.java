/*
 * Shows one comment row with the poster's name, the comment rendered from HTML, and an avatar, and
 * forwards reply button taps to a CommentListener. bindViews must run after inflation and before
 * the setters, because they write into the child views it looks up. As an ImageLoadable, the row
 * lets an image loader match a picture URL and quality against it and load the avatar on request
 * through the CommentItem.
 */
package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.food.CommentItem;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

public class RestCommentView extends LinearLayout implements View.OnClickListener, ImageLoadable
{
    private Comment comment;
    private CommentItem commentHolder;
    // row item's index within the adapter
    private int position = -1;
    private ImageView friendImage;
    private TextView friendName;
    private TextView commentContent;
    private Button replyButton;

    private CommentListener replyListener = null;

    private boolean imageLoaded = false;

    public RestCommentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void bindViews()
    {
        this.friendImage = (ImageView) findViewById(R.id.friendimage);
        this.friendName = (TextView) findViewById(R.id.friendname);
        this.commentContent = (TextView) findViewById(R.id.commentcontent);
        this.replyButton = (Button) findViewById(R.id.btnReply);

        // Only the reply button gets this listener, so taps elsewhere on the row are not handled
        // here.
        this.replyButton.setOnClickListener(this);
    }

    public final void setPosition(final int position)
    {
        this.position = position;
    }

    /**
     * A null holder clears both fields. The text views are written only when a comment exists, so
     * otherwise they keep their previous text.
     */
    public final void setCommentHolder(final CommentItem commentHolder)
    {
        if (commentHolder == null)
        {
            comment = null;
            this.commentHolder = null;
        }
        else
        {
            comment = commentHolder.getComment();
            this.commentHolder = commentHolder;
        }
        if (comment != null)
        {
            friendName.setText(comment.getProviderUsername());
            commentContent.setText(Html.fromHtml(comment.getComment()));
        }
    }

    public final void setReplyListener(final CommentListener commentListener)
    {
        this.replyListener = commentListener;
    }

    @Override
    public final boolean matchesPicture(final String url, final int quality)
    {
        // True only when a comment is bound, the requested quality equals the current cache
        // quality, and the URL is the comment's provider picture.
        return comment != null && quality == CacheConfig.getInstance().getQuality()
                && url.equals(comment.getProviderPicture());
    }

    @Override
    public final int getPosition()
    {
        return position;
    }

    @Override
    public final void loadImage()
    {
        // Marked loaded before the holder check, so isImageLoaded reports true even when no holder
        // was bound.
        imageLoaded = true;
        if (commentHolder != null)
        {
            commentHolder.loadAvatar();
            final Bitmap bitmap = commentHolder.getAvatar();
            if (bitmap != null)
            {
                friendImage.setImageBitmap(bitmap);
            }
            else
            {
                // Without an avatar bitmap the default drawable is shown.
                friendImage.setImageResource(R.drawable.boy);
            }
        }
    }

    @Override
    public final boolean isImageLoaded()
    {
        return imageLoaded;
    }

    @Override
    public void onClick(View v)
    {
        if (replyListener == null)
        {
            return;
        }
        // comment is null when no holder is bound.
        replyListener.onCommentClick(comment);
    }

}
