/*
 * Shows a live camera preview on this surface and sets up the still-picture options used when
 * photos are taken. The surface callbacks control the camera's lifetime: surfaceCreated opens the
 * camera, picks and stores a picture size, starts the preview and registers for orientation
 * updates; surfaceChanged re-attaches the preview; surfaceDestroyed unregisters the listener and
 * releases the camera. While the camera is open, orientation events switch the JPEG rotation
 * between portrait and landscape. The public preview and focus methods work on the same camera
 * field, which is null whenever no camera is open.
 */
package com.TalbeMex.scanpdf2mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.TalbeMex.quickcommunicationpro.Utility;

import java.util.List;

public class CVideoPreview extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {

    final String TAG = "WhizCapture-CVideoPreview";
    Context context;
    SurfaceHolder mSurfaceHolder;
    /**
     * Set only in surfaceCreated and cleared in surfaceDestroyed; null before the surface exists
     * or when Camera.open failed.
     */
    public Camera cameravideo;
    /**
     * Kept after surfaceCreated so onSensorChanged can change just the rotation and push the whole
     * parameter set back to the camera.
     */
    Camera.Parameters cameraParam;
    public boolean bPaused = false;
    /**
     * Chosen picture size in pixels; 0 x 0 means none has been chosen yet, which makes
     * surfaceCreated search the supported sizes.
     */
    int photoHeight=0, photoWidth=0;
    int preferredPhotoHeight=0, preferredPhotoWidth=0;

    /**
     * Upper bounds for the automatic picture-size choice in surfaceCreated.
     */
    static final int STANDARD_IMAGE_WIDTH= 1600, STANDARD_IMAGE_HEIGHT= 1200;

    private SensorManager mSensorManager;
    private Sensor mOrientation;
    /**
     * Starts as portrait to match the rotation of 90 that surfaceCreated sets.
     */
    int screenState=1;    // 0 landscape,  1 is portrait

    SharedPreferences mySharedPreferences;

