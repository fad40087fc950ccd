/*
 * Lists the comments of one code, whose id arrives in the CODE_ID extra, and lets the user post
 * new ones. onCreate shows a loading dialog, installs an adapter over an empty list and asks
 * CommentService for the comments. getCommentsFinish then swaps in an adapter over the returned
 * list. Posting goes through CommentServiceHandler to CommentService, and postCommentFinish
 * appends the returned comment to whichever adapter is current. Each callback dismisses its own
 * progress dialog in a finally block.
 */
package com.jaldelia.screens.viewmessage;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jaldelia.R;
import com.jaldelia.models.Comment;
import com.jaldelia.screens.menu.ActivityBase;
import com.jaldelia.services.CommentService;
import com.jaldelia.services.CommentServiceAsyncInterface;

import java.util.ArrayList;
import java.util.List;

public class ViewMessageCommentsActivity extends ActivityBase {
    public static final String CODE_ID = "com.jaldelia.viewmessagecomments.codeid";

    private String mCodeId;
    private CommentServiceHandler mCommentServiceHandler;
    private ListView mCommentsListView;
    private EditText mPostCommentEditText;
    private Button mPostCommentButton;

    /**
     * Posting and loading use separate dialogs, so a post made during the initial load closes only
     * its own dialog.
     */
    private ProgressDialog mPostingCommentProgressDialog;
    private ProgressDialog mLoadingCommentsProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_message_comments);
        FlurryAgent.logEvent("Comments Viewed");

        mCodeId = getIntent().getStringExtra(CODE_ID);

        mCommentServiceHandler = new CommentServiceHandler(this);

        mCommentsListView = (ListView) findViewById(R.id.viewCommentsListView);
        mPostCommentEditText = (EditText) findViewById(R.id.postCommentEditText);
        mPostCommentButton = (Button) findViewById(R.id.postCommentButton);

        mPostCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The event is logged before the blank check, so rejected blank posts are
                    // counted too.
                    FlurryAgent.logEvent("New Comment Posted");
                    // Because of the trim, text made only of spaces counts as blank.
                    String commentText = mPostCommentEditText.getText().toString().trim();
                    if (commentText.length() > 0) {
                        // A new dialog is made for each post and kept in the field that
                        // postCommentFinish dismisses.
                        mPostingCommentProgressDialog = new ProgressDialog(ViewMessageCommentsActivity.this);

                        mPostingCommentProgressDialog.setTitle("Posting");
                        mPostingCommentProgressDialog.setMessage("Posting Comment...");
                        mPostingCommentProgressDialog.show();

                        mCommentServiceHandler.postComment(mCodeId, commentText);
                    }
                    else {
                        Toast.makeText(ViewMessageCommentsActivity.this, "Can't post a blank comment!", Toast.LENGTH_LONG).show();
                    }
                }
                catch (NullPointerException npe) {
                    Log.e("ViewMessageCommentsActivity", "Error getting text from comment field!", npe);
                }
            }
        });

        mLoadingCommentsProgressDialog = new ProgressDialog(this);
        mLoadingCommentsProgressDialog.setTitle("Loading");
        mLoadingCommentsProgressDialog.setMessage("Getting Comments...");
        mLoadingCommentsProgressDialog.show();
        // An empty list until the comments load, so a post shows even when the load fails.
        mCommentsListView.setAdapter(new ViewMessageCommentListViewAdapter(this, new ArrayList<Comment>()));
        // The result arrives later through getCommentsFinish.
        mCommentServiceHandler.getComments(mCodeId);
    }

    private class CommentServiceHandler implements CommentServiceAsyncInterface {
        private Context mpContext;
        private CommentService commentService;
        private CommentService.PostCommentTask postCommentTask;

        public CommentServiceHandler(Context context){
            mpContext = context;
            commentService = new CommentService();
        }

        /**
         * The result comes back through postCommentFinish on this handler.
         */
        public void postComment(String codeId, String commentText) {
            commentService.postComment(codeId, commentText, mpContext, this);
        }

        public void getComments(String codeId) {
            commentService.getComments(codeId, mpContext, this);
        }

        @Override
        public void postCommentFinish(Boolean result, Comment comment) {
            try {
                // The adapter is cast back to the type set in onCreate or getCommentsFinish. The
                // input is cleared only after the server accepts the comment, so the text is kept
                // for a retry on failure.
                if (result) {
                    // we need to update the list of comments
                    ViewMessageCommentListViewAdapter adapter = (ViewMessageCommentListViewAdapter) mCommentsListView.getAdapter();
                    adapter.addComment(comment);
                    adapter.notifyDataSetChanged();
                    mPostCommentEditText.setText("");
                }
                else {
                    Toast.makeText(mpContext, "Error Posting Comment, Try again!!!!", Toast.LENGTH_LONG).show();
                }
            }
            finally {
                mPostingCommentProgressDialog.dismiss();
            }
        }

        @Override
        public void getCommentsFinish(Boolean result, List<Comment> allComments) {
            try {
                if (result) {
                    // On failure the empty list stays and no message is shown; only the dialog
                    // closes.
                    ViewMessageCommentListViewAdapter adapter = new ViewMessageCommentListViewAdapter(ViewMessageCommentsActivity.this, allComments);
                    mCommentsListView.setAdapter(adapter);
                }
            }
            finally {
                mLoadingCommentsProgressDialog.dismiss();
            }
        }
    }
}
