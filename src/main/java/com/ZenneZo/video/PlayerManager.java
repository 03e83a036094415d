package com.ZenneZo.video;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

/**
 * Plays a video file on a PlayerView and reports the playback position.
 */
public class PlayerManager {
	private SimpleExoPlayer player;

	public PlayerManager(Context context) {
	}

	/** Builds a new player for the file (releasing any earlier one), shows it and starts playing. */
	public void init(Context context, PlayerView playerView, String path) {
		release();
		player = new SimpleExoPlayer.Builder(context).build();
		playerView.setPlayer(player);
		player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
		player.prepare();
		player.setPlayWhenReady(true);
	}

	/** The playback position in ms. */
	public long getCurrentPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	/** Stops playback; the player stays until release. */
	public void reset() {
		if (player != null) {
			player.stop();
			player.clearMediaItems();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
