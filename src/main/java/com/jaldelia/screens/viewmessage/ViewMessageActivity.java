/*
 * Shows one message fetched from the server for a URL, with its text, an optional image and a link
 * to its comments. onCreate sends a user with no saved auth token to login. It then takes the URL
 * from the SECRET_MESSAGE_URL extra or from the intent data and shows a loading dialog. onResume
 * posts MSG_LOAD_MESSAGE_FROM_SERVER to MessageHandler, which asks CodeServiceHandler to fetch the
 * message. CodeService reports back through scanCodeProcessFinish, which fills the views, stores
 * the code id for the comments screen and closes the dialog.
 */
package com.jaldelia.screens.viewmessage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jaldelia.R;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.data.ScanLifeUtil;
import com.jaldelia.models.Code;
import com.jaldelia.models.Message;
import com.jaldelia.screens.login.LoginActivity;
import com.jaldelia.screens.menu.ActivityBase;
import com.jaldelia.services.CodeService;
import com.jaldelia.services.CodeServiceAsyncInterface;

public class ViewMessageActivity extends ActivityBase {
    public static final String SECRET_MESSAGE_URL = "com.jaldelia.viewmessage.url";

    private CodeServiceHandler codeServiceHandler;
    private MessageHandler messageHandler;

    private String mSecretMessageUrl;
    private String mCodeId;
    private ProgressDialog mProgressDialog;
    /**
     * Set as soon as the fetch is started, not when it completes, so a later onResume does not
     * fetch again, such as after returning from the comments screen.
     */
    private boolean messageLoadedFromServer;

    private Button mViewCommentsButton;

    public static final int MSG_LOAD_MESSAGE_FROM_SERVER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("Message Viewed");
        setContentView(R.layout.activity_view_message);

        //Verify user is logged in
        String authToken = PreferenceUtil.getFromPrefs(this, "__AUTHKEY__", null);
        // finish() does not return from onCreate, so the return skips the setup below.
        if(authToken == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        //Init Message Handler
        messageHandler = new MessageHandler();
        codeServiceHandler = new CodeServiceHandler(this);

        //instantiate view comments screen
        mViewCommentsButton = (Button) findViewById(R.id.view_comments_button);
        mViewCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCodeId is set only by a successful load, so taps before then do nothing. The
                // extra key is the same string as ViewMessageCommentsActivity.CODE_ID.
                if(mCodeId != null) {
                    Intent intent = new Intent(v.getContext(), ViewMessageCommentsActivity.class);
                    intent.putExtra("com.jaldelia.viewmessagecomments.codeid", mCodeId);
                    startActivity(intent);
                }
            }
        });

        //Get message url if passed as extra
        Intent intent = getIntent();
        mSecretMessageUrl = intent.getStringExtra(SECRET_MESSAGE_URL);

        //otherwise take it from the intent data
        if(mSecretMessageUrl == null) {
            Uri uri = intent.getData();

            boolean handleUrlInMasq = false;
            //a single path segment is treated as a message url; a link with no path is not
            if (uri.getPath() != null && uri.getPath().length() > 0 && !uri.getPath().substring(1).contains("/")){
                mSecretMessageUrl = uri.toString();
                handleUrlInMasq = true;
            }

            if(!handleUrlInMasq){
                //anything else is opened in the browser
                ScanLifeUtil.launchUrlInBrowser(this, uri);
                // mSecretMessageUrl stays null on this path, so onResume never starts a load,
                // and the return shows no loading dialog.
                finish();
                return;
            }
        }

        // The dialog stays up until scanCodeProcessFinish dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Loading");
        mProgressDialog.setMessage("Getting Message...");
        mProgressDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load is requested once the activity reaches the foreground, and the flag stops it
        // from being requested again on later resumes.
        if(!messageLoadedFromServer) {
            if(mSecretMessageUrl != null) {
                messageHandler.sendEmptyMessage(MSG_LOAD_MESSAGE_FROM_SERVER);
            }
        }
    }

    /**
     * Requests other than MSG_LOAD_MESSAGE_FROM_SERVER are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg){
            switch (msg.what) {
                case MSG_LOAD_MESSAGE_FROM_SERVER:
                    codeServiceHandler.getMessageForUrl(mSecretMessageUrl);
                    messageLoadedFromServer = true;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class CodeServiceHandler implements CodeServiceAsyncInterface {
        private Context mpContext;
        private CodeService codeService;
        private CodeService.ScanCodeTask scanCodeTask;

        public CodeServiceHandler(Context context){
            mpContext = context;
            codeService = new CodeService();
        }

        @Override
        public void createProcessFinish(Boolean result, Code code) {
        }

        @Override
        public void scanCodeProcessFinish(Boolean result, Message message) {
            // The finally block closes the loading dialog on success, on failure, and when an
            // exception escapes while the views are filled; such an exception still propagates.
            try {
                if(result) {
                    // Storing the code id here is what makes the comments button respond.
                    mCodeId = message.getCodeId();
                    if (!mViewCommentsButton.isEnabled()) mViewCommentsButton.setEnabled(true);

                    TextView tv = (TextView) findViewById(R.id.view_message_text);
                    ImageView imageView = (ImageView) ViewMessageActivity.this.findViewById(R.id.view_message_image);
                    tv.setText(message.getContent());
                    if(message.getAttachment() != null) {
                        byte[] imageAsBytes = Base64.decode(message.getAttachment(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        int targetWidth = displayMetrics.widthPixels;
                        // Scales the image to the screen width and keeps its shape. A 400 by 300
                        // image on a 1080-pixel-wide screen has a ratio of 0.75 and becomes 1080
                        // by 810.
                        double aspectRatio = (double) bitmap.getHeight() / bitmap.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                else {
                    // On failure an alert is shown whose OK button only closes it. The screen
                    // stays open with no message content.
                    new AlertDialog.Builder(mpContext)
                        .setTitle("Masq Error")
                        .setMessage("We were able to read the code, but got an error.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
                }
            }
            finally {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void downloadCodeProcessFinish(Boolean result, Code code, Bitmap qrCode) {
        }

        /**
         * Starts the fetch; the result comes back to this handler through scanCodeProcessFinish.
         */
        public void getMessageForUrl(String url) {
            codeService.scanCode(url, mpContext, this);
        }
    }
}
