/*
 * Callbacks for comment rows: selection by list position, or a click carrying its Comment.
 */
package com.eltatec.meishi.food;

import com.eltatec.meishi.data.Comment;

/**
 * 
 * @描述: 评论列表项点击监听接口<br>
 */
public interface CommentListener
{
	void onCommentSelected(int position);
	void onCommentClicked(Comment comment);
}
