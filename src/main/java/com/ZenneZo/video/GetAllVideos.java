/*
 * Shows the device's video files in a grid and opens ExtractCutoutsFromVideo with the plain file
 * path of the tapped one. Each onResume rebuilds the list. It queries the external video media
 * store newest-first, keeps paths with an mp4, m4v or mov ending, and confirms each one has a
 * video track through MediaMetadataRetriever. The "no video" text and the grid's adapter are
 * switched to match the result.
 */
package com.ZenneZo.video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ZenneZo.autobgchanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetAllVideos extends Activity {
	/**
	 * File Uris from the latest scan, which onResume replaces on every call.
	 */
	List<Uri> images;
	GridView galleryGridView;
	TextView header;
	ImageButton back;
	ImageVideoAdapter adapter;
	Typeface ttf,ttf1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_grid_video_thumbnails);

		back = (ImageButton) findViewById(R.id.btn_back);
		header = (TextView) findViewById(R.id.headertext);
		galleryGridView = (GridView) findViewById(R.id.gallery_grid);
		ttf = Typeface.createFromAsset(getAssets(),
				"Eras_Demi_ITC.ttf");
		header.setTypeface(ttf, Typeface.BOLD);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scan runs on each resume, not just once in onCreate, so the grid reflects videos
		// added or deleted while this screen was hidden.
		images = getAllVideosThumbnails();
		if (images.size() > 0) {
			findViewById(R.id.txt_no_video).setVisibility(View.GONE);
			adapter = new ImageVideoAdapter(this, images);
			galleryGridView.setAdapter(adapter);
		} else {
			findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
			// The grid drops the videos it showed before.
			galleryGridView.setAdapter(null);
		}

		// The listener reads the adapter field when a tap happens, so it always uses the adapter
		// built by the latest onResume.
		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Uri mPath = adapter.getItem(position);
				Log.e("Column",mPath.getPath());
				Intent intent = new Intent(GetAllVideos.this, ExtractCutoutsFromVideo.class);
				// The items are file: Uris made from the file paths, so getPath() gives back that
				// file path, whatever characters it holds.
				intent.putExtra("path", mPath.getPath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	ArrayList al_video;

	/**
	 * Reads only the DATA column, which holds the absolute path of each video. The DATE_TAKEN DESC
	 * order puts the newest recordings first in the grid. A null cursor or an empty one yields an
	 * empty list.
	 */
	private List<Uri> getAllVideosThumbnails() {
		al_video = new ArrayList();
		List<Uri> tempVideos = new ArrayList<Uri>();
		Uri uri;
		Cursor cursor;
		int column_index_data;
		uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String absolutePathOfVideo = null;
		String[] projection = { MediaStore.MediaColumns.DATA };

		cursor = getApplicationContext().getContentResolver().query(uri,
				projection, null, null, MediaStore.Video.Media.DATE_TAKEN
						+ " DESC");

		if (cursor != null && cursor.getCount() > 0) {
			column_index_data = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			while (cursor.moveToNext()) {
				absolutePathOfVideo = cursor
						.getString(column_index_data);
				// The suffix test has no dot and is case-sensitive. So "clip.MP4" is skipped,
				// while any path ending in those three letters goes on to the metadata check.
				if ((absolutePathOfVideo.endsWith("mp4")
						|| absolutePathOfVideo.endsWith("m4v") || absolutePathOfVideo
							.endsWith("mov")) && checkforValidFiles(absolutePathOfVideo)) {
					tempVideos.add(Uri.fromFile(new File(absolutePathOfVideo)));
				}
			}
		}
		// The cursor is closed whether or not any rows were read.
		if (cursor != null)
			cursor.close();
		return tempVideos;
	}

	
	/**
	 * Returns true only when the retriever reports METADATA_KEY_HAS_VIDEO as "yes". A null value,
	 * any other value, or any Exception or Error thrown while opening the file gives false. The
	 * retriever is released in finally on every path, and failures during release are ignored.
	 */
	private boolean checkforValidFiles(String path) {
		boolean flag = false;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String hasVideo = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			Log.i("hasVideo", hasVideo + "");
			if (hasVideo != null) {
				if (hasVideo.equals("yes")) {
					flag = true;
				} else {
					flag = false;
				}
			}

		} catch (Exception e) {
			flag = false;
		} catch (java.lang.Error e) {
			flag = false;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter = null;
		if (images != null)
			images = null;
		if (galleryGridView != null)
			galleryGridView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

}
