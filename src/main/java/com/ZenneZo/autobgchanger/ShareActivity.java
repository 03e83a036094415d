/*
 * Shows an image whose file path arrives in the launching intent, lets the user share it through a
 * chooser, and can re-render and overwrite that file after the user watches a rewarded video ad.
 * onCreate does all the wiring: it starts the banner, interstitial and rewarded ad loads, decodes
 * the image once the layout has run, and attaches the click listeners. A reward reaches
 * onRewarded, which calls saveImageWithProgress. That method runs saveWithoutWatermark on a worker
 * thread, which builds a new bitmap from static bitmaps held by AddBackgroundActivity or
 * FeatherActivity, and reloads the view when the progress dialog is dismissed. A three-choice
 * rating panel sends feedback mail or opens the store page, and a stored preference flag swaps
 * that panel for the more-apps widget afterwards.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.inhouse.adslibrary.Ads_init;
import com.inhouse.adslibrary.MoreAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity implements OnClickListener, RewardedVideoAdListener {
	/**
	 * Name of the private preferences file that holds the "showWatermarkDialog" and "feedBack"
	 * flags.
	 */
	private static final String MyPREFERENCES = "WatermarkPrefs";
	/**
	 * Request code shared by the feedback email and store intents; onActivityResult treats any
	 * return with it as feedback given.
	 */
	private static final int OPEN_HELP_ACITIVITY = 100;
	SharedPreferences sharedpreferences;
	/**
	 * One editor is shared by every flag write in this class, and each write is followed by
	 * commit().
	 */
	SharedPreferences.Editor editor;

	MoreAppAd moreAppAd;
	/**
	 * Taken from the "showTbg" extra; when true, the removal option is hidden and a tiled backdrop
	 * is drawn behind the image.
	 */
	private boolean isPNG = false;
	/**
	 * Decides which static source bitmap saveWithoutWatermark copies.
	 */
	private boolean fromAddBackground = false;
	/**
	 * Outcome of the latest save attempt, set by the worker thread and read by the dismiss
	 * listener.
	 */
	private boolean isSaved = false;

	ImageButton removewatermark, home, share, more;
	ImageView image;
	/**
	 * Decoded copy of the file at path, resampled to the screen width; it is recycled in
	 * onDestroy.
	 */
	Bitmap imageBit;
	TextView headertext;
	Typeface ttf;
	/**
	 * The same path is the share source, the decode source and the file that a save overwrites.
	 */
	String path;
	/**
	 * In all three arrays, index 0 is the bad choice, 1 is good and 2 is excellent, which is the
	 * order onClick uses when it sets the icons.
	 */
	RelativeLayout[] LayArr = new RelativeLayout[3];
	TextView[] TextArr = new TextView[3];
	ImageView[] ImageArr = new ImageView[3];
	LinearLayout lay_helpFeedback, lay_instructions;
	RelativeLayout tbg, main_rel;
	InterstitialAd mInterstitialAd;

	private RewardedVideoAd mRewardedVideoAd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		//START Admob

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The banner is requested even offline; it is hidden only if no network is connected when
		// the activity is created.
		if (!isNetworkAvailable())
			mAdView.setVisibility(View.GONE);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		// Loading starts here so that an interstitial may be ready by the time a share completes.
		requestNewInterstitial();

		// Use an activity context to get the rewarded video instance.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// Routes load, close and reward events to this activity's RewardedVideoAdListener methods.
		mRewardedVideoAd.setRewardedVideoAdListener(this);

		loadRewardedVideoAd();

		//END Admob

		//=================MoreApp widget =============

		moreAppAd = (MoreAppAd) findViewById(R.id.moreAppAd);

		// If the library already holds the app list, it is shown by developer name; otherwise it
		// is fetched with the app's id and secret key first.
		if (Ads_init.isMoreAppsLoaded())
			moreAppAd.load(getResources().getString(R.string.dev_name));
		else
			moreAppAd.requestandload(getPackageName(), getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key), getResources().getString(R.string.dev_name));

		moreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.main_theme));
		moreAppAd.otherapps.setTextColor(getResources().getColor(R.color.color_white));
		moreAppAd.settextcolor(getResources().getColor(R.color.main_theme));

		//=======================================================

		image = (ImageView) findViewById(R.id.image);
		tbg = (RelativeLayout) findViewById(R.id.tbg);

		home = (ImageButton) findViewById(R.id.btn_home);
		share = (ImageButton) findViewById(R.id.btn_share);
		more = (ImageButton) findViewById(R.id.btn_more);
		removewatermark = (ImageButton) findViewById(R.id.removewatermark);

		headertext = (TextView) findViewById(R.id.headertext);

		ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
		TextView txt_toolbar = (TextView) findViewById(R.id.txt_toolbar);
		txt_toolbar.setTypeface(ttf);
		moreAppAd.otherapps.setTypeface(ttf);
		moreAppAd.settypeface(ttf, 0);

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		isPNG = intent.getBooleanExtra("showTbg", false);
		boolean shareOnly = intent.getBooleanExtra("shareOnly", false);
		fromAddBackground = intent.getBooleanExtra("fromAddBackground", false);

		// Hiding rwm_rel makes the removal button unreachable for transparent images and
		// share-only launches.
		if (isPNG || shareOnly)
			findViewById(R.id.rwm_rel).setVisibility(View.GONE);


		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Screen width in pixels, used as the target width when the image is resampled.
		final int sw = displaymetrics.widthPixels;

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		// post defers decoding until main_rel has been laid out; the runnable still runs on the
		// main thread.
		main_rel.post(new Runnable() {

			@Override
			public void run() {
				// An IOException or NullPointerException leaves imageBit null, which sends control
				// to the direct decode below.
				try {
					//decode bitmap with inSampleSize set
					imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this, sw);
				} catch (IOException | NullPointerException e) {
					e.printStackTrace();
				}

				if (imageBit != null) {
					image.setImageBitmap(imageBit);
					if (isPNG) {
						ImageView iv = (ImageView) findViewById(R.id.tbg_img);
						// The tbg1 tile is repeated to the decoded bitmap's exact width and
						// height, so the backdrop covers the image area and nothing more.
						Bitmap tile = ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1, imageBit.getWidth(), imageBit.getHeight());
						iv.setImageBitmap(tile);
					}
				} else {
					// The fallback decodes the whole file with no sampling; an OutOfMemoryError
					// here is caught as well, and it leaves the view empty.
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bitmap = BitmapFactory.decodeFile(path, options);
						image.setImageBitmap(bitmap);
					} catch (Exception | OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}


		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//----------------action bar buttons-------------------------------

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// SINGLE_TOP together with CLEAR_TOP returns to an existing MainActivity, removing
				// the activities above it, instead of stacking a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is indeterminate and cannot be cancelled, so it stays up until the
				// worker dismisses it.
				final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareActivity.this, "", getString(R.string.plzwait), true);
				ringProgressDialog.setCancelable(false);

				// Any exception while building the intent or starting the chooser is swallowed and
				// the dialog is still dismissed, so the ad step in the dismiss listener always
				// runs.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							File file = new File(path);
							Log.i("texting", "File path " + file.getAbsolutePath());

							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							String shareBody = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
							shareBody += "https://play.google.com/store/apps/details?id=" + getPackageName();
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							startActivity(Intent.createChooser(sendIntent, getString(R.string.shareusing).toString()));
						} catch (Exception e) {/* NOP */}
						ringProgressDialog.dismiss();
					}
				}).start();

				ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// The preloaded interstitial is tried first, then the library's
						// interstitial; if neither is ready, library ads start loading for a later
						// share.
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						} else if (Ads_init.isLoaded()) {
							Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
						} else {
							Ads_init ads_init = new Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key));
							ads_init.loadInterstitialAds(getPackageName());
						}

					}

				});

			}
		});

		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		removewatermark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remove_watermork_dialog();
			}
		});

		// The removal dialog opens on its own only the first time a non-PNG image is shown with
		// the removal option. commit() writes the flag synchronously, so it holds even if the app
		// is killed right after.
		if (!isPNG && !shareOnly && sharedpreferences.getBoolean("showWatermarkDialog", true)) {
			// performClick runs the listener at once, so the dialog appears during onCreate.
			removewatermark.performClick();

			editor.putBoolean("showWatermarkDialog", false);
			editor.commit();
		}

		//==========Feedback-Rate Us dialog====================

		findViewById(R.id.lay_good).setOnClickListener(this);
		findViewById(R.id.lay_bad).setOnClickListener(this);
		findViewById(R.id.lay_excellent).setOnClickListener(this);

		findViewById(R.id.lay_good_Hide).setOnClickListener(this);
		findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
		findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

		findViewById(R.id.lay_TabBad).setOnClickListener(this);
		findViewById(R.id.lay_TabGood).setOnClickListener(this);
		findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

		ImageArr[0] = (ImageView) findViewById(R.id.img_b);
		ImageArr[1] = (ImageView) findViewById(R.id.img_g);
		ImageArr[2] = (ImageView) findViewById(R.id.img_e);
		TextArr[0] = (TextView) findViewById(R.id.txt_b);
		TextArr[1] = (TextView) findViewById(R.id.txt_g);
		TextArr[2] = (TextView) findViewById(R.id.txt_e);
		LayArr[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
		LayArr[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
		LayArr[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);
		lay_helpFeedback = (LinearLayout) findViewById(R.id.lay_helpFeedback);
		lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);
		// feedBack becomes true once any rating action is tapped; from then on, the more-apps
		// widget takes the panel's place.
		if (sharedpreferences.getBoolean("feedBack", false)) {
			lay_helpFeedback.setVisibility(View.GONE);
			moreAppAd.setVisibility(View.VISIBLE);
		} else {
			lay_helpFeedback.setVisibility(View.VISIBLE);
			moreAppAd.setVisibility(View.GONE);
		}
		TextView txt_helpTitle = (TextView) findViewById(R.id.txt_helpTitle);
		txt_helpTitle.setTypeface(ttf);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			// Selecting a rating hides the instructions, switches only the chosen icon to its _2
			// drawable, colours its label and shows only its action layout.
			case R.id.lay_good_Hide:
			case R.id.lay_good:
				lay_instructions.setVisibility(View.GONE);
				ImageArr[0].setBackgroundResource(R.drawable.bad);
				ImageArr[1].setBackgroundResource(R.drawable.good_2);
				ImageArr[2].setBackgroundResource(R.drawable.excellent);
				setTextSelected(R.id.txt_g);
				setLayoutSelected(R.id.lay_UseGood);
				break;

			case R.id.lay_bad_Hide:
			case R.id.lay_bad:
				lay_instructions.setVisibility(View.GONE);
				ImageArr[0].setBackgroundResource(R.drawable.bad_2);
				ImageArr[1].setBackgroundResource(R.drawable.good);
				ImageArr[2].setBackgroundResource(R.drawable.excellent);
				setTextSelected(R.id.txt_b);
				setLayoutSelected(R.id.lay_UseBad);
				break;

			case R.id.lay_excellent_Hide:
			case R.id.lay_excellent:
				lay_instructions.setVisibility(View.GONE);
				ImageArr[0].setBackgroundResource(R.drawable.bad);
				ImageArr[1].setBackgroundResource(R.drawable.good);
				ImageArr[2].setBackgroundResource(R.drawable.ecellent_2);
				setTextSelected(R.id.txt_e);
				setLayoutSelected(R.id.lay_UseExcellent);
				break;

			case R.id.lay_TabBad:
				// The flag is committed before the mail app opens, so the panel stays hidden even
				// if the user never returns.
				editor.putBoolean("feedBack", true);
				editor.commit();
				sendEmail();
				break;

			case R.id.lay_TabGood:
				editor.putBoolean("feedBack", true);
				editor.commit();
				sendEmail();
				break;

			case R.id.lay_TabExcelent:
				editor.putBoolean("feedBack", true);
				editor.commit();
				String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// Started for a result so that, on return, onActivityResult hides the panel and
				// shows the more-apps widget.
				startActivityForResult(i, OPEN_HELP_ACITIVITY);
				break;
			default:
				break;
		}
	}

	/**
	 * Colours green the one label whose id matches and every other label black; an id not in
	 * TextArr turns all three black.
	 */
	public void setTextSelected(int id) {
		for (int i = 0; i < TextArr.length; i++) {
			if (TextArr[i].getId() == id)
				TextArr[i].setTextColor(ContextCompat.getColor(this,R.color.green1));
			else
				TextArr[i].setTextColor(ContextCompat.getColor(this,R.color.black1));
		}
	}

	/**
	 * Shows only the layout whose id matches; an id not in LayArr hides all three.
	 */
	public void setLayoutSelected(int id) {
		for (int i = 0; i < LayArr.length; i++) {
			if (LayArr[i].getId() == id)
				LayArr[i].setVisibility(View.VISIBLE);
			else
				LayArr[i].setVisibility(View.GONE);
		}
	}

	private void sendEmail() {
		// The subject and body are Uri-encoded so spaces and line breaks survive inside the mailto
		// query; cc is left empty.
		String mailto = "mailto:feedback@appmaker.example?cc=" + "" + "&subject=" + Uri.encode(getResources().getString(R.string.app_name)) + "&body=" + Uri.encode(getResources().getString(R.string.email_msg));

		// ACTION_SENDTO with a mailto Uri limits the choice to email handlers; if none is
		// installed, a toast is shown instead.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailto));

		try {
			startActivityForResult(emailIntent, OPEN_HELP_ACITIVITY);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ShareActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
		}
	}


	//----------------- Remove Watermark----------------------


	public void remove_watermork_dialog() {

		// A new dialog is built on each call, and its views are styled with the shared typeface.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.remove_watermark_dialog);

		TextView header_text = (TextView) dialog.findViewById(R.id.headertext);
		header_text.setTypeface(ttf);
		Button no_thanks = (Button) dialog.findViewById(R.id.no_thanks);
		no_thanks.setTypeface(ttf);
		no_thanks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button watch_ad = (Button) dialog.findViewById(R.id.watch_ad);
		watch_ad.setTypeface(ttf);
		watch_ad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first; a loaded ad is shown, and its reward later triggers the
				// save through onRewarded, while an ad that isn't loaded yet is reported with the
				// no-internet dialog.
				dialog.dismiss();

				if (mRewardedVideoAd.isLoaded())
					mRewardedVideoAd.show();
				else
					shownointernetDialog();

			}
		});

		// The entry animation is chosen by connectivity at the moment the dialog is shown.
		if (isNetworkAvailable())
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimTheme_withads;
		else
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimTheme;
		dialog.show();
	}

	//-------------------- No internet dialog----------------------------------
	private void shownointernetDialog() {
		// Reuses the back_dialog layout as a one-button notice: "yes" is hidden and "no" is
		// relabelled ok.
		final Dialog alertDialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		alertDialog.setContentView(R.layout.back_dialog);
		alertDialog.setCancelable(true);

		TextView header_text = (TextView) alertDialog.findViewById(R.id.txtapp);
		header_text.setTypeface(ttf);

		TextView msg = (TextView) alertDialog.findViewById(R.id.txt2);

		TextView yes = (TextView) alertDialog.findViewById(R.id.btn_yes);
		TextView no = (TextView) alertDialog.findViewById(R.id.btn_no);

		Resources resources = getResources();
		header_text.setText(resources.getString(R.string.no_internet));
		msg.setText(getResources().getString(R.string.check_internet));
		no.setText(resources.getString(R.string.ok));
		yes.setVisibility(View.GONE);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.M)
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});


		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alertDialog.show();
	}

	//-----------------------------------------------------------------------

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void saveImageWithProgress() {

		// Cannot be cancelled, so the user waits for the worker below to finish and dismiss it.
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
		ringProgressDialog.setCancelable(false);

		// Reset before each attempt so that a true from an earlier save is never reported again.
		isSaved = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					isSaved = saveWithoutWatermark();
					// The sleep keeps the dialog up for at least a second after a successful save;
					// an exception skips it, but the dialog is still dismissed.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				ringProgressDialog.dismiss();
			}

		}).start();

		// Runs on the main thread once the worker dismisses the dialog, so the toast and the view
		// update happen there.
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (isSaved) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved).toString() + " " + path, Toast.LENGTH_SHORT).show();

					try {
						// The old bitmap's width is read before imageBit is replaced, so the
						// reloaded image keeps the on-screen size. After the fallback decode there
						// is no old bitmap, and the screen width is used, as at the first load.
						imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this, imageBit != null ? imageBit.getWidth() : getResources().getDisplayMetrics().widthPixels);
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (imageBit != null) {
						image.setImageBitmap(imageBit);
					} else {
						try {
							// If resampling fails, the view loads the file straight from its Uri.
							image.setImageURI(Uri.parse(path));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	/**
	 * Builds the bitmap to write and overwrites the file at path as PNG, returning true only when
	 * every step succeeds.
	 */
	private boolean saveWithoutWatermark() {
		boolean saved = false;
		Bitmap newBitmap;
		if (fromAddBackground) {
			// The AddBackground result is copied unchanged as a mutable bitmap.
			newBitmap = AddBackgroundActivity.resultBitmap.copy(AddBackgroundActivity.resultBitmap.getConfig(), true);
		} else {
			newBitmap = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(), true);
			try {
				try {
					// The originally selected image is resampled to FeatherActivity.dimension; the
					// copy is scaled to that size and then combined with it by bitmapmasking.
					Bitmap b = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, FeatherActivity.dimension);
					Bitmap bb = Bitmap.createScaledBitmap(newBitmap, b.getWidth(), b.getHeight(), true);
					bb = ImageUtils.bitmapmasking(b, bb);
					// The resampled source is recycled once the masking is done, since only bb is
					// drawn below.
					b.recycle();
					newBitmap = Bitmap.createBitmap(bb.getWidth(), bb.getHeight(), bb.getConfig());
					Canvas canvas = new Canvas(newBitmap);
					// Filling with white first makes transparent pixels opaque white in the saved
					// PNG; for example, a pixel of bb with alpha 0 ends up white.
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(bb, 0, 0, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Log.i("texting", "In OutOfMemoryError " + e.getMessage());
					// On OutOfMemoryError the method returns false before the file is touched, so
					// the old image stays on disk.
					return saved;
				}

			} catch (Exception ew) {
				ew.printStackTrace();
				return saved;
			}

		}
		File pictureFile = new File(path);
		try {
			if (!pictureFile.exists()) {
				pictureFile.createNewFile();
			}
			// The stream truncates the existing file, so the shared file and the displayed image
			// both change to the new bitmap.
			FileOutputStream ostream = new FileOutputStream(pictureFile);
			try {
				// compress reports a failed write (a full disk, say) by returning false.
				if (!newBitmap.compress(CompressFormat.PNG, 100, ostream))
					throw new IOException("the image could not be written");
				ostream.flush();
			} finally {
				ostream.close();
			}
			// The bitmap is recycled only after a write that succeeded; on failure, the exception
			// skips this step.
			newBitmap.recycle();

			// Asks the media scanner to re-index the rewritten file so gallery apps pick up the
			// new content.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return saved;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls are forwarded so the rewarded ad can pause and resume its playback along
		// with the activity.
		mRewardedVideoAd.resume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mRewardedVideoAd.pause(this);
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after recycling keeps any later code from drawing a recycled bitmap.
		if (imageBit != null) {
			imageBit.recycle();
			imageBit = null;
		}

		mRewardedVideoAd.destroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, a cancel included, counts as feedback given and swaps the panel for the
		// more-apps widget.
		if (requestCode == OPEN_HELP_ACITIVITY) {
			lay_helpFeedback.setVisibility(View.GONE);
			moreAppAd.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onRewardedVideoAdLoaded() {

	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Starts loading a new ad as soon as one closes, so the next removal request can have an
		// ad ready.
		loadRewardedVideoAd();
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		// Only a granted reward starts the save; closing the video early leads only to a reload.
		saveImageWithProgress();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {

	}

	private void loadRewardedVideoAd() {
		// Loads a rewarded ad for the unit id given here, using a default request.
		mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
				new AdRequest.Builder().build());
	}

	private void requestNewInterstitial() {
		// Each call loads the interstitial with a fresh default request.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

}
