/*
 * Lets the user play a video, pick one frame near the current playback point and pass it on to
 * cropping and then erasing. onCreate opens the file in an FFmpegMediaMetadataRetriever and reads
 * its size, frame rate, duration and rotation, while onResume and onPause set up and reset the
 * PlayerManager on the same path. The grab button runs GetFrames, which takes up to eleven times
 * one frame apart from getPositions, decodes a small bitmap for each and shows them in a paged
 * dialog. Choosing a page decodes that time again at full size, saveTemporaryBitmapToPath writes
 * it to a fixed file, and its dismiss listener opens CropActivity, whose result goes to
 * EraserActivity.
 */
package com.ZenneZo.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.autobgchanger.CropActivity;
import com.ZenneZo.autobgchanger.EraserActivity;
import com.ZenneZo.autobgchanger.ImageUtils;
import com.ZenneZo.autobgchanger.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import wseemann.media.FFmpegMediaMetadataRetriever;

//Class to get the frame from the video file
public class ExtractCutoutsFromVideo extends Activity {
	RelativeLayout videoView,getFrame;
	/**
	 * Metadata is kept as the strings the retriever returns; rotation is later read as degrees
	 * through parseFloat, and duration and frame rate are parsed where they are used.
	 */
	String path,frameRate,filename,total_duration,rotation,video_width,video_height;
	Bitmap extractedFrame=null;
	/**
	 * nw_width and nw_height are the video fitted to the screen area, and dialogwidth and
	 * dialogHeight bound the frame dialog.
	 */
	int screen_width,screen_height,height_video,width_video,nw_width,nw_height,dialogwidth,dialogHeight;
	public Uri selectedImageUri;
	Typeface ttf;
	TextView header;
	/**
	 * positions holds every time asked for; framePositions holds only the times whose frame
	 * decoded, added in step with imagearray, so one pager index picks both a bitmap and its time.
	 */
	ArrayList<Long> positions,framePositions;
	FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever;ArrayList<Bitmap> imagearray;
	ProgressDialog progress_dialog;
	DetailViewPager1 mViewPager;
	CustomPagerAdapter mCustomPagerAdapter;
	private TextView[] dots;
	int[] dimen,dimenDialog,dimenDialog1;
	/**
	 * Request code that onActivityResult checks to recognise the crop result.
	 */
	private static final int IMAGE_CROP = 5;
	ImageButton back;
	private PlayerView playerView;
	private PlayerManager player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_video);
		// init must run first: it creates the retriever and finds the views that the lines below
		// use.
		init();
		path = getIntent().getStringExtra("path");

		// Catching Error as well as Exception means failures outside Exception, such as a native
		// library that cannot load, also end in the toast and finish.
		try {
			fFmpegMediaMetadataRetriever.setDataSource(path);
		} catch (Exception | Error e) {
			Toast.makeText(this, getResources().getString(R.string.video_error),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		video_width = fFmpegMediaMetadataRetriever
				.extractMetadata("video_width");
		video_height = fFmpegMediaMetadataRetriever
				.extractMetadata("video_height");
		frameRate=fFmpegMediaMetadataRetriever.extractMetadata("framerate");
		total_duration = fFmpegMediaMetadataRetriever.extractMetadata("duration");	
		rotation = fFmpegMediaMetadataRetriever.extractMetadata("rotate");	
		// A video without a rotation tag is not rotated.
		if(rotation==null)
			rotation="0";

		// Both limits come from raw display pixels: screen_height is the display height less
		// ImageUtils.dpToPx(this,50), and the dialog height is 90% of the display height less
		// dpToPx(150).
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		screen_width = dm.widthPixels;
		screen_height = height-ImageUtils.dpToPx(this,50);
		dialogwidth=screen_width;
		dialogHeight= (int)(height*0.9f)-ImageUtils.dpToPx(this,150);
		// parseInt needs whole-number strings; unlike duration and frame rate, which go through
		// parseFloat, width and height cannot carry a decimal part.
		width_video=Integer.parseInt(video_width);
		height_video=Integer.parseInt(video_height);	
		// getResizeDimens returns a width and height pair: dimen sizes the player view, and
		// dimenDialog1 sizes the frame dialog and, halved, the decoded thumbnails.
		dimen=ImageUtils.getResizeDimens(width_video, height_video, screen_width, screen_height);
		dimenDialog1=ImageUtils.getResizeDimens(width_video, height_video, dialogwidth, dialogHeight);
		nw_width=dimen[0];
		nw_height=dimen[1];

		Log.i("widthheight",video_width+".."+video_height+".."+rotation);
		Log.i("widthheight1",nw_width+".."+nw_height);


		playerView.setMinimumWidth(nw_width);
		playerView.setMinimumHeight(nw_height);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the shared lists, recycles any grabbed frame and releases the player
				// before the screen closes.
				cleanup();
				finish();				
			}
		});
	}

	/**
	 * Finds the views, applies the font, wires the grab button and creates the retriever and
	 * player; the retriever gets its data source later, in onCreate.
	 */
	private void init() {
		ttf= Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
		videoView=(RelativeLayout) findViewById(R.id.videoView1);
		playerView=(PlayerView) findViewById(R.id.player_view);
		getFrame=(RelativeLayout) findViewById(R.id.btn_frame);
		back=(ImageButton) findViewById(R.id.btn_back);	
		header=(TextView) findViewById(R.id.headertext);
		getFrame.setOnClickListener(getFrameListener);
		fFmpegMediaMetadataRetriever=new FFmpegMediaMetadataRetriever();
		header.setTypeface(ttf,Typeface.BOLD);
		((TextView)findViewById(R.id.btn_frame1)).setTypeface(ttf);
		player=new PlayerManager(this);
	}
	//Click event of back button
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cleanup();
		finish();
	}

	//Click event of get frame button
	OnClickListener getFrameListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each press starts a new GetFrames task, which replaces imagearray, framePositions
			// and positions with fresh lists.
			new GetFrames().execute();
		}
	};

	//show dialog if no frame is captured from selected video
	private void shownoFrameDialog() {
		final Dialog dialog = new Dialog(ExtractCutoutsFromVideo.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.no_frame_dialog);
		dialog.setCancelable(false);

		TextView tv_header=(TextView) dialog.findViewById(R.id.headertext);
		TextView txt=(TextView) dialog.findViewById(R.id.txt1);
		tv_header.setTypeface(ttf);
		txt.setTypeface(ttf);
		Button btnok = (Button) dialog.findViewById(R.id.ok_btn);
		btnok.setTypeface(ttf);
		// OK only closes the dialog, so the user stays on the video and can seek and grab again.
		btnok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();  
			}
		});
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	//save selected frame from video to temporary location
	private void saveTemporaryBitmapToPath(final Bitmap finalBitmap) {
		String msg=getResources().getString(R.string.processing_image);
		progress_dialog=new ProgressDialog(ExtractCutoutsFromVideo.this);
		progress_dialog.setMessage(ImageUtils.getSpannableString(this,ttf,msg));
		progress_dialog.setIndeterminate(false);
		progress_dialog.setCancelable(false);
		// The progress dialog cannot be cancelled, so the user waits until the worker dismisses
		// it.
		progress_dialog.show();
		// Cleared first, so the dismiss listener can tell a failed save from an earlier one.
		filename=null;

		Thread th = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Every frame goes to the same file in a folder under DCIM, so each save
					// replaces the previous one.
					File storage =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File myDir = new File(storage,"/Auto Background Changer/"+".temp" );
					if (!myDir.exists())
					{
						if(!myDir.mkdirs())
						{
							Log.d("",getResources().getString(R.string.directory_error));
							// A toast needs the UI thread; this one runs on a worker.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),getResources().getString(R.string.directory_error),Toast.LENGTH_LONG).show();
								}
							});
							// filename is still null at this point, so the dismiss listener
							// returns without opening the crop screen.
							progress_dialog.dismiss();
							return;
						}
					}
					String fname="Photo_temp"+".jpg";
					// filename is set before writing, so the dismiss listener sees a path only
					// when the write below does not fail.
					filename=myDir.getPath()+File.separator+fname;
					File file = new File(filename);
					if (file.exists ()) 
						file.delete();
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							// PNG is lossless and ignores the quality value, even though the file
							// name ends in .jpg. compress reports a failed write by returning false.
							if(!finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
								throw new IOException();
							out.flush();
						} finally {
							out.close();
						}
					} catch (Exception e) {
						// A missing frame or a failed write: nothing is handed on, and the user is told.
						filename=null;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_on_save),Toast.LENGTH_LONG).show();
							}
						});
					}		
					// Keeps the progress dialog up for one more second after the write, whether it
					// worked or not.
					Thread.sleep(1000);
				}
				catch (Exception e) {
					// Any other failure, an interrupted sleep included, is only logged; the dialog
					// is still dismissed below with filename as it stands.
					e.printStackTrace();
				}
				progress_dialog.dismiss();
			}
		});
		th.start();

		progress_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A failed save leaves filename null: its error is shown and the screen stays.
				if(filename==null)
					return;
				// cleanup recycles extractedFrame, the bitmap just saved; this comes after the
				// write, since the worker dismisses the dialog only once writing and the pause are
				// over.
				cleanup();
				// Uri.parse of a bare file path gives a URI with no scheme, which becomes
				// CropActivity's intent data.
				selectedImageUri = Uri.parse(filename); 
				Intent crop_intent = new Intent(ExtractCutoutsFromVideo.this, CropActivity.class);
				crop_intent.setData(selectedImageUri);
				startActivityForResult(crop_intent, IMAGE_CROP);
			}
		});
	}

	//cleanUp method
	private void cleanup() {
		// Each field is checked and then nulled, so a second call skips what the first released;
		// only player.release and the GC requests run on every call.
		if(positions!=null){
			positions.clear();
			positions=null;
		}
		if(framePositions!=null){
			framePositions.clear();
			framePositions=null;
		}
		if(mCustomPagerAdapter!=null){
			mCustomPagerAdapter=null;
		}
		if(mViewPager!=null){
			mViewPager=null;
		}
		if(imagearray!=null){
			imagearray.clear();
			imagearray=null;
		}
		if(extractedFrame!=null){
			extractedFrame.recycle();
			extractedFrame=null;
		}
		player.release();
		// Asks for garbage collection after dropping the bitmaps; the runtime may ignore the
		// request.
		System.gc();
		Runtime.getRuntime().gc();
	}

	// Cropped image is passed on to the eraser
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful crop goes on; after a cancelled crop this screen comes back and
		// onResume sets the player up again.
		if (resultCode == Activity.RESULT_OK) { 
			if(requestCode==IMAGE_CROP){
				// The cropped image's URI from CropActivity becomes the eraser's input; this
				// screen stays on the back stack.
				selectedImageUri=data.getData();
				Intent intent=new Intent(ExtractCutoutsFromVideo.this,EraserActivity.class);
				intent.setData(selectedImageUri);
				startActivity(intent);

			}
		}
	}

	//add dots below the frames in the video dialog
	private void addBottomDots(int currentPage,LinearLayout layoutDots) {
		// The dots are rebuilt from scratch on every call, one per decoded frame, so their count
		// always follows imagearray.
		dots = new TextView[imagearray.size()];
		layoutDots.removeAllViews();
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new TextView(this);
			dots[i].setGravity(Gravity.CENTER);
			dots[i].setText(Html.fromHtml("&#8226;")); 
			dots[i].setTextSize(25);
			dots[i].setTextColor(Color.parseColor("#757575"));
			layoutDots.addView(dots[i]);
		}
		// An empty list makes no dots; a page index past the end marks the first dot instead.
		if (dots.length > 0){
			try {
				dots[currentPage].setTextColor(Color.parseColor("#000000"));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				dots[0].setTextColor(Color.parseColor("#000000"));
			}
		}
	}

	//Show the frames obtained from selected video in dialog
	private void showImageInDialog(int pos_temp,final ArrayList<Long> framePositions) {
		// pos_temp is the page to open first; framePositions holds the times that match imagearray
		// entry for entry.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		LayoutInflater inflater =getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_image, null);

		final LinearLayout image_lay=(LinearLayout) dialoglayout.findViewById(R.id.image_lay);
		final LinearLayout layoutDots=(LinearLayout) dialoglayout.findViewById(R.id.layoutDots);
		Button btn_no=(Button) dialoglayout.findViewById(R.id.btn_no);
		Button btn_get=(Button) dialoglayout.findViewById(R.id.btn_get);
		TextView txt_width=(TextView) dialoglayout.findViewById(R.id.txt_width);
		mViewPager = (DetailViewPager1) dialoglayout.findViewById(R.id.pager_item);

		txt_width.setTypeface(ttf);
		btn_no.setTypeface(ttf);
		btn_get.setTypeface(ttf);

		// The image area takes the dialog-fitted size, twice the size the thumbnails were decoded
		// at.
		image_lay.getLayoutParams().width=dimenDialog1[0];
		image_lay.getLayoutParams().height=dimenDialog1[1];
		image_lay.requestLayout();

		mCustomPagerAdapter = new CustomPagerAdapter(this);
		mViewPager.setAnimationEnabled(true);
		mViewPager.setFadeEnabled(true);
		mViewPager.setFadeFactor(0.6f);
		mViewPager.setAdapter(mCustomPagerAdapter);
		mViewPager.setCurrentItem(pos_temp);
		addBottomDots(pos_temp,layoutDots);
		// The label gives the source video's own size, which the full-size grab will have before
		// any rotation, not the thumbnail size.
		txt_width.setText(getResources().getString(R.string.captured_frame)+" ("+video_width+"*"+video_height+")");

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int pos) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			@Override
			public void onPageSelected(int pos) {

				addBottomDots(pos,layoutDots);
			}

		});
		dialog.setView(dialoglayout);

		//Click event of no button
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// framePositions here is the parameter, the same list GetFrames put in the field,
				// so it is emptied but the field keeps it; unlike cleanup, this keeps the player
				// running.
				if(positions!=null){
					positions.clear();
					positions=null;
				}
				if(framePositions!=null){
					framePositions.clear();
				}
				if(mCustomPagerAdapter!=null){
					mCustomPagerAdapter=null;
				}
				if(mViewPager!=null){
					mViewPager=null;
				}
				if(imagearray!=null){
					imagearray.clear();
					imagearray=null;
				}
				dialog.dismiss();
			}
		});
		//Click event of get button
		btn_get.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The page index picks the matching time, because imagearray and framePositions
				// were filled together.
				int curr_item=mViewPager.getCurrentItem();
				Long fetchposition=framePositions.get(curr_item);			
				// The chosen time is decoded again at full size, not scaled; times are kept in
				// milliseconds and multiplied by 1000 for the retriever's microsecond argument.
				extractedFrame=fFmpegMediaMetadataRetriever.getFrameAtTime(fetchposition*1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				// A rotation of 0 keeps the frame as decoded; any other value rotates it by that
				// many degrees, the same as the thumbnails.
				if(rotation.equals("0")){
				}
				else{
					extractedFrame=ExtractCutoutsFromVideo.rotateBitmap(extractedFrame,Float.parseFloat(rotation));
				}
				saveTemporaryBitmapToPath(extractedFrame);		
			}
		});
		// Must come before show, which is when the dialog builds its window content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	//Get all frames(sync/asyc) using ffmpeg from video
	class GetFrames extends AsyncTask<String, String, Void>{
		/**
		 * position is the centre time, currentPosition becomes its page in the dialog, and counter
		 * counts decoded frames for the progress bar.
		 */
		long position; int totalduration,currentPosition=0,max=0,counter=0;
		boolean isCanceled=false;
		int frame_width=0,frame_height=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg=getResources().getString(R.string.fetching);
			progress_dialog=new ProgressDialog(ExtractCutoutsFromVideo.this,R.style.MyAlertDialogStyle);
			progress_dialog.setMessage(ImageUtils.getSpannableString(ExtractCutoutsFromVideo.this,ttf,msg));
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress_dialog.setIndeterminate(false);
			progress_dialog.setCancelable(false);
			progress_dialog.setProgressNumberFormat(null);

			imagearray=new ArrayList<Bitmap>();
			framePositions=new ArrayList<Long>();
			// The grab centres on where the player is now, clamped to the duration read in
			// onCreate.
			position=player.getCurrentPosition();
			totalduration=(int)Float.parseFloat(total_duration);			
			if(position>totalduration)
				position=totalduration;
			float fps=Float.parseFloat(frameRate);
			// The frame rate comes from video metadata and is parsed as a float; a missing value
			// makes parseFloat throw here on the UI thread. fpms is frames per millisecond.
			float fpms=fps/1000f;

			// At 25 fps, fpms is 0.025, so getPositions steps 40 ms between times.
			positions=getPositions(position,fpms);

			max=positions.size();
			frame_width=dimenDialog1[0];
			frame_height=dimenDialog1[1];
			// Cancel empties the lists and sets isCanceled, so onPostExecute opens neither frame
			// dialog.
			progress_dialog.setButton(DialogInterface.BUTTON_NEGATIVE,ImageUtils.getSpannableString(ExtractCutoutsFromVideo.this,ttf,getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					progress_dialog.dismiss();
					if(positions!=null){
						positions.clear();
						positions=null;
					}
					if(imagearray!=null){
						imagearray.clear();
						imagearray=null;
					}
					isCanceled=true;
					// The dialog is automatically dismissed when a dialog button is clicked.
				}
			});
			// The bar's maximum is the number of times asked for; it reaches it only if every one
			// of them decodes.
			progress_dialog.setMax(positions.size());
			progress_dialog.show();
			// getButton returns the button only once show has built the dialog, so the colour is
			// set after it.
			progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.main_theme));
		}
		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// Runs off the UI thread and decodes one frame per time asked for.
				for(int i=0;i<positions.size();i++){
					try
					{
						float positionSync=positions.get(i);
						// Each thumbnail is decoded at half the dialog-fitted size, which keeps up
						// to eleven bitmaps small; the millisecond time is multiplied by 1000 for
						// the retriever.
						Bitmap img = fFmpegMediaMetadataRetriever.getScaledFrameAtTime((long) (positionSync * 1000), FFmpegMediaMetadataRetriever.OPTION_CLOSEST,frame_width/2,frame_height/2);	 											
						if(img!=null){
							counter++;							
							// The frame's index among those decoded, which is its page in the dialog.
							if(position==positionSync)
								currentPosition=imagearray.size();							
							if(rotation.equals("0")){	
								imagearray.add(img);
								framePositions.add(positions.get(i));
							}else{
								Bitmap rotated_img=ExtractCutoutsFromVideo.rotateBitmap(img,Float.parseFloat(rotation));
								imagearray.add(rotated_img);
								framePositions.add(positions.get(i));
							}
							// Progress counts decoded frames only, so a frame that returns null
							// leaves the bar short.
							progress_dialog.setProgress(counter);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} 	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A cancelled run shows nothing; otherwise the dialog opens on the centre frame's
			// page, or the no-frame dialog appears if nothing decoded.
			if(!isCanceled){
				if ((imagearray != null)) {
					if (imagearray.size() > 0){
						if(currentPosition<(imagearray.size())){
							showImageInDialog(currentPosition,framePositions);
						}else{
							showImageInDialog(0,framePositions);
						}
					}else{
						shownoFrameDialog();
					}
				} else {
					shownoFrameDialog();
				}
			}
			// The progress dialog closes in every case, cancelled or not.
			if(progress_dialog!=null)
				progress_dialog.dismiss();
		}
	}

	//Class for view pager
	public class CustomPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public CustomPagerAdapter(Context context) {
			mContext = context; 
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The adapter reads the activity's imagearray directly, so the page count is the
			// number of decoded frames.
			return imagearray.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so this is an identity
			// test; the pager_item root is cast to LinearLayout here and in destroyItem.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.pager_item, container,false);
			SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.imageView);
			// Each page shows the shared thumbnail through a SubsamplingScaleImageView, which lets
			// it be zoomed.
			imageView.setImage(ImageSource.bitmap(imagearray.get(position)));
			container.addView(itemView);
			return itemView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}
	}

	private ArrayList<Long> getPositions(long position,float fpms){
		ArrayList<Long> positions=new ArrayList<Long>();
		// One step is one frame's time, 1/fpms milliseconds: at 30 fps, 33.3 ms. With position
		// 1000 this gives 966, 932, 898, 864 and 830 (each step is truncated to whole ms), then
		// 1000, then 1033 up to 1165 as long as each stays within the duration.
		float one_frame_time=1f/fpms;
		// The duration is read again here as the upper limit for the forward steps.
		int totalduration=(int)Float.parseFloat(total_duration);
		Log.i("posArr",position+".."+fpms+".."+one_frame_time+".."+totalduration);
		long temp=position;
		// Steps 0 to 4 walk backwards from position, step 5 adds position itself, and steps 6 to
		// 10 walk forwards from it, so the list holds at most eleven times and always includes
		// position.
		for(int i=0;i<=10;i++){
			if(i<5){
				temp=(long) (temp-one_frame_time);
				if(temp>=0)
					positions.add(temp);
			}
			if(i==5){
				temp=position;
				positions.add(temp);
			}
			if(i>5){
				temp=(long) (temp+one_frame_time);
				if(temp<=totalduration)
					positions.add(temp);
			}
		}
		// The backward times were added latest first, so sorting puts all times in order and the
		// pages run from earliest to latest.
		Collections.sort(positions);
		return positions;
	}

	@Override
	public void onResume(){
		super.onResume();
		// The player is set up again on every resume, including after cropping, when cleanup had
		// released it.
		player.init(this,playerView, path);
	}

	@Override
	public void onPause(){
		super.onPause();
		player.reset();
	}

	@Override
	public void onDestroy() {
		// Empties the lists and recycles any frame still held when the screen closes without going
		// through back.
		cleanup();
		// Released only here: the screen can grab again when the user comes back to it.
		fFmpegMediaMetadataRetriever.release();
		super.onDestroy();
	}

	//rotate bitmap
	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{	
		// Rotates about the bitmap's centre; createBitmap sizes the result to the rotated bounds,
		// so 90 degrees turns a 640x360 frame into 360x640, and filtering smooths the edges at
		// other angles.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle,source.getWidth()/2,source.getHeight()/2);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
