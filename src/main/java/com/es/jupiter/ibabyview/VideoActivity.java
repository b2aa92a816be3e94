package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the downloaded clip named by the extra "VIDEO" (a file path) in the VideoView
 * R.id.fullScreenVideo1 of layout video_activity. When the clip ends or the user goes back, it
 * tells ELCamActivity (GlobalApplication.isBackFromVideoActivity) that its live view need not be
 * rebuilt, and finishes.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		VideoView videoView = (VideoView) findViewById(R.id.fullScreenVideo1);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnCompletionListener(this);
		String path = getIntent().getStringExtra("VIDEO");
		if (path == null) {
			leave();
			return;
		}
		videoView.setVideoPath(path);
		videoView.start();
	}

	public void onCompletion(MediaPlayer mp) {
		leave();
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	private void leave() {
		if (getApplication() instanceof GlobalApplication)
			((GlobalApplication) getApplication()).isBackFromVideoActivity = true;
		finish();
	}
}
