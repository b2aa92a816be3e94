/*
 * A GLSurfaceView whose decoding and drawing are done by native code from the ffmpeg library. The
 * constructor starts native_start on its own thread and installs a renderer that forwards draw and
 * resize calls to native code. When the surface is created, the renderer chooses a high-end flag
 * from the display size, passes it to native_init and allocates the snapshot bitmap. destroyView
 * calls native_destroy and releases the bitmap.
 */
package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DP2PVideoGLSurfaceView extends GLSurfaceView{
	
	static {		
		// Runs once when the class is initialized, before any native method is called.
		System.loadLibrary("ffmpeg");        
    }	
    private Activity theContextActivity;
    private GLRenderer renderer;
    private Bitmap currentSnapshotBitmap;
    
    private byte[] currentPayLoadBuffer = new byte [1024];
    private byte[] currentAudioBuffer = new byte [1024 * 4];
    
    public DP2PVideoGLSurfaceView(Activity context) {
        super(context);
        theContextActivity = context;       			        
    	// native_start runs at the same time as the renderer setup; its order against native_init
    	// on the GL thread is not fixed.
    	new Thread() {
        	public void run() {
        		native_start();
        	}
        }.start();
        
        setRenderer(new GLRenderer());
    }    
        
    public void destroyView()
    {
        native_destroy();
        // the bitmap only exists once the surface has been created
        if (currentSnapshotBitmap != null)
        {
            currentSnapshotBitmap.recycle();
        }
    }

    class GLRenderer implements Renderer {
        public void onDrawFrame(GL10 gl) {            
            native_gl_render();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {            
            native_gl_resize(width, height);      	                                  
        }

        /**
         * Called on the GL thread, so native_init runs there.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) 
        {
            DisplayMetrics dm = new DisplayMetrics();
        	theContextActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        	int densityDpi = dm.densityDpi;
        	
            boolean bTargetHighEndDevice = false;            	            
        	Display display = theContextActivity.getWindowManager().getDefaultDisplay(); 
        	int displayHeight     = display.getHeight();  
        	int displayWidth     = display.getWidth();
        	// A 480x800 display counts as high-end because its height reaches 800, while 480x640
        	// does not.
        	if (displayHeight >= 800 || displayWidth >= 800)
        	{
        		bTargetHighEndDevice = true;
        	}

        	native_init(bTargetHighEndDevice);
        	if (bTargetHighEndDevice)
        	{
                // The bitmap size follows the same flag: 640x480 for high-end, 320x240 otherwise.
                currentSnapshotBitmap = Bitmap.createBitmap (640, 480, Bitmap.Config.ARGB_8888);                
        	}
        	else
        	{
                currentSnapshotBitmap = Bitmap.createBitmap (320, 240, Bitmap.Config.ARGB_8888);                
        	}
        }
    }
        
    native void  native_gl_render();
    native void  native_gl_resize(int width, int height);
	native void  native_init(boolean highEnd);
    native void  native_start();
    native void  native_destroy();
}
