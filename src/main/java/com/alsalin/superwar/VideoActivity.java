/*
 * Plays one video full screen and finishes when playback completes, which returns to whichever
 * activity started it.
 */
package com.alsalin.superwar;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.alsalin.common.Global;

public class VideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Plain concatenation: Global.videoUrl followed by "opening.mp4" gives the full URI, and a
		// missing extra appends the text "null".
		videoView.setVideoURI(Uri.parse(Global.videoUrl + getIntent().getStringExtra("videoPath")));
		videoView.start();
	}
}
