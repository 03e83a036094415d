/*
 * A video picker that returns a result. It builds the same filtered, newest-first grid of mp4, m4v
 * and mov files with a video track. A tap starts GetBGFromVideo for a result, passing the file
 * path. When that activity reports RESULT_OK for GET_BG, the Uri it returned is set as this
 * activity's result data and the picker finishes. This hands the Uri back to whatever activity
 * started this one for a result.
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

import com.ZenneZo.autobgchanger.AddBackgroundActivity;
import com.ZenneZo.autobgchanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetAllVideosBG extends Activity {
	List<Uri> images;
	GridView galleryGridView;
	TextView header;
	ImageButton back;
	ImageVideoAdapter adapter;
	Typeface ttf,ttf1;
	/**
	 * Request code that lets onActivityResult recognise the reply from GetBGFromVideo.
	 */
	private static final int GET_BG = 9092;
	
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
		// The list is rebuilt on every resume, including the return from GetBGFromVideo after a
		// cancel.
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

		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Any exception from the item lookup or the launch is printed and the tap is
				// ignored, so the grid stays as it was.
				try{
				Uri mPath = adapter.getItem(position);
				Intent intent =new Intent(GetAllVideosBG.this, GetBGFromVideo.class);
				// The Uri came from Uri.fromFile, so getPath() gives back the same absolute file
				// path the media store reported.
				intent.putExtra("path", mPath.getPath());
				startActivityForResult(intent, GET_BG);
				}catch(Exception e)
				{e.printStackTrace();}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	ArrayList al_video;
	

	/**
	 * Queries only the DATA path column, sorted by DATE_TAKEN descending. It keeps a row only if
	 * the path ends in mp4, m4v or mov and checkforValidFiles confirms a video track. For example,
	 * "a.mov" with a video track is kept, while "a.MOV" is skipped by the case-sensitive test.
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

		// A null cursor or one with no rows leaves the list empty, which makes onResume show the
		// "no video" text.
		if (cursor != null && cursor.getCount() > 0) {
			column_index_data = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			while (cursor.moveToNext()) {
				absolutePathOfVideo = cursor
						.getString(column_index_data);
				if ((absolutePathOfVideo.endsWith("mp4")
						|| absolutePathOfVideo.endsWith("m4v") || absolutePathOfVideo
						.endsWith("mov")) && checkforValidFiles(absolutePathOfVideo)) {
					tempVideos.add(Uri.fromFile(new File(absolutePathOfVideo)));
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return tempVideos;

	}

	/**
	 * True only for a "yes" METADATA_KEY_HAS_VIDEO value. Null, any other value, or any thrown
	 * Exception or Error gives false. The retriever is released in finally, and errors from
	 * release are swallowed.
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

	/**
	 * Holds the Uri that GetBGFromVideo last returned.
	 */
	public Uri selectedImageUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		 super.onActivityResult(requestCode, resultCode, data);
	        // Only RESULT_OK replies for GET_BG are handled. A cancelled reply leaves this picker
	        // open with its grid.
	        if (resultCode == Activity.RESULT_OK) {
	        	if(requestCode == GET_BG){
	        		
						selectedImageUri = data.getData();
						// This intent is never started. It only carries the chosen Uri back to the
						// caller through setResult, and finish() delivers it.
						Intent bgIntent = new Intent(this, AddBackgroundActivity.class);
						bgIntent.setData(selectedImageUri);
						setResult(RESULT_OK, bgIntent);
						finish();
					}
	        	}
    }
}
