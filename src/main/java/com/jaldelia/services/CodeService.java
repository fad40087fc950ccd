/*
 * Talks to the remote code service through three one-shot background tasks. The first creates a
 * code. The second checks that a code exists and renders its QR image. The third fetches whatever
 * a scanned URL returns. Each public method builds a fresh AsyncTask and executes it.
 * doInBackground makes the blocking HTTP call and keeps the response in task fields. onPostExecute
 * then runs on the main thread, checks for status 200, maps the body to a model and calls a
 * CodeServiceAsyncInterface. A saved auth token from preferences is attached when present, and the
 * scan task sends it only to the service's own host.
 */
package com.jaldelia.services;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaldelia.data.PreferenceUtil;
import com.jaldelia.data.QREncoder;
import com.jaldelia.models.Code;
import com.jaldelia.models.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CodeService {
    /**
     * Creation endpoint; isServiceUrl also takes its host and port to decide which scanned URLs
     * may receive the auth token.
     */
    private static String CODE_CREATION_URL = "https://service.example/code";
    /**
     * DownloadCodeTask appends a slash and the code's url, so a url of abc gets a GET on this path
     * followed by /abc.
     */
    private static String CODE_DOWNLOAD_URL = "https://service.example/qrcode";
    private static String UPLOAD_ATTACHMENT_URL = "https://service.example/message/upload";

    /**
     * Most recently started creation task. Each call replaces it because an AsyncTask can be
     * executed only once. It is set to null when a creation task finishes or is cancelled.
     */
    private CreateCodeTask mCreateCodeTask = null;

    private DownloadCodeTask mDownloadCodeTask = null;

    private ScanCodeTask mScanCodeTask = null;

    /**
     * The context must implement CodeServiceAsyncInterface because the task casts it to get its
     * delegate; otherwise the cast fails here, on the caller's thread, before anything runs. Call
     * from the main thread, as AsyncTask.execute requires. The task modifies newCode itself.
     */
    public void createCode(Code newCode, Context aContext) {
        mCreateCodeTask = new CreateCodeTask(newCode, aContext);
        mCreateCodeTask.execute((Void) null);
    }

    /**
     * Same contract as createCode: the context doubles as the delegate, and the result arrives
     * through downloadCodeProcessFinish.
     */
    public void downloadCode(Code newCode, Context aContext) {
        mDownloadCodeTask = new DownloadCodeTask(newCode, aContext);
        mDownloadCodeTask.execute((Void) null);
    }

    /**
     * Unlike the other two, the delegate is passed separately, so the context need not implement
     * the interface; aURL is the raw text read from a scanned code.
     */
    public void scanCode(String aURL, Context aContext, CodeServiceAsyncInterface delegate) {
        mScanCodeTask = new ScanCodeTask(aURL, aContext, delegate);
        mScanCodeTask.execute((Void) null);
    }

    /**
     * Fetches the JSON document behind a scanned URL and hands it back as a Message.
     */
    public class ScanCodeTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "ScanCodeTask";
        public CodeServiceAsyncInterface delegate = null;
        private Context mContext;
        private String mURL;
        private Message message;
        private JSONObject responseData;
        private HttpResponse response;

        private ScanCodeTask(String aURL, Context aContext, CodeServiceAsyncInterface asyncResponse) {
            mContext = aContext;
            delegate = asyncResponse;
            mURL = aURL;
        }

        private ScanCodeTask(String aURL, Context aContext) {
            // Falls back to treating the context as the delegate; the cast fails at construction
            // if it does not implement the interface.
            this(aURL, aContext, (CodeServiceAsyncInterface) aContext);
        }

        public ScanCodeTask() {
            mDownloadCodeTask = null;
        }

        /**
         * True only for an https URL whose host matches the creation URL's host, ignoring case,
         * and whose port matches too. Uri.getPort returns -1 when no port is written. So a link to
         * the service host with no port passes, while the same link with :443 written out fails
         * because 443 is not -1. A plain http link fails as well.
         */
        private boolean isServiceUrl(String url) {
            Uri target = Uri.parse(url);
            Uri service = Uri.parse(CODE_CREATION_URL);
            return "https".equalsIgnoreCase(target.getScheme())
                    && target.getHost() != null
                    && target.getHost().equalsIgnoreCase(service.getHost())
                    && target.getPort() == service.getPort();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(mURL);
                get.setHeader("Accept", "application/JSON");
                get.setHeader("Content-type", "application/json");
                // The token is sent only when isServiceUrl accepts the scanned address, so a code
                // pointing at another server is fetched without it.
                if (isServiceUrl(mURL) && PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null) != null)
                    get.setHeader("X-AUTH-TOKEN", PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null));
                response = client.execute(get);

                String responseStr = EntityUtils.toString(response.getEntity());
                // The body must be a JSON object; an array, an HTML page or an empty body makes
                // the constructor throw, and the catch turns that into false. Any HTTP status
                // still counts as success here, since the status is judged in onPostExecute.
                this.responseData = new JSONObject(responseStr);
                Log.v(TAG, responseStr);
            } catch (Exception e) {
                Log.v(TAG, e.toString(), e);
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            Gson gson;
            // A true result only means a JSON body arrived; the delegate gets true only if the
            // status is also 200. If Gson cannot fit the body to Message, or the delegate throws,
            // the exception is logged and swallowed, so the delegate may get no callback at all.
            mScanCodeTask = null;

            if (success) {
                try {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        gson = new Gson();

                        // The org.json object is turned back into text with String.valueOf and
                        // reparsed by Gson into the Message model.
                        message = gson.fromJson(String.valueOf(responseData), Message.class);

                        delegate.scanCodeProcessFinish(true, message);
                    } else {
                        delegate.scanCodeProcessFinish(false, null);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            } else {
                try {
                    delegate.scanCodeProcessFinish(false, null);
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            }
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so the delegate is
            // never called for a cancelled scan.
            mScanCodeTask = null;
        }
    }

    /**
     * Confirms that a code exists on the server and then renders a QR image for it; only the
     * reply's status is used, never its body.
     */
    public class DownloadCodeTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "DownloadCodeTask";
        public CodeServiceAsyncInterface delegate = null;
        private Code mCode;
        private Context mContext;
        private JSONObject responseData;
        private HttpResponse response;
        private Bitmap mQRCode;

        private DownloadCodeTask(Code aCode, Context aContext) {
            mContext = aContext;
            // The cast fails at construction if the context does not implement
            // CodeServiceAsyncInterface.
            delegate = (CodeServiceAsyncInterface) aContext;
            mCode = aCode;
        }

        public DownloadCodeTask() {
            mDownloadCodeTask = null;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                HttpClient client = new DefaultHttpClient();

                // A code without a url cannot be addressed, so the task reports failure without
                // any network call.
                if (mCode.getUrl() == null)
                    return false;
                String url = CODE_DOWNLOAD_URL + "/" + mCode.getUrl();
                Log.v(TAG, url);
                HttpGet get = new HttpGet(url);

                get.setHeader("Accept", "application/JSON");
                get.setHeader("Content-type", "application/json; Charset=UTF-8");

                if (PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null) != null)
                    get.setHeader("X-AUTH-TOKEN", PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null));

                response = client.execute(get);


                // The bitmap is built locally from the service's base address plus the code's url,
                // not from the downloaded data. It is produced whatever status the GET returned,
                // and onPostExecute discards it unless the status is 200.
                mQRCode = QREncoder.encodeQRCode(mContext, "https://service.example/" + mCode.getUrl(), 300 , true);

            } catch (Exception e) {
                Log.v(TAG, e.toString());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDownloadCodeTask = null;

            if (success) {
                try {
                    // On 200 the same Code object that was passed in is handed back with the
                    // bitmap; on any other status or an earlier failure both are null.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        delegate.downloadCodeProcessFinish(true, mCode, mQRCode);
                    } else {
                        delegate.downloadCodeProcessFinish(false, null, null);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            } else {
                try {
                    delegate.downloadCodeProcessFinish(false, null, null);
                } catch (Exception e) {
                    Log.v(TAG, e.toString(), e);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mDownloadCodeTask = null;
        }
    }

    /**
     * Resolves the circle's member contacts to phone numbers and email addresses, posts the code
     * as JSON and reads the created code back.
     */
    public class CreateCodeTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "CreateCodeTask";
        public CodeServiceAsyncInterface delegate = null;
        private Code mCode;
        private Context mContext;
        private JSONObject responseData, data;
        private HttpResponse response;

        private CreateCodeTask(Code aCode, Context aContext) {
            mContext = aContext;
            delegate = (CodeServiceAsyncInterface) aContext;
            mCode = aCode;
        }

        public CreateCodeTask() {
            mCreateCodeTask = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(CODE_CREATION_URL);

                post.setHeader("Accept", "application/JSON");
                post.setHeader("Content-type", "application/json");

                if (PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null) != null)
                    post.setHeader("X-AUTH-TOKEN", PreferenceUtil.getFromPrefs(mContext, "__AUTHKEY__", null));

                // The pattern has to match what the server emits, since onPostExecute parses the
                // reply with the same pattern.
                Gson gson = new GsonBuilder().setDateFormat("MMMM dd, yyyy, h:mm a z").create();

                // retrieve members' phone numbers and email addresses
                List<String> contactURIs = mCode.getCircle().getMemberUris();
                // A list rather than a set. Each contact's numbers and emails are deduplicated,
                // but two contacts that share an address both add it, so it appears twice.
                List<String> contactIds = new ArrayList<String>();
                StrictMode.ThreadPolicy pol = StrictMode.getThreadPolicy();
                // Contact lookups run with disk writes permitted on this thread. The previous
                // policy is saved first and restored after the loop.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(pol).permitDiskWrites().build());
                for (String contactUri : contactURIs) {
                    contactIds.addAll(retrieveContactPhoneNumbers(Uri.parse(contactUri)));
                    contactIds.addAll(retrieveContactEmailAddresses(Uri.parse(contactUri)));
                }
                StrictMode.setThreadPolicy(pol);

                // This changes the caller's Code in place: member URIs are replaced by the
                // resolved numbers and addresses. Nulling the URIs keeps them out of the JSON,
                // because Gson omits null fields by default.
                mCode.getCircle().setMembers(contactIds);
                mCode.getCircle().setMemberUris(null);

                // prepare code object for transmission
                String jsonCode = gson.toJson(mCode);

                // The Gson output is reparsed into a JSONObject before sending; a code that does
                // not serialize to a JSON object throws and ends the task with false.
                this.data = new JSONObject(jsonCode);
                StringEntity ent = new StringEntity(this.data.toString(), "UTF-8");
                post.setEntity(ent);
                response = client.execute(post);

                String responseStr = EntityUtils.toString(response.getEntity());
                Log.v(TAG, responseStr);
                // As in the scan task, any status counts as success here if the body parses as a
                // JSON object.
                this.responseData = new JSONObject(responseStr);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return false;
            }
            return true;
        }

        /**
         * Returns the distinct normalized numbers of one contact. The contact id is the last path
         * segment of its URI, so a URI ending in /contacts/42 queries phone rows with CONTACT_ID
         * 42. Rows whose normalized form is null or empty are skipped, which leaves out numbers
         * the provider could not normalize. Any exception ends the scan and returns what was
         * collected so far, possibly an empty set; the cursor is closed either way.
         */
        private Set<String> retrieveContactPhoneNumbers(Uri contactUri) {
            Cursor cursor = null;
            String primaryMobile = "";
            Set<String> allNumbers = new HashSet<String>();

            try {
                String id;
                id = contactUri.getLastPathSegment();

                cursor = mContext.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{id}, null);

                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

                int typeInt;

                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        String phoneNumber = cursor.getString(phoneIdx);
                        if (phoneNumber == null || phoneNumber.length() == 0) {
                            cursor.moveToNext();
                            continue;
                        }
                        // TYPE is read only to spot the first mobile number; every non-empty
                        // number is added whatever its type.
                        typeInt = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // remember the first mobile number
                        if (typeInt == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE && primaryMobile.equals(""))
                            primaryMobile = phoneNumber;
                        allNumbers.add(phoneNumber);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return allNumbers;
        }

        /**
         * Same pattern for email rows. Email.DATA holds the address, and null or empty rows are
         * skipped. Duplicates collapse in the set, and a failure yields the partial set with the
         * cursor closed.
         */
        public Set<String> retrieveContactEmailAddresses(Uri contactUri){
            Cursor cursor = null;
            Set<String> allEmails = new HashSet<String>();
            try{
                String id = contactUri.getLastPathSegment();

                cursor = mContext.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                        new String[]{id}, null);

                int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                if (cursor.moveToFirst()){
                    while (cursor.isAfterLast() == false) {
                        String emailAddress = cursor.getString(emailIdx);
                        if (emailAddress == null || emailAddress.length() == 0) {
                            cursor.moveToNext();
                            continue;
                        }
                        allEmails.add(emailAddress);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e){
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }

            return allEmails;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Gson gson;
            // On 200 the reply is parsed with the same date pattern used for the request and
            // replaces mCode. The delegate therefore receives the server's version rather than the
            // modified input; otherwise it receives false and null.
            mCreateCodeTask = null;

            if (success) {
                try {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        gson = new GsonBuilder().setDateFormat("MMMM dd, yyyy, h:mm a z").create();
                        mCode = gson.fromJson(String.valueOf(responseData), Code.class);

                        delegate.createProcessFinish(true, mCode);
                    } else {
                        delegate.createProcessFinish(false, null);
                    }
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            } else {
                try {
                    delegate.createProcessFinish(false, null);
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCreateCodeTask = null;
        }
    }
}