    public CVideoPreview (Context context)
    {
        super (context);
        this.context = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType (SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mySharedPreferences = context.getSharedPreferences (
            Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
        // Reads the size saved by an earlier surfaceCreated; when neither has been saved both read
        // as 0 and the size search runs again.
        photoHeight = mySharedPreferences.getInt ("photo_height", 0);
        photoWidth = mySharedPreferences.getInt ("photo_width", 0);
    }

    public void surfaceChanged (SurfaceHolder holder, int format, int w, int h)
    {
        Log.i (TAG, "surface changed");
        if (cameravideo == null)
        {
            Log.i (TAG, "schanged->cameravideo is null, return back..");
            return;
        }
        else if (mSurfaceHolder.getSurface() == null)
        {
            Log.i (TAG, "schanged->mSurfaceHolder.getSurface is null, return back..");
            return;
        }
        // Stopping first lets the display be re-attached to the changed surface, and focus is
        // started again for the restarted preview.
        try {
            cameravideo.stopPreview();
            cameravideo.setPreviewDisplay(mSurfaceHolder);
            cameravideo.startPreview();
            cameravideo.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void surfaceCreated (SurfaceHolder holder)
    {
        Log.i (TAG, "surfaceCreated..");
        // The listener is registered before the camera opens, which is why onSensorChanged checks
        // for a null camera.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mOrientation = mSensorManager.getDefaultSensor (Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        try
        {
            cameravideo = Camera.open();
            cameraParam = cameravideo.getParameters();
            cameraParam.setJpegQuality (100);
            // Rotation 90 matches screenState's starting portrait value.
            cameraParam.setRotation (90);
            if( photoHeight == 0 && photoWidth == 0 )
            {
                photoWidth = 0;
                List<Camera.Size> sizes = cameraParam.getSupportedPictureSizes();
                boolean fixed = false;
                Log.i( "WhizCapture:","Available photo sizes:");

                // pick the widest size within the standard width, then its tallest height within the standard height
                for( Camera.Size mSize : sizes )
                {
                    Log.i( "WhizCapture:",""+mSize.width+" X "+mSize.height);
                    // Example: supported sizes 2048x1536, 1600x1200, 1600x900 and 1280x720. 2048
                    // is over 1600 and is skipped, 1600 becomes the width and the inner loop keeps
                    // 1200 over 900, and 1280 is not wider than 1600, so 1600 x 1200 is chosen.
                    if( mSize.width <= STANDARD_IMAGE_WIDTH && mSize.width > photoWidth )
                    {
                        photoWidth = mSize.width;
                        // Height is reset each time a wider width is taken, so a height found for
                        // a narrower width is not carried over.
                        photoHeight = 0;
                        for( Camera.Size nSize : sizes )
                        {
                            if( nSize.width == photoWidth )
                            {
                                if( nSize.height <= STANDARD_IMAGE_HEIGHT && nSize.height > photoHeight )
                                {
                                    photoHeight = nSize.height;
                                    fixed = true;
                                }
                            }
                        }
                    }
                }

                if (fixed == false) // no supported size within the standard bounds
                {
                    // This fallback size is used without checking it against the supported list.
                    photoHeight = 480;
                    photoWidth = 640;
                }

                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putInt( "photo_height", photoHeight);
                editor.putInt( "photo_width", photoWidth);
                // Saving the size means later instances read it in the constructor and skip the
                // search.
                editor.commit();
                Log.i( "WhizCapture:","Saved photo size:");
                Log.i( "WhizCapture (WxH):",""+photoWidth+" X "+photoHeight);
            }
            cameraParam.setPictureSize (photoWidth, photoHeight);

            // Auto focus is chosen only when the camera lists it; otherwise the camera's default
            // focus mode is left in place.
            if (cameraParam.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            cameravideo.setParameters (cameraParam);

            cameravideo.setPreviewDisplay(holder);
            cameravideo.setPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Each preview frame asks the view to redraw.
                    invalidate();
                }
            });
            // Autofocus needs a running preview.
            cameravideo.startPreview();
            cameravideo.autoFocus(autoFocusCallback);
        }
        catch (Exception e)
        {
            // Failures are only printed; if Camera.open threw, cameravideo stays null, which
            // onSensorChanged and doFocus check for.
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed (SurfaceHolder holder)
    {
        Log.i (TAG, "surfaceDestroyed");
        // Orientation callbacks are stopped before the camera goes away.
        mSensorManager.unregisterListener(this);
        if (cameravideo != null) {
            cameravideo.release();
            // Clearing the field lets RestartPreview, doFocus and onSensorChanged see that no
            // camera is open.
            cameravideo = null;
        }
        Log.d (TAG, "Camera released..");
    }

    public void RestartPreview()
    {
        if (cameravideo != null) {
            cameravideo.stopPreview();
            cameravideo.startPreview();
        } else {
            Log.i (TAG, "RestartPreview failed! camera is null");
        }
    }

    public void StopPreview()
    {
        cameravideo.stopPreview();
    }

    public void StartPreview()
    {
        cameravideo.startPreview();
    }

    public void onSensorChanged(SensorEvent event) {
        // No camera to turn when opening it failed in surfaceCreated.
        if (cameravideo == null)
            return;
        // Orientation-sensor values in degrees: azimuth, pitch, then roll; only roll is used.
        float azimuth_angle = event.values[0];
        float pitch_angle = event.values[1];
        float roll_angle = event.values[2];
        // Roll strictly between -45 and 45 degrees counts as portrait and anything else as
        // landscape; the camera parameters are pushed only when the state flips. Example: roll 60
        // while portrait sets rotation 0 and state 0, a following roll of 70 changes nothing, and
        // a later roll of 10 switches back to 90.
        if( (roll_angle < 45 && roll_angle >-45 ) )
        {
            if( screenState == 0)
            {
                cameraParam.setRotation (90);
                cameravideo.setParameters (cameraParam);
                Log.i ("WhizCapture", "Phone is in Portrait!");
            }
            screenState =1;
        }

        else
        {
            if (screenState ==1)
            {
                cameraParam.setRotation (0);
                cameravideo.setParameters (cameraParam);
                Log.i ("WhizCapture", "Phone is in Landscape!");
            }
            screenState = 0;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shared by surfaceCreated, surfaceChanged and doFocus; it only logs the outcome.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        public void onAutoFocus (boolean success, Camera camera) {
            Log.i (TAG, "....Focusing.....");
            if (success) {
                Log.i (TAG, "Focusing.....success!");
            }
        }
    };

    /**
     * Does nothing when no camera is open.
     */
    public void doFocus ()
    {
        if (cameravideo != null)
            cameravideo.autoFocus (autoFocusCallback);
    }
}
