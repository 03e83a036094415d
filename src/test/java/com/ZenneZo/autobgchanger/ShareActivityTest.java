/*
 * Opens the share screen on a PNG written to DCIM and checks what its controls start or show: the
 * share chooser with a file stream and text, the store page, the way home, feedback faces with
 * mail, and the removal offer tied to a rewarded ad. The open helper stores the file it writes in
 * image, so later asserts compare against the newest file. Some tests open the screen twice and
 * expect the second opening to differ, so the screen keeps the removal offer and the feedback
 * choice across activity instances.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	/**
	 * The store page that the shared text must end with and that the excellent tab must open.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.ZenneZo.autobgchanger";
	private File image;

	/**
	 * Writes a 200x100 image and builds the activity through its full lifecycle; showTbg tells the
	 * screen whether the image is shown over a transparency tile.
	 */
	private ShareActivity open(boolean showTbg) throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		image = EditFlowTest.png(new File(dcim, "Photo_1.png"), 200, 100, Color.RED, Color.TRANSPARENT);
		Intent intent = new Intent().putExtra("path", image.getPath()).putExtra("showTbg", showTbg);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static Bitmap shown(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void sharesTheImageWithTextAndGoesHome() throws Exception {
		ShareActivity share = open(false);
		// The file is 200 wide but the shown bitmap is 320 wide, so the normal path resamples the
		// image to that width.
		assertEquals(320, shown(share, R.id.image).getWidth());

		share.findViewById(R.id.btn_share).performClick();
		// The chooser is started only after work posted back to the main looper, so waitFor idles
		// the looper until an activity appears.
		TestMedia.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The stream must be a file Uri of the very file that open wrote.
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

		share.findViewById(R.id.btn_more).performClick();
		assertEquals("play.google.com", shadowOf(share).getNextStartedActivity().getData().getHost());

		share.findViewById(R.id.btn_home).performClick();
		// started drops any earlier intents still queued before finding the MainActivity one.
		Intent home = TestMedia.started(share, MainActivity.class);
		// The flags must be exactly these two, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		assertTrue(share.isFinishing());
	}

	@Test
	public void transparentImageHasTheTileBehindAndNoRemoval() throws Exception {
		ShareActivity share = open(true);
		Bitmap tile = shown(share, R.id.tbg_img);
		// The tile is sized to match the shown image in both directions.
		assertEquals(shown(share, R.id.image).getWidth(), tile.getWidth());
		assertEquals(shown(share, R.id.image).getHeight(), tile.getHeight());
		// A transparent image gets neither the removal panel nor the removal dialog.
		assertEquals(View.GONE, visibility(share, R.id.rwm_rel));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFaceSelectsItsTabAndFeedbackGivesWayToMoreApps() throws Exception {
		ShareActivity share = open(false);
		// Tapping a face shows only that face's panel and colours its label.
		share.findViewById(R.id.lay_good_Hide).performClick();
		assertEquals(View.VISIBLE, visibility(share, R.id.lay_UseGood));
		assertEquals(View.GONE, visibility(share, R.id.lay_UseBad));
		assertEquals(View.GONE, visibility(share, R.id.lay_instructions));
		assertEquals(share.getColor(R.color.green1), ((TextView) share.findViewById(R.id.txt_g)).getCurrentTextColor());

		share.findViewById(R.id.lay_TabGood).performClick();
		// Mail is started for a result; even a cancelled result below must hide the feedback block
		// and show the more-apps panel.
		Intent mail = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		shadowOf(share).receiveResult(mail, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, visibility(share, R.id.lay_helpFeedback));
		assertEquals(View.VISIBLE, visibility(share, R.id.moreAppAd));

		// A fresh opening already hides feedback, so the choice outlives the activity.
		assertEquals(View.GONE, visibility(open(false), R.id.lay_helpFeedback));
	}

	@Test
	public void excellentOpensTheStoreAndEmailWithoutAnAppToasts() throws Exception {
		ShareActivity share = open(false);
		share.findViewById(R.id.lay_excellent).performClick();
		assertEquals(View.VISIBLE, visibility(share, R.id.lay_UseExcellent));
		share.findViewById(R.id.lay_TabExcelent).performClick();
		assertEquals(STORE, shadowOf(share).getNextStartedActivityForResult().intent.getDataString());

		// With checkActivities on, starting an intent no installed activity resolves fails, so the
		// mail attempt ends in the email_error toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		share.findViewById(R.id.lay_TabBad).performClick();
		assertEquals(share.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removalDialogOpensOnceAndWithoutAnAdSaysNoInternet() throws Exception {
		open(false);
		// The removal offer is shown as the screen opens.
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.watch_ad).performClick();
		// With no ad to show, pressing watch opens a second dialog whose text is no_internet.
		Dialog noInternet = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet),
				((TextView) noInternet.findViewById(R.id.txtapp)).getText().toString());

		// reset clears the recorded dialogs, so a null below means the second opening showed no
		// offer.
		ShadowDialog.reset();
		open(false);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRewardAfterTheFallbackDecodeSavesTheCleanImage() throws Exception {
		// the "#" cuts the resampler's Uri short, so the image is shown by the fallback decode
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String path = EditFlowTest.png(new File(dcim, "Photo#1.png"), 200, 100, Color.RED, Color.RED).getPath();
		// The static result bitmap is what a reward must write over the file when the screen comes
		// from the background editor.
		AddBackgroundActivity.resultBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		AddBackgroundActivity.resultBitmap.eraseColor(Color.GREEN);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("path", path).putExtra("fromAddBackground", true)).setup().get();
		// The shown width equals the file's 200, not the resampled 320, which shows the fallback
		// decode was used.
		assertEquals(200, shown(share, R.id.image).getWidth());

		EditFlowTest.reward(share, path);
		// The file that was red now reads green at its centre.
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(path).getPixel(100, 50));
	}
}
