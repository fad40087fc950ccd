/*
 * Adapts a list of Comment objects for a ListView, drawing each as a row with the comment text,
 * the poster's email and the posting time. The adapter keeps the caller's list itself rather than
 * a copy, so addComment changes that list. The owner must call notifyDataSetChanged afterwards for
 * the new row to appear.
 */
package com.jaldelia.screens.viewmessage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelia.R;
import com.jaldelia.models.Comment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ViewMessageCommentListViewAdapter extends BaseAdapter {
    private Activity activity;
    private List<Comment> comments;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    private DateFormat dateFormat;

    private TextView mCommentTextTextView;
    private TextView mCommentPostedByTextView;
    private TextView mCommentPostedDate;

    public ViewMessageCommentListViewAdapter(Activity activity, List<Comment> comments){
        this.activity = activity;
        this.comments = comments;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Times show as year-month-day, then hour:minute on a 24-hour clock, in the US locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    public void addComment(Comment comment) {
        comments.add(comment);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position rather than anything in the comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is. Every field below is set on each call, including blanks,
        // so no old text from a recycled row remains.
        if(convertView == null) vi = inflater.inflate(R.layout.view_message_comment_list_row, parent, false);

        Comment thisComment = (Comment) getItem(position);

        mCommentTextTextView = (TextView) vi.findViewById(R.id.commentTitle);
        mCommentPostedByTextView = (TextView) vi.findViewById(R.id.commentPostedBy);
        mCommentPostedDate = (TextView) vi.findViewById(R.id.postedDate);


        if (thisComment.getText() != null && !thisComment.getText().isEmpty()) {
            String commentTextToDisplay = thisComment.getText();
            // Text over 256 characters is cut. A 300-character comment shows its first 256
            // characters followed by three dots.
            if(commentTextToDisplay.length() > 256) commentTextToDisplay = commentTextToDisplay.substring(0,256) + "...";
            mCommentTextTextView.setText(commentTextToDisplay);
        }
        else mCommentTextTextView.setText("");

        if (thisComment.getUserEmail() != null && !thisComment.getUserEmail().isEmpty()) {
            mCommentPostedByTextView.setText(thisComment.getUserEmail());
        }
        else mCommentPostedByTextView.setText("");

        if (thisComment.getCommentDate() != null) {
            mCommentPostedDate.setText(dateFormat.format(thisComment.getCommentDate()));
        }
        else mCommentPostedDate.setText("");

        return vi;
    }
}
