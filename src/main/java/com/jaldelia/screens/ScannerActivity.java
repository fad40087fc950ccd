/*
 * Runs a full-screen camera preview and decodes each preview frame as a QR code with ZXing, until
 * one frame yields text. The camera is opened and the preview view is added in onResume, and both
 * are torn down in onPause, so each visit to the screen uses a fresh camera. A decoded text that
 * contains the app's host opens ViewMessageActivity with that text; any other text brings up a
 * dialog that offers another scanner app. The decodeImage flag is shared by all of these paths and
 * decides whether frames are still decoded.
 */
package com.jaldelia.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jaldelia.R;
import com.jaldelia.camera.AutoFocusManager;
import com.jaldelia.camera.CameraOrientationController;
import com.jaldelia.camera.CameraPreview;
import com.jaldelia.data.ScanLifeUtil;
import com.jaldelia.screens.menu.ActivityBase;
import com.jaldelia.screens.viewmessage.ViewMessageActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class ScannerActivity extends ActivityBase implements Camera.PreviewCallback
{
	private final static String TAG = "ScannerActivity";
	
	// QR code support
	private Camera mCamera;
	private CameraPreview mCameraPreview;
  	private AutoFocusManager mAutoFocusManager;

  	private CameraOrientationController mCameraOrientationController;
  	
  	/**
  	 * Gates onPreviewFrame. It is set true when the preview starts, false once a code has been
  	 * decoded, and true again only if the user cancels the unsupported-code dialog or the screen
  	 * is resumed.
  	 */
  	private boolean decodeImage;

  	private Context mContext;
  	
  	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Releasing here frees the camera for other apps while this screen is hidden; onResume
		// opens it again.
		releaseCamera();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Each resume builds a new camera and preview; the old preview was removed from the frame
		// in releaseCamera.
		startCameraInPreviewMode();
	}
     
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Kept so that the dialog's anonymous listener can pass a Context to ScanLifeUtil.
        mContext = this;
        
        setContentView(R.layout.activity_camera_preview);
        
        mCameraOrientationController = CameraOrientationController.newInstance();
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Camera Management
    //-----------------------------------------------------------------------------------------------------------------	
    private void startCameraInPreviewMode()
    {
    	// getCameraInstance returns null when opening the camera fails, and that null is passed on
    	// to the calls below.
    	mCamera = getCameraInstance();
    	
		// Set before the preview is built, so the first frames are already in the right
		// orientation.
		mCameraOrientationController.setCameraDisplayOrientation(this, mCamera);
		
        // Create our Preview view and add it to the preview frame.
    	mCameraPreview = new CameraPreview(this, mCamera);
    	mCameraPreview.setPreviewCallback(this);
        
    	// check for auto focus support
    	mAutoFocusManager = new AutoFocusManager(this, mCamera);

        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mCameraPreview);
        
        decodeImage = true;
    }
    
    /**
     * Camera.open() with no argument opens the first back-facing camera and gives null if there is
     * none; any exception, such as the camera being in use, is logged and null is returned.
     */
    private Camera getCameraInstance()
    {
        Camera c = null;
        try 
        {
            c = Camera.open();

            if (c != null)
            {
            	setCameraSettings(c);
            }
        }
        catch (Exception e)
        {
        	Log.d(TAG, "getCameraInstance " + e.getClass() + " | " + e.getMessage());
        }
        
        return c;
    }
    
    /**
     * Picks barcode scene mode if the device lists it, and the first focus mode it supports from
     * macro, then continuous picture, then auto; if it supports none of these, the focus mode is
     * left unchanged.
     */
    private void setCameraSettings(Camera camera)
    {
    	Camera.Parameters params = camera.getParameters();
    	
		final List<String> sceneModes = params.getSupportedSceneModes();
        if (sceneModes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) 
        {
          params.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
        }
        
        final List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
        {
          params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        }
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
          params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
          params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        
        // Changes to the Parameters copy do nothing until they are written back here.
        camera.setParameters(params);
    }
            
    /**
     * Tears down in order: auto focus first, then the preview surface, then the camera itself, so
     * no component is still using the camera when it is released.
     */
    private void releaseCamera()
    {
    	// release the auto focus manager
    	if(mAutoFocusManager != null)
    	{
    		mAutoFocusManager.stop();
    		mAutoFocusManager = null;
    	}
    	 
    	//stop the camera preview
    	if (mCameraPreview != null)
    	{
    		SurfaceHolder holder = mCameraPreview.getHolder();
    		holder.removeCallback(mCameraPreview);
    		// The next resume adds a new preview, so this one leaves the frame.
    		((FrameLayout) findViewById(R.id.camera_preview)).removeView(mCameraPreview);
    		mCameraPreview = null;
    	}

        if (mCamera != null)
        {
            mCamera.stopPreview();
            // Clearing the callback before release keeps onPreviewFrame from being called with a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Callback functions implementation
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) 
    {
		// Each preview frame is decoded only while the flag is true; once a code is found, later
		// frames are ignored.
		if (decodeImage)
    	{
	    	MultiFormatReader multiFormatReader = new MultiFormatReader();
	
		    // Decode only QRCodes
			Vector<BarcodeFormat> allFormats = new Vector<BarcodeFormat>(2);			
	        allFormats.add(BarcodeFormat.QR_CODE);
	            
	        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(1);  
	        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
	        multiFormatReader.setHints(hints);
	        
	        Camera.Size previewSize = camera.getParameters().getPreviewSize();
	        
	        // get the preview dimensions
		    final int previewWidth = previewSize.width;
		    final int previewHeight = previewSize.height;
		        
			// create new yuv data
	        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
	        // The luminance source reads only the first width times height bytes, the Y plane of
	        // the default NV21 preview format, over the whole frame with no crop.
	        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
	        
	        Result rawResult = null;
	        try 
	        {
	            // A ReaderException is the usual result when a frame holds no readable QR code;
	            // the frame is just dropped and the next frame is tried.
	            rawResult = multiFormatReader.decodeWithState(bitmap);
	        } catch (ReaderException re) 
	        {
	            Log.d(TAG, "onPreviewFrame,decodeWithState " + re.getMessage());
	        } 
	        finally 
	        {
	        	// Reset clears the reader's state in every case, whether decoding succeeded or
	        	// threw.
	        	multiFormatReader.reset();
	        }
	        
	        if(rawResult != null) 
	        {
	        	String barcode = rawResult.getText();
	        	
	        	// Cleared before the dialog or next screen appears, so later frames cannot start a
	        	// second dialog or activity.
	        	decodeImage = false;
	        	
	        	String masqAppDomain = "https://service.example";
	        	String[] urlSplit = masqAppDomain.split("//");
	        	
	        	if(urlSplit.length > 1)
	        	{
	        		masqAppDomain = urlSplit[urlSplit.length - 1];
	        	}
	        	
				// A plain substring test, so any decoded text that holds the host anywhere, not
				// only at the start, opens the message screen.
				if(!barcode.contains(masqAppDomain))
				{
					sendUserToOtherBarcodeScanner();
				}
				else
				{
					Intent intent = new Intent(this, ViewMessageActivity.class);
			        // The full decoded text is passed on, not just the key.
			        intent.putExtra("com.jaldelia.viewmessage.url", barcode);
					
			        startActivity(intent);
				}
	        }
    	}

    }
    
    /**
     * The OK choice hands off to ScanLifeUtil.openScanLifeApp and leaves decoding off; Cancel
     * turns decoding back on so scanning goes on on this screen.
     */
    public void sendUserToOtherBarcodeScanner()
    {
		new AlertDialog.Builder(this)
		.setTitle(R.string.alert_unsupported_barcode_title)
		.setMessage(R.string.alert_unsupported_barcode_text)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    { 
		    	ScanLifeUtil.openScanLifeApp(mContext, true);
		    }
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
		
			public void onClick(DialogInterface dialog, int which) 
			{
				decodeImage = true;
			}
		})
		.show();
    }
    
    /**
     * Returns the text after the last slash, so "a/b/XYZ" gives "XYZ"; with no slash, lastIndexOf
     * gives -1 and the whole string is returned; a null barcode throws, which is caught, and null
     * is returned.
     */
    private String stripCodeKeyFromResultUrl(String barcode)
    {
    	String split = null;
    	
    	try
    	{
    		split = barcode.substring(barcode.lastIndexOf("/") + 1, barcode.length());
    	}
    	catch(Exception ex)
    	{ }
    	
    	return split;
    }
}
