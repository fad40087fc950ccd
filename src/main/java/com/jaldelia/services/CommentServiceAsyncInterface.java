/*
 * Receives comment post and fetch results; every false result arrives with a null payload.
 */
package com.jaldelia.services;

import com.jaldelia.models.Comment;

import java.util.List;

public interface CommentServiceAsyncInterface {
    void postCommentFinish(Boolean result, Comment comment);

    void getCommentsFinish(Boolean result, List<Comment> comments);
}
