/*
 * Shows a created code as its share URL and QR image and lets the user share it through an Android
 * send intent or a Facebook share dialog, logging each action as a Flurry event. The Code and its
 * bitmap reach the fragment only through the arguments Bundle set in newInstance, and they are
 * read in onActivityCreated after the view exists. Both share paths build links from the same
 * server base and the code's URL key.
 */
package com.jaldelia.screens.codecreation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.jaldelia.R;
import com.jaldelia.component.Button;
import com.jaldelia.data.CodeLocalStorageUtil;
import com.jaldelia.models.Code;

import java.io.File;

public class CodeCreatedFragment extends Fragment {
	  
	private static final String CODE_ARG_PARAM = "com.jaldelia.screens.codecreation.code";
	private static final String CODE_IMAGE_ARG_PARAM = "com.jaldelia.screens.codecreation.codeImage";
	
	private Code mCode;
	private Bitmap mCodeImage;
	
	private static String CODE_DOWNLOAD_URL = "https://app-server.example";
	/**
	 * File.separator is "/" on Android, so this gives the base followed by "/qrcode".
	 */
	private static String CODE_IMAGE_URL = "https://app-server.example" + File.separator + "qrcode";
	
	private ImageView mCodeImageView;
	private TextView mUrlTextView;
	
	public static CodeCreatedFragment newInstance(Code code, Bitmap codeImage) {
	    CodeCreatedFragment fragment = new CodeCreatedFragment();
	    
	    Bundle args = new Bundle();

	    // The Code goes in as Serializable and the Bitmap as Parcelable, so both are kept with the
	    // fragment's arguments across re-creation.
	    args.putSerializable(CODE_ARG_PARAM, code);
	    args.putParcelable(CODE_IMAGE_ARG_PARAM, codeImage);

	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_code_created, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		FlurryAgent.logEvent("Message Created");
		
        // Views are looked up through the activity here, which works because onActivityCreated
        // runs after onCreateView has inflated the layout into the activity.
        mCode = (Code) getArguments().getSerializable(CODE_ARG_PARAM);
        mCodeImage = getArguments().getParcelable(CODE_IMAGE_ARG_PARAM);
		
        mUrlTextView = (TextView) getActivity().findViewById(R.id.codeUrl);
		mUrlTextView.setText(String.format("%s/%s", CODE_DOWNLOAD_URL, mCode.getUrl()));
		
		mCodeImageView = (ImageView) getActivity().findViewById(R.id.qrCodeImage);
		mCodeImageView.setImageBitmap(mCodeImage);

		Button sharingButton = (Button) getActivity().findViewById(R.id.share_url_button);
		Button facebookShareButton = (Button) getActivity().findViewById(R.id.share_on_facebook_url_button);
		
		sharingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Message Shared");
				
				shareImage();
			}
		});
		
		facebookShareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The share dialog is used only when the installed Facebook app supports it;
					// otherwise the user is asked to install or update it.
					if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
					{
					    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
					        .setLink(String.format("%s/%s", CODE_DOWNLOAD_URL, mCode.getUrl()))
					        .setPicture(String.format("%s/%s", CODE_IMAGE_URL, mCode.getUrl()))
					        .setDescription(getString(R.string.txt_share_message))
					        .build();
					    
					    shareDialog.present();
					    
					    FlurryAgent.logEvent("Message Shared to Facebook");
					}
					else
					{
						showFacebookFailedAlert();
					}
				}
				catch(FacebookException ex)
				{
					// A failure is sent to Flurry with its message and then shown to the user in
					// the same alert as the unsupported case.
					FlurryAgent.logEvent("Facebook Message Share Failed: " + ex.getMessage());
					
					showFacebookFailedAlert();
				}
			}
		});
	}
	
	private void showFacebookFailedAlert()
	{
		new AlertDialog.Builder(getActivity())
	    .setTitle("Unable To Share on Facebook")
	    .setMessage("Please install the latest Facebook app from the play store and try again.")
	    .setPositiveButton("Ok", null).show();
	}
	
	/**
	 * Builds an ACTION_SEND intent with the QR image as a stream plus the share text and the
	 * displayed URL, and lets the user pick the app; any exception along the way is shown as a
	 * toast.
	 */
	private void shareImage()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpg");
		
		final String defaultMessage = getString(R.string.txt_share_message);
		final String shareBody = defaultMessage + "\n" + mUrlTextView.getText();
		
		try
		{
			// The image URI is produced from the image view and the code's URL key.
			Uri bmpUri = CodeLocalStorageUtil.getLocalBitmapUri(mCodeImageView, mCode.getUrl());
			
			// Add the URI and the text to the intent
			shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Masq Code");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			
			// Launch chooser to pick a sharing app.
			startActivity(Intent.createChooser(shareIntent, "Share QR Code"));
		}
		catch(Exception e)
		{
			Toast.makeText(getActivity(), "There was an error sharing your code!", Toast.LENGTH_SHORT).show();
		}
	}
}
