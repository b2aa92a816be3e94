/*
 * Plays a recorded file in a GLSurfaceView through native playback code. The constructor stores
 * the path, arms the init flag, starts native playback on its own thread and installs the
 * renderer. On each frame the renderer, holding a shared static lock, either runs native init once
 * for the pending path or renders a frame. startPlayingRecordedFile swaps the path and re-arms
 * init for the next frame.
 */
package com.es.jupiter.ibabyview.playRecord;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//GLSurfaceView类，由内部类GLRenderer实现GLSurfaceView.Renderer接口（SetRenderer需要传递Renderer的实例）
public class PlaybackView extends GLSurfaceView {

	//////////
	//本地函数Begin
	/////////
	native void native_pb_gl_resize(int width, int height);
	native int native_pb_gl_render();
	native void native_pb_init(String filePathname);
	native void native_pb_start();
	native void native_pb_destroy();
	native boolean native_pb_isPlayFile();
	native boolean native_pb_setZoom(float rotateX, float rotateY, float mul);
	
	static {
		System.loadLibrary("playback");
	}
	//////////
	//全局变量和函数Begin
	/////////
	//本地函数状态
	public static boolean isPlaying = false;   // 是否在播放
	public static int isStop = -1;  // 播放状态
	private static Object JNI_PlayLock = new Object();
	//录像文件路径，以及是否需要重新初始化
	private static String playbackTargetFilePathname;
	private static boolean bShouldInitGL = false;
	//开始播放录像文件
	public static void startPlayingRecordedFile(String targetFilePathName) {
		// Same lock as onDrawFrame, so the path and flag change together between frames.
		synchronized (JNI_PlayLock) {
			playbackTargetFilePathname = targetFilePathName;
			bShouldInitGL = true;
		}
	}
	//////////
	// 线程函数
	/////////
	private void doInitJob(){
		// Resets the stop state so a -2 left from an earlier file does not carry over.
		isStop=-1;
		native_pb_init(playbackTargetFilePathname);
	}
	//渲染（播放器）线程
	class GLRenderer implements Renderer {
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		}

		public void onDrawFrame(GL10 gl) {
			//在此处进行opengl渲染调用.
			synchronized(JNI_PlayLock) {
				if(bShouldInitGL) {
					doInitJob();
					// Cleared after init, so the frame that runs init draws nothing and later
					// frames render.
					bShouldInitGL = false;
				} else {
					int retval = native_pb_gl_render();
					// A -2 from native render is latched into isStop; other return values leave it
					// unchanged.
					if(retval == -2 && isStop != -2) {
						isStop = -2;
					}
				}
			}
		}
	}
	//////////
	// 构造函数
	/////////
	public PlaybackView(Context context,String playfile) {
		super(context);
		playbackTargetFilePathname = playfile;
		//设为true,将触发初始化配置，再继续渲染
		bShouldInitGL = true;
		//设置播放状态
		isStop=-1;
		//在新线程中启动本地播放
		new Thread() {
			public void run() {
				native_pb_start();
			}
		}.start();
		//渲染（播放器）线程
		setRenderer(new GLRenderer());
	}
}
