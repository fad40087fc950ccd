/*
 * Helpers that check whether the app with package SCANLIFE_PACKAGE_NAME is installed, launch it or
 * its store page, and open a URI in a viewer. Each of them works by starting an intent on the
 * given context.
 */
package com.jaldelia.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ScanLifeUtil {

    public static final String SCANLIFE_PACKAGE_NAME = "com.ScanLife";

    public static boolean isScanLifeInstalled(Context context) {

        boolean installed = true;
        PackageManager manager = context.getPackageManager();
        try {
            // Only the exception matters here, because a missing package throws
            // NameNotFoundException. The returned info is unused.
            manager.getPackageInfo(SCANLIFE_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void openPlayStoreForScanLifeApp(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If no app handles market: URIs, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=" + SCANLIFE_PACKAGE_NAME));

        context.startActivity(intent);
    }

    public static void openScanLifeApp(Context context, boolean fallbackToPlayStoreIfNotInstalled) {

        PackageManager manager = context.getPackageManager();

        Intent scanLifeIntent = manager.getLaunchIntentForPackage(SCANLIFE_PACKAGE_NAME);

        if (scanLifeIntent != null) {

            // NEW_TASK allows the launch from a context that is not an Activity.
            scanLifeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(scanLifeIntent);

        } else if (fallbackToPlayStoreIfNotInstalled) {

            openPlayStoreForScanLifeApp(context);
        }
    }

    public static void launchUrlInBrowser(Context context, Uri urlToLaunch) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(urlToLaunch);

        context.startActivity(intent);
    }
}
