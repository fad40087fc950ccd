/*
 * Posts a comment for a code and fetches all comments of a code from the remote service. Each
 * public method creates a new AsyncTask and executes it. doInBackground sends the request and
 * keeps the raw response in task fields. onPostExecute then runs on the main thread, checks for
 * status 200, maps the JSON to Comment objects with Gson and calls the given
 * CommentServiceAsyncInterface. The saved auth token from preferences is added as a header
 * whenever present. The outer task fields hold the latest task of each kind and are cleared when a
 * task of that kind finishes.
 */
package com.jaldelia.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.models.Comment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommentService {
    private static String POST_COMMENT_URL = "https://service.example/comment";
    private static String FETCH_COMMENTS_URL = "https://service.example/comments";

    private PostCommentTask postCommentTask = null;

    private GetCommentsTask getCommentsTask = null;

    /**
     * The delegate is passed in explicitly, so the context serves only to read preferences. Call
     * on the main thread, as AsyncTask.execute requires.
     */
    public void postComment(String codeId, String commentText, Context aContext, CommentServiceAsyncInterface delegate) {
        postCommentTask = new PostCommentTask(codeId, commentText, aContext, delegate);
        postCommentTask.execute((Void) null);
    }

    public void getComments(String codeId, Context aContext, CommentServiceAsyncInterface delegate) {
        getCommentsTask = new GetCommentsTask(codeId, aContext, delegate);
        getCommentsTask.execute((Void) null);
    }

    /**
     * Sends one comment and returns the server's stored copy as a Comment.
     */
    public class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "PostCommentTask";
        public CommentServiceAsyncInterface delegate = null;
        private String mCodeId;
        private String mCommentText;
        private Context mContext;
        private Comment comment;
        private JSONObject responseData, data;
        private HttpResponse response;

        private PostCommentTask(String codeId, String commentText, Context aContext) {
            // Uses the context itself as the delegate; the cast fails here if it does not
            // implement the interface.
            this(codeId, commentText, aContext, (CommentServiceAsyncInterface) aContext);
        }

        public PostCommentTask() {

        }

        public PostCommentTask(String codeId, String commentText, Context aContext, CommentServiceAsyncInterface asyncResponse) {
            mCodeId = codeId;
            mCommentText = commentText;
            mContext = aContext;
            delegate = asyncResponse;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(POST_COMMENT_URL);
                post.setHeader("Accept", "application/JSON");
                post.setHeader("Content-type", "application/json");
                if (PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null) != null)
                    post.setHeader("X-AUTH-TOKEN", PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null));

                // The body is a two-key object, for codeId 7 and text hi: codeId 7, commentText
                // hi. org.json drops a key whose value is null, so a null comment text sends only
                // codeId.
                this.data = new JSONObject();

                data.put("codeId", mCodeId);
                data.put("commentText", mCommentText);

                StringEntity ent = new StringEntity(this.data.toString(), "UTF-8");

                post.setEntity(ent);

                response = client.execute(post);

                String responseStr = EntityUtils.toString(response.getEntity());
                Log.v(TAG, responseStr);
                // The reply must be a JSON object or the task ends with false; its status is
                // judged later in onPostExecute.
                this.responseData = new JSONObject(responseStr);
            } catch (Exception e) {
                Log.v(TAG, e.toString());
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Gson gson;
            // Gives true and the parsed Comment only for status 200; other statuses and earlier
            // failures give false and null. If Gson or the delegate throws, the exception is
            // logged and the delegate may get no callback.
            postCommentTask = null;

            if (success) {
                try {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        gson = new Gson();
                        comment = gson.fromJson(String.valueOf(responseData), Comment.class);

                        delegate.postCommentFinish(true, comment);
                    } else {
                        delegate.postCommentFinish(false, null);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            } else {
                try {
                    delegate.postCommentFinish(false, null);
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Fetches every comment of one code as a list.
     */
    public class GetCommentsTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "GetCommentsTask";

        public CommentServiceAsyncInterface delegate = null;
        private String mCodeId;
        private JsonObject responseData;
        private String responseStr;
        private HttpResponse response;
        private Context mContext;
        private List<Comment> allComments;
        private JsonArray responseArray;
        private Comment aComment;

        public GetCommentsTask() {

        }

        public GetCommentsTask(String codeId, Context context, CommentServiceAsyncInterface asyncResponse) {
            mCodeId = codeId;
            mContext = context;
            delegate = asyncResponse;
        }

        private GetCommentsTask(String codeId, Context context) {
            this(codeId, context, (CommentServiceAsyncInterface) context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();

                // No request is made without a code id; the delegate then gets false.
                if (mCodeId == null)
                    return false;

                // For codeId 7 the request goes to the comments path followed by /7.
                String url = FETCH_COMMENTS_URL + "/" + mCodeId;

                Log.v(TAG, url);

                HttpGet get = new HttpGet(url);


                get.setHeader("Accept", "application/JSON");
                get.setHeader("Content-type", "application/json; Charset=UTF-8");
                if (PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null) != null)
                    get.setHeader("X-AUTH-TOKEN", PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null));

                response = client.execute(get);

                responseStr = EntityUtils.toString(response.getEntity());

                JsonParser parser = new JsonParser();
                // The cast assumes the top level is an object; a top-level array or primitive
                // throws ClassCastException and ends the task with false. A comments value that is
                // not an array throws the same way below.
                responseData = (JsonObject) parser.parse(responseStr);

                // This is null when the "comments" key is missing, which onPostExecute reports as a
                // failure.
                responseArray = responseData.getAsJsonArray("comments");

                Log.v(TAG, responseStr);
            } catch (Exception e) {
                Log.v(TAG, e.toString());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Gson gson;
            // Success needs both status 200 and a comments array. Each element is mapped to a
            // Comment in order, and an empty array gives true with an empty list. If Gson fails on
            // an element or the delegate throws, the exception is logged and the delegate may not
            // be called.
            getCommentsTask = null;

            if (success) {
                try {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && responseArray != null) {
                        allComments = new ArrayList<Comment>();
                        gson = new Gson();

                        for (int i = 0; i < responseArray.size(); i++) {
                            aComment = gson.fromJson(responseArray.get(i), Comment.class);
                            allComments.add(aComment);
                        }
                        delegate.getCommentsFinish(true, allComments);
                    } else {
                        delegate.getCommentsFinish(false, null);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            } else {
                try {
                    delegate.getCommentsFinish(false, null);
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            }
        }
    }

}
