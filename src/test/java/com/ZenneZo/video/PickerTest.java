/*
 * Tests the video pickers: the main screen's button that opens the picker, the grid built from
 * media-store rows served by TestMedia.listVideos, and the background picker that passes back the
 * frame the grab screen returns. Rows are inserted out of date order, and some are files the
 * picker must leave out, so the expected grid shows both the sorting and the filtering.
 */
package com.ZenneZo.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ZenneZo.autobgchanger.MainActivity;
import com.ZenneZo.autobgchanger.R;
import com.ZenneZo.autobgchanger.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

	/**
	 * Files.copy throws if a file of that name already exists.
	 */
	private File copy(File clip, String name) throws Exception {
		return Files.copy(clip.toPath(), new File(dcim, name).toPath()).toFile();
	}

	@Test
	public void startsWithTheButtonThatOpensThePicker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_video).performClick();
		TestMedia.started(main, GetAllVideos.class);
	}

	@Test
	public void listsVideosWithATrackNewestFirstAndOpensTheTappedOne() throws Exception {
		File old = TestMedia.video(new File(dcim, "old.mov"));
		File mid = copy(old, "mid.m4v"), newest = copy(old, "new.mp4"), upper = copy(old, "upper.MP4"), text = copy(old, "clip.txt");
		// An empty file is not marked as holding video by listVideos.
		File silent = new File(dcim, "silent.mp4");
		silent.createNewFile();
		// Path and date pairs: the grid must show only new (30), mid (20) and old (10), newest
		// first; upper, the text file and the empty file are left out even though they are newer.
		TestMedia.listVideos(old.getPath(), 10L, upper.getPath(), 40L, mid.getPath(), 20L, text.getPath(), 50L,
				silent.getPath(), 60L, newest.getPath(), 30L);

		GetAllVideos picker = Robolectric.buildActivity(GetAllVideos.class).setup().get();
		GridView grid = picker.findViewById(R.id.gallery_grid);
		ListAdapter cells = grid.getAdapter();
		assertEquals(3, cells.getCount());
		assertEquals(newest.getPath(), ((Uri) cells.getItem(0)).getPath());
		assertEquals(mid.getPath(), ((Uri) cells.getItem(1)).getPath());
		assertEquals(old.getPath(), ((Uri) cells.getItem(2)).getPath());
		assertEquals(View.GONE, picker.findViewById(R.id.txt_no_video).getVisibility());
		// A null convertView makes a fresh cell; its thumbnail must show the clip's first colour.
		ImageView cell = (ImageView) cells.getView(0, null, grid);
		assertTrue(TestMedia.alike(Color.RED, ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(80, 60)));

		// Position 1 in date order is mid, whose path must reach the cutout screen.
		grid.performItemClick(null, 1, 1);
		assertEquals(mid.getPath(), TestMedia.started(picker, ExtractCutoutsFromVideo.class).getStringExtra("path"));
	}

	@Test
	public void showsTheEmptyTextWithoutVideos() {
		TestMedia.listVideos();
		GetAllVideos picker = Robolectric.buildActivity(GetAllVideos.class).setup().get();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.txt_no_video).getVisibility());
	}

	@Test
	public void backgroundPickerHandsTheGrabbedFrameBack() throws Exception {
		File clip = TestMedia.video(new File(dcim, "bg.mp4"));
		TestMedia.listVideos(clip.getPath(), 1L);
		GetAllVideosBG picker = Robolectric.buildActivity(GetAllVideosBG.class).setup().get();
		((GridView) picker.findViewById(R.id.gallery_grid)).performItemClick(null, 0, 0);
		Intent grab = TestMedia.started(picker, GetBGFromVideo.class);
		assertEquals(clip.getPath(), grab.getStringExtra("path"));

		// A RESULT_OK from the grab must finish the picker with RESULT_OK and the same frame path.
		shadowOf(picker).receiveResult(grab, Activity.RESULT_OK, new Intent().setData(Uri.parse("/frame.jpg")));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("/frame.jpg", shadowOf(picker).getResultIntent().getData().getPath());
	}
}
