/*
 * Adapter for the video grid. Each cell is an ImageView showing the frame at time 0 of its video,
 * taken with FFmpegMediaMetadataRetriever. The frame is decoded the first time the position is
 * shown and cached in an array parallel to the list. When no frame is obtained, the cell shows a
 * play icon on grey.
 */
package com.ZenneZo.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Grid cells of the video pickers: each shows the first frame of its video, or a plain
 * placeholder when none decodes.
 */
public class ImageVideoAdapter extends BaseAdapter {
	private final Context context;
	private final List<Uri> videos;
	/**
	 * One slot per video, sized at construction, so the list must not grow afterwards.
	 */
	private final Bitmap[] frames;

	public ImageVideoAdapter(Context context, List<Uri> videos) {
		this.context = context;
		this.videos = videos;
		frames = new Bitmap[videos.size()];
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Uri getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(context);
			// The cell is a third of the screen width tall, and the grid column decides its width.
			int size = context.getResources().getDisplayMetrics().widthPixels / 3;
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs on the thread calling getView. A failure leaves the slot null, so extraction is
		// tried again the next time the cell is shown.
		if (frames[position] == null) {
			FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
			try {
				// Uses the Uri's path, so the list must hold file-based Uris.
				retriever.setDataSource(videos.get(position).getPath());
				frames[position] = retriever.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				// Released in finally, so the retriever is freed even when setDataSource throws.
				retriever.release();
			}
		}
		if (frames[position] != null) {
			cell.setImageBitmap(frames[position]);
		} else {
			// Set explicitly because a recycled cell may still show another video's frame.
			cell.setImageResource(android.R.drawable.ic_media_play);
			cell.setBackgroundColor(0xFF9E9E9E);
		}
		return cell;
	}
}
