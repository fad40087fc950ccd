/*
 * Builds a send intent aimed at the Facebook app and starts it, and counts the dialog as available
 * when that package is installed.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's share dialog, a sign-in and share service that is not served
 * here. It can present only when the Facebook app is installed, and presenting hands the link and
 * its description to that app.
 */
public class FacebookDialog {

    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    private final Activity mActivity;
    private final Intent mShareIntent;

    private FacebookDialog(Activity activity, Intent shareIntent) {
        mActivity = activity;
        mShareIntent = shareIntent;
    }

    /**
     * The features argument is ignored here, whereas the SDK checks the features against what the
     * installed app supports.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void present() {
        try {
            mActivity.startActivity(mShareIntent);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("The Facebook app cannot share", e);
        }
    }

    public static class ShareDialogBuilder {
        private final Activity mActivity;
        private String mLink;
        private String mPicture;
        private String mDescription;

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            mLink = link;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            mPicture = picture;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public FacebookDialog build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(FACEBOOK_PACKAGE_NAME);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mDescription + "\n" + mLink);
            intent.putExtra("picture", mPicture);
            return new FacebookDialog(mActivity, intent);
        }
    }
}
