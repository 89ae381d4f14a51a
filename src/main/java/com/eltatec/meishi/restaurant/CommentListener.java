package com.eltatec.meishi.restaurant;

import com.eltatec.meishi.data.Comment;

public interface CommentListener
{
    public void onCommentClick(Comment comment);
}
