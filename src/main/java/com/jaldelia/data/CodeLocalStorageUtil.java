package com.jaldelia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.jaldelia.models.Code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps codes as JSON rows in SQLite, keyed by URL, and writes QR images to the public Downloads
 * directory. Each database method opens and closes its own helper.
 */
public class CodeLocalStorageUtil {

    private static final String DATABASE_NAME = "masqcodes.db";

    private static final int DATABASE_VERSION = 1;

    private static final String TAG = "CodeLocalStorageUtil";

    private static final String TABLE_NAME = "MASQ_CODES";

    private static final String MASQ_CODES_TABLE_ID = "URL_ID";

    private static final String MASQ_CODES_TABLE_CODE_JSON = "CODE_JSON";

    private static final String MASQ_CODES_TABLE_UPDATE_DATE = "UPDATE_DATE";


    private static final String CODE_IMAGE_FILENAME_PREFIX = "masq_code_";

    private static final String CODE_IMAGE_FILENAME_SUFFIX = ".jpg";


    /**
     * Save a QR code bitmap to local file storage for sharing.
     *
     * @param codeBitmap The code bitmap.
     * @param codeUrl The code url.
     *
     * @return The name of the file.
     */

    public static String saveLocalQrCodeBitmap(Bitmap codeBitmap, String codeUrl) throws IOException {

        // The name comes from getQrCodeFileNameByUrl, so "abc" gives "masq_code_abc.jpg". An
        // existing file with that name is overwritten.
        File saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                getQrCodeFileNameByUrl(codeUrl));

        FileOutputStream outStream =  new FileOutputStream(saveFile);

        codeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);

        outStream.close();

        // Only the name is returned; the file is in Downloads.
        return saveFile.getName();
    }

    /**
     *  Get all QR code bitmap file names in the local storage.
     *
     * @return code bitmap file names.
     */
    public static List<String> getLocalQrCodeBitmapFilenames() {

        final File localStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        List<String> fileList = new ArrayList<String>();

        String[] fileNames = localStorageDir.list();

        // Keeps only names that match the pattern getQrCodeFileNameByUrl produces. A directory
        // that cannot be listed gives null, and so an empty list.
        for(int i =0; fileNames != null && i < fileNames.length; i++) {

            if(fileNames[i].startsWith(CODE_IMAGE_FILENAME_PREFIX) &&
                    fileNames[i].endsWith(CODE_IMAGE_FILENAME_SUFFIX)) {
                fileList.add(fileNames[i]);
            }
        }

        return fileList;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // URL_ID is the primary key, so there is one row per code URL. SQLite fills
            // UPDATE_DATE at insert time, and getRecentLocalCodes sorts by it.
            String buildSQL = "CREATE TABLE " + TABLE_NAME + "( " + MASQ_CODES_TABLE_ID +
                    " TEXT PRIMARY KEY, " + MASQ_CODES_TABLE_CODE_JSON + " TEXT, " +
                    MASQ_CODES_TABLE_UPDATE_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP " + " )";

            db.execSQL( buildSQL );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Used to save code object to sqlite db.
     * @param code
     * @param context
     */
    public static void saveLocalCode(Code code, Context context) {

        CodeLocalStorageUtil.DatabaseHelper helper = new CodeLocalStorageUtil.DatabaseHelper( context );
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        try {

            ContentValues values = new ContentValues();
            values.put( MASQ_CODES_TABLE_ID, code.getUrl() );
            values.put( MASQ_CODES_TABLE_CODE_JSON, code.getAsJson() );

            Log.d(TAG, code.getAsJson());

            // A second save with the same URL replaces the row, so it gets the new JSON and date.
            sqLiteDatabase.insertWithOnConflict( TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE );


        } catch ( Exception e) {
            Log.e("saveLocalCode", "Error inserting code object into the local sqlite db!", e );
        }finally {
            // Runs even when the insert fails, so the connection is always released.
            sqLiteDatabase.close();
            helper.close();
        }
    }

    /**
     * Get the most recent code that were stored locally.
     *
     * @param numOfCodes
     * @param context
     * @return
     */
    public static List<Code> getRecentLocalCodes(int numOfCodes, Context context) {

        List<Code> recentCodes = new ArrayList<Code>();
        CodeLocalStorageUtil.DatabaseHelper helper = new CodeLocalStorageUtil.DatabaseHelper( context );
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Newest first. numOfCodes is an int placed straight into LIMIT, so 3 returns at most 3
        // rows. In SQLite a negative LIMIT returns every row.
        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + MASQ_CODES_TABLE_UPDATE_DATE + " DESC LIMIT " + numOfCodes;

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery( query, null);

            final int column_index_code_json = cursor.getColumnIndex( MASQ_CODES_TABLE_CODE_JSON );

            // An empty table gives an empty list.
            for ( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() ){
                //fetch the result json string from database and put it in corresponding object
                String codeJson = cursor.getString( column_index_code_json );
                Code code = Code.getAsCode( codeJson );

                recentCodes.add( code );

            }

        } catch ( NullPointerException ne ) {
            Log.e("getRecentLocalCodes", "Error getting code data from local sqlite db!", ne );
            // If a read fails, the codes gathered so far are returned. The finally block still
            // closes the cursor and the database.
            return recentCodes;
        } catch( SQLiteException se ) {
            Log.e("getRecentLocalCodes", "Error getting code data from local sqlite db!", se );
            return recentCodes;
        } finally {
            if( cursor != null ) {
                cursor.close();
            }

            sqLiteDatabase.close();
            helper.close();
        }

        return recentCodes;
    }

    /**
     * Get the code object from local sqlite db.
     *
     * @param codeUrlKey The url key of the code.
     * @param context  The context.
     *
     * @return The object.
     */
    public static Code getCodeFromLocalDb(String codeUrlKey, Context context) {

        // Returned when no row has this URL or the read fails.
        Code code = new Code();

        CodeLocalStorageUtil.DatabaseHelper helper = new CodeLocalStorageUtil.DatabaseHelper( context );

        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String query = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + MASQ_CODES_TABLE_ID + "=?";

        Cursor cursor = null;

        try {
            // The key is bound through the ? placeholder, so quotes in a URL need no escaping.
            cursor = sqLiteDatabase.rawQuery( query, new String[] { codeUrlKey });

            final int column_index_code_json = cursor.getColumnIndex( MASQ_CODES_TABLE_CODE_JSON );

            if (cursor != null && cursor.moveToFirst()) {

                String codeJson = cursor.getString( column_index_code_json );
                code = Code.getAsCode( codeJson );
            }

        } catch ( NullPointerException ne ) {
            Log.e("getRecentLocalCodes", "Error getting code data from local sqlite db!", ne );

            return code;
        } catch( SQLiteException se ) {
            Log.e("getRecentLocalCodes", "Error getting code data from local sqlite db!", se );
            return code;
        } finally {
            if( cursor != null ) {
                cursor.close();
            }

            sqLiteDatabase.close();
            helper.close();
        }

        return code;
    }

    /**
     * Generate the name of the QR code bitmap file by url
     * @param codeUrl the url of the QR code
     * @return the image file name
     */
    public static String getQrCodeFileNameByUrl(String codeUrl) {
        // "abc12" gives "masq_code_abc12.jpg". The prefix and suffix must stay in step with the
        // filter in getLocalQrCodeBitmapFilenames.
        return CODE_IMAGE_FILENAME_PREFIX + codeUrl + CODE_IMAGE_FILENAME_SUFFIX;
    }

    /**
     * Create the MASQ Code image Uri to be shared.
     *
     * @param codeImageView The image view the QR code is displayed in.
     *
     * @return The uri.
     */
    public static Uri getLocalBitmapUri(ImageView codeImageView,String codeUrl) throws IOException {

        Uri bmpUri = null;

        Bitmap bmp = null;

        // Returns null when the view has no drawable. The cast expects a BitmapDrawable.
        if (codeImageView.getDrawable() != null) {
            bmp = ((BitmapDrawable) codeImageView.getDrawable()).getBitmap();
        }

        if( bmp != null ) {

            // Save this bitmap to a file.
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    getQrCodeFileNameByUrl(codeUrl));
            file.deleteOnExit();

            FileOutputStream out = null;

            try {

                out = new FileOutputStream(file);

                bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);

                bmpUri = Uri.fromFile(file);

            } catch (IOException e) {

                Log.e("getLocalBitmapUri", "Unable to get bitmap image from local storage directory - " + e.getMessage(), e);

                // Rethrown after logging so the caller sees the failure. The stream is still
                // closed in finally.
                throw e;

            } finally {

                if (out != null) {

                    out.close();
                }
            }
        }

        return bmpUri;
    }

    public static Bitmap generateBitmapImageForCodeUrlKey(final Context context,
                                                          final String codeUrlKey,
                                                          final int displayWidthInPixels) {

        // The key is appended to a fixed base URL, and the QR code holds the full URL.
        final String fullCodeUrl = "https://service.example/" + codeUrlKey;

        // isDisplay true means no 10-pixel minimum module size, so the image fits within the
        // width. Can return null.
        return QREncoder.encodeQRCode(context, fullCodeUrl, displayWidthInPixels, true);
    }

    public static Bitmap generateBitmapImageForCodeUrlKey(final Context context, final String codeUrlKey) {

        // Default width is 300 pixels.
        return generateBitmapImageForCodeUrlKey(context, codeUrlKey, 300);
    }
}
