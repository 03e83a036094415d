/*
 * Plays the video named by the "path" extra and lets the user pick one still frame from it as an
 * image. On request, a background task decodes up to eleven frames spaced one frame-time apart
 * around the player's current position. These frames are scaled to half the dialog size and turned
 * upright by the video's rotate tag. They appear in a paged dialog with dots, and picking one
 * decodes that time again at full size, writes it to a fixed temporary file under DCIM and returns
 * the file's path as the activity result. The lists imagearray, positions and framePositions are
 * shared between the task, the dialog and the pager adapter, and cleanup drops them along with the
 * player.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.autobgchanger.AddBackgroundActivity;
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

public class GetBGFromVideo extends Activity{
    /**
     * dimen fits the video into the screen and dimenDialog1 fits it into the frame dialog; as used
     * here, index 0 holds the width and index 1 the height.
     */
    int[] dimen, dimenDialog,dimenDialog1;
    /**
     * Raw metadata strings, parsed where they are used; rotation is in degrees as text and
     * total_duration is in milliseconds.
     */
    String rotation,frameRate,total_duration;
    Typeface ttf;
    RelativeLayout videoView;
    ImageButton back;
    private PlayerManager player;
    private PlayerView  playerView;
    RelativeLayout  getFrame;
    TextView header;
    /**
     * The full-size frame the user picked; cleanup recycles it.
     */
    Bitmap extractedFrame=null;
    FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever;
    private static final int IMAGE_CROP = 5;
    public Uri selectedImageUri;
    CustomPagerAdapter mCustomPagerAdapter;
    DetailViewPager1 mViewPager;
    /**
     * positions holds the planned sample times in ms, while framePositions holds only the times
     * whose decode returned a bitmap, so framePositions index i matches imagearray index i and
     * pager page i.
     */
    ArrayList<Long> positions,framePositions;
    ArrayList<Bitmap> imagearray;
    private TextView[] dots;
    String video_width,video_height,path,filename;
    int width_video,height_video,screen_width,screen_height,dialogwidth,dialogHeight,nw_width,nw_height;
    ProgressDialog progress_dialog1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_video);
        init();
        path=getIntent().getStringExtra("path");
        // The retriever must accept the path before any metadata is read; on failure the toast is
        // shown and the return stops the parsing below from running on missing values.
        try {
            fFmpegMediaMetadataRetriever.setDataSource(path);

        }catch (Error | Exception  e)
        {
            Toast.makeText(this,getResources().getString(R.string.video_error),Toast.LENGTH_SHORT).show();
            finish();
            return;

        }

        video_width= fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        video_height= fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        frameRate= fFmpegMediaMetadataRetriever.extractMetadata("framerate");
        total_duration = fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
        rotation=fFmpegMediaMetadataRetriever.extractMetadata("rotate");
        // A video without a rotation tag is not rotated.
        if(rotation==null)
            rotation="0";
        // screen_height leaves 50 dp for the header, and the dialog height is 90% of the display
        // minus 150 dp; for example, a 2000 px display gives 1800 px less 150 dp in pixels.
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height=displayMetrics.heightPixels;
        screen_width=displayMetrics.widthPixels;
        screen_height=height-ImageUtils.dpToPx(this,50);
        dialogwidth=screen_width;
        dialogHeight=(int)(0.9f*height)-ImageUtils.dpToPx(this,150);
        width_video=Integer.parseInt(video_width);
        height_video=Integer.parseInt(video_height);
        // Both fits use ImageUtils.getResizeDimens with different boxes; the screen fit only sets
        // the player view's minimum size, while the dialog fit sizes the pager box and, halved,
        // the decoded previews.
        dimen = ImageUtils.getResizeDimens(width_video,height_video,screen_width,screen_height);
        dimenDialog1 = ImageUtils.getResizeDimens(width_video,height_video,dialogwidth,dialogHeight);
        nw_width=dimen[0];
        nw_height=dimen[1];

        Log.i("widthheight",video_width+".."+video_height+".."+rotation);
        Log.i("widthheight1",nw_width+".."+nw_height);
        playerView.setMinimumWidth(nw_width);
        playerView.setMinimumHeight(nw_height);

       // The header back button releases the player and the frame lists before finishing.
       back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               cleanup();
               finish();
           }
       });
    }

    /**
     * Creates the retriever and the player, so it must run before onCreate reads from either of
     * them.
     */
    private void init()
    {
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        videoView=(RelativeLayout)findViewById(R.id.videoView1);
        playerView=(PlayerView)findViewById(R.id.player_view);
        getFrame=(RelativeLayout)findViewById(R.id.btn_frame);
        back=(ImageButton)findViewById(R.id.btn_back);
        header=(TextView)findViewById(R.id.headertext);
        getFrame.setOnClickListener(getFrameListener);
        fFmpegMediaMetadataRetriever=new FFmpegMediaMetadataRetriever();
        header.setTypeface(ttf, Typeface.BOLD);
        ((TextView)findViewById(R.id.btn_frame1)).setTypeface(ttf);
        // The player is only constructed here; onResume binds it to the view and the path, and
        // onPause resets it.
        player=new PlayerManager(this);

    }

    @Override
    public void onBackPressed()
    {
        // super already finishes the activity; cleanup still runs here so the player and frame
        // lists are released at once.
        super.onBackPressed();
        cleanup();
        finish();
    }

    /**
     * Each tap starts a new GetFrames task, whose onPreExecute replaces the shared lists.
     */
    View.OnClickListener getFrameListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new GetFrames().execute();

        }
    };
    /**
     * Shown when no frame could be decoded; it is not cancelable, so its OK button is the only way
     * to close it.
     */
    private void shownoFrameDialog()
    {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.no_frame_dialog);
        dialog.setCancelable(false);
        TextView header=(TextView)dialog.findViewById(R.id.headertext);
        TextView txt=(TextView)dialog.findViewById(R.id.txt1);
        header.setTypeface(ttf);
        txt.setTypeface(ttf);
        Button btn=(Button)dialog.findViewById(R.id.ok_btn);
        btn.setTypeface(ttf);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Runs in three steps: onPreExecute on the UI thread plans the times and shows a progress bar
     * with a cancel button, doInBackground decodes each time, and onPostExecute opens the picker
     * or reports that no frame was found. isCanceled, set by that button, makes onPostExecute open
     * no dialog.
     */
    class GetFrames extends AsyncTask<String,String,Void>
    {

        long position;
        /**
         * counter is the number of decoded frames and drives the progress bar; currentPosition is
         * the index in imagearray of the frame at the player's position, and stays 0 until that
         * frame is found.
         */
        int totalduration,currentPosition=0,counter=0,max=0;
        ProgressDialog progress_dialog;
        boolean isCanceled=false;
        int frame_width=0,frame_height=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message=getResources().getString(R.string.fetching);
            progress_dialog=new ProgressDialog(GetBGFromVideo.this,R.style.MyAlertDialogStyle);
            progress_dialog.setMessage(ImageUtils.getSpannableString(GetBGFromVideo.this,ttf,message));
            progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress_dialog.setIndeterminate(false);
            progress_dialog.setCancelable(false);
            progress_dialog.setProgressNumberFormat(null);
            imagearray=new ArrayList<>();
            framePositions=new ArrayList<>();
            // The player's position is clamped to the duration, so the sampled window never
            // centres past the end.
            position=player.getCurrentPosition();
            totalduration=(int)Float.parseFloat(total_duration);
            if(position>totalduration)
            {position=totalduration;}
            // Frames per millisecond; getPositions steps by one frame's time, 1/fpms ms: e.g. a
            // framerate of 30 gives 0.03 here and a 33.3 ms spacing between sampled frames.
            float fpms=Float.parseFloat(frameRate)/1000f;
            positions=getPositions(position,fpms);
            // max counts the planned times, so the bar stops short of full when some decodes fail.
            max=positions.size();
            frame_width=dimenDialog1[0];
            frame_height=dimenDialog1[1];





            // Cancel dismisses the bar, empties and nulls positions and imagearray, and sets
            // isCanceled so that onPostExecute shows neither dialog.
            progress_dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ImageUtils.getSpannableString(GetBGFromVideo.this,ttf,getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if(positions!=null)
                    {
                        positions.clear();
                        positions=null;
                    }
                    if(imagearray!=null)
                    {
                        imagearray.clear();
                        imagearray=null;
                    }
                    isCanceled=true;


                }
            });

            progress_dialog.setMax(max);
            progress_dialog.show();
            progress_dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.main_theme));
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {


                // Each planned time is decoded on its own; a null bitmap or an OutOfMemoryError
                // skips only that time, so imagearray can end up shorter than positions.
                for (int i = 0; i <positions.size(); i++) {
                    float timeInMillis=positions.get(i);
                    Log.i("posArr",""+timeInMillis);
                    // positions hold milliseconds; ×1000 gives the microseconds that
                    // getScaledFrameAtTime takes, e.g. 1300 ms becomes 1300000.
                    long timeInMicros =(long)(timeInMillis*1000f);
                    try {
                        // Decodes at half the dialog fit, so an 1080x900 fit gives 540x450
                        // previews; the chosen frame is decoded again at full size when picked.
                        Bitmap bitmap = fFmpegMediaMetadataRetriever.getScaledFrameAtTime(timeInMicros, FFmpegMediaMetadataRetriever.OPTION_CLOSEST,frame_width/2,frame_height/2);

                        if(bitmap!=null)
                        {
                            counter++;
                            // Both sides are the same long converted to float, so this matches the
                            // entry that getPositions added for the current position. The index is
                            // the frame's among those decoded, which is its page in the dialog.
                            if(position==timeInMillis)
                            {
                                currentPosition=imagearray.size();
                            }
                            // Any rotate tag other than "0" turns the preview upright;
                            // framePositions gets its time in the same step, which keeps the two
                            // lists aligned.
                            if (!rotation.equals("0")) {
                                        Bitmap b=RotateBitmap(bitmap, Float.parseFloat(rotation));
                                        imagearray.add(b);
                                        framePositions.add(positions.get(i));
                                   }
                            else{
                                        imagearray.add(bitmap);
                                        framePositions.add(positions.get(i));
                                    }
                            progress_dialog.setProgress(counter);
                        }


                    }
                    catch (OutOfMemoryError e)
                    {e.printStackTrace();}
                }

            }
            catch (Exception e)
            {
                // Any other exception ends the loop early, and the frames decoded before it are
                // still shown.
                e.printStackTrace();
            }
            return null;
        }
        /**
         * A centre rotation passed through createBitmap yields a bitmap sized to the rotated
         * bounds, so 90 or 270 degrees swap the width and the height.
         */
        private Bitmap RotateBitmap(Bitmap source, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle,source.getWidth()/2,source.getHeight()/2);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If canceled, nothing is shown; if the list is gone or empty, the no-frame dialog
            // appears; otherwise the picker opens at currentPosition, or at page 0 if that index
            // lies past the end.
            if(!isCanceled)
            {
                if(imagearray!=null)
                {
                    if (imagearray.size()>0)
                    {
                        if(currentPosition<imagearray.size())
                        {
                            showImageInDialog(currentPosition,framePositions);
                        }

                        else
                        {
                            showImageInDialog(0,framePositions);
                        }

                    }
                    else
                    {
                        shownoFrameDialog();
                    }
                }

                else{
                    shownoFrameDialog();
                }
            }

            // The progress bar is dismissed on every path, including after a cancel.
            if(progress_dialog!=null)
            progress_dialog.dismiss();

        }
    }


    /**
     * Each list is checked for null, so a repeated call leaves the lists alone; this method runs
     * from the back button, onBackPressed, onDestroy and the save's dismiss listener. It also
     * recycles the picked frame, releases the player and requests garbage collection.
     */
    private void cleanup()
    {

        if(positions!=null)
        {
            positions.clear();
            positions=null;
        }
        if(framePositions!=null)
        {
            framePositions.clear();
            framePositions=null;
        }
        if(mCustomPagerAdapter!=null)
            mCustomPagerAdapter=null;
        if(mViewPager!=null)
            mViewPager=null;
        if(imagearray!=null) {
            imagearray.clear();
            imagearray = null;
        }
        if(extractedFrame!=null) {
            extractedFrame.recycle();
            extractedFrame = null;
        }
        player.release();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Only a successful IMAGE_CROP result is handled, and its data URI is passed on to
     * EraserActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == IMAGE_CROP) {
                selectedImageUri = data.getData();
                Intent intent = new Intent(this, EraserActivity.class);
                intent.setData(selectedImageUri);
                startActivity(intent);
            }
        }
    }

    /**
     * Pages over imagearray as it is at each call, one page per decoded frame; each page inflates
     * pager_item and shows its bitmap in a zoomable SubsamplingScaleImageView.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imagearray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated roots returned by instantiateItem, cast to LinearLayout here
            // and in destroyItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.imageView);
            imageView.setImage(ImageSource.bitmap(imagearray.get(position)));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The player is bound again on every resume and reset on every pause.
        player.init(this, playerView, path);
    }


    @Override
    public void onPause() {
        super.onPause();
        player.reset();
    }

    @Override
    public void onDestroy() {
        cleanup();
        // The retriever is released only here, after cleanup, because picking a frame still
        // decodes from it for as long as the activity lives.
        fFmpegMediaMetadataRetriever.release();
        super.onDestroy();
    }
   /**
    * Builds the frame picker: the pager box takes the dialog fit size, the pager starts at pos,
    * and the dots follow the selected page. framePositions maps each page back to its time.
    */
   private void showImageInDialog(int pos, ArrayList<Long> framePositions)
    {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_image, null);
        LinearLayout img_lay=(LinearLayout)view.findViewById(R.id.image_lay);
        final LinearLayout layoutDots=(LinearLayout)view.findViewById(R.id.layoutDots);
        Button btn_no = (Button) view.findViewById(R.id.btn_no);
        Button btn_crop = (Button) view.findViewById(R.id.btn_get);
        TextView width = (TextView) view.findViewById(R.id.txt_width);
        mViewPager = (DetailViewPager1) view.findViewById(R.id.pager_item);
        width.setTypeface(ttf);
        btn_no.setTypeface(ttf);
        btn_crop.setTypeface(ttf);
        img_lay.getLayoutParams().width=dimenDialog1[0];
        img_lay.getLayoutParams().height=dimenDialog1[1];
        img_lay.requestLayout();
        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mViewPager.setAnimationEnabled(true);
        mViewPager.setFadeEnabled(true);
        mViewPager.setFadeFactor(0.6f);
        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.setCurrentItem(pos);
        addBottomDots(pos,layoutDots);

        // The caption shows the source video's resolution, not the smaller preview size.
        width.setText(getResources().getString(R.string.captured_frame)+" ("+video_width+"*"+video_height+")");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position,layoutDots);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }
        });
        dialog.setView(view);

        // "No" discards the frames but keeps the activity open, so the user can seek and fetch
        // again.
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positions!=null)
                {
                    positions.clear();
                    positions=null;
                }
                if(framePositions!=null)
                {framePositions.clear();}
                if(mCustomPagerAdapter!=null)
                    mCustomPagerAdapter=null;
                if(mViewPager!=null)
                    mViewPager=null;
                if(imagearray!=null) {
                    imagearray.clear();
                    imagearray = null;
                }

                dialog.dismiss();
            }

        });
        btn_crop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The current page selects the time; ms times 1000 gives microseconds, so a page
                // at 966 ms decodes at 966000 µs, this time at full resolution and rotated like
                // the previews.
                int position = mViewPager.getCurrentItem();
                Long time = framePositions.get(position);
                extractedFrame= fFmpegMediaMetadataRetriever.getFrameAtTime(time*1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                if(!rotation.equals("0"))
                {
                    extractedFrame=rotateBitmap(extractedFrame,Float.parseFloat(rotation));
                }
                saveTemporaryBitmapToPath(extractedFrame);

            }

        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

    }
    /*Saves the frame to a temporary file and returns its path as this activity's result*/

    private void saveTemporaryBitmapToPath(final Bitmap bmp)
    {
        String message=getResources().getString(R.string.processing_image);
        progress_dialog1 = new ProgressDialog(this);
        progress_dialog1.setMessage(ImageUtils.getSpannableString(this,ttf,message));
        progress_dialog1.setIndeterminate(false);
        progress_dialog1.setCancelable(false);
        progress_dialog1.show();
        // Cleared first, so the dismiss listener can tell a failed save from an earlier one.
        filename=null;

        // The write runs on a worker thread while the non-cancelable progress dialog blocks the
        // screen; dismissing that dialog on any path triggers the dismiss listener registered
        // below.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // The temporary path is fixed, and any earlier file there is deleted first so
                    // each save replaces it.
                    File myDir = new File(file, "/Auto Background Changer/" + ".temp");
                    if (!myDir.exists() && !myDir.mkdirs())
                    {
                        Log.d("",getResources().getString(R.string.directory_error));
                        // A toast needs the UI thread; this one runs on a worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_error), Toast.LENGTH_LONG).show();
                            }
                        });
                        progress_dialog1.dismiss();
                        return;
                    }
                    String fname = "Photo_temp" + ".jpg";
                    filename=myDir.getPath() + File.separator + fname;
                    File mypath = new File(filename);
                    if(mypath.exists())
                        mypath.delete();

                    FileOutputStream fos;

                    try {
                        fos = new FileOutputStream(mypath);
                        try {
                            // compress reports a failed write by returning false.
                            if(!bmp.compress(Bitmap.CompressFormat.PNG, 90, fos))
                                throw new IOException();
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (Exception e) {
                        // A missing frame or a failed write: no result is returned, and the user is told.
                        filename=null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Keeps the dialog up for at least one second after the write attempt, whether
                    // it succeeded or not.
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
                // Reached after the write or after an exception in the outer block; the directory
                // failure branch dismisses and returns on its own.
                progress_dialog1.dismiss();
            }
        });

        t.start();

        progress_dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A failed save leaves filename null: its error is shown and the screen stays.
                if(filename==null)
                    return;
                // On success the frame lists are dropped, and the result RESULT_OK carries a URI
                // parsed from the plain file path, which has no scheme, in an intent naming
                // AddBackgroundActivity.
                cleanup();
                selectedImageUri=Uri.parse(filename);
                final Intent in = new Intent(GetBGFromVideo.this, AddBackgroundActivity.class);
                in.setData(selectedImageUri);
                setResult(RESULT_OK, in);
                finish();
            }
        });
    }
    /**
     * Rebuilds the dot row on every page change, with one grey dot per frame and the current
     * page's dot in black. An out-of-range page falls back to the first dot, and an empty list
     * shows no dots.
     */
    private void addBottomDots(int currentPage,LinearLayout layoutDots) {
        dots = new TextView[imagearray.size()];

        layoutDots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setTextColor(Color.parseColor("#757575"));
            layoutDots.addView(dots[i]);
        }

        if (dots.length > 0){
            try{
                dots[currentPage].setTextColor(Color.parseColor("#000000"));}
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
                dots[0].setTextColor(Color.parseColor("#000000"));
            }
        }
    }
    /**
     * Same centre rotation as the task's RotateBitmap, here applied to the full-size picked frame.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Up to five positions before and after the current one, spaced by the step and kept within the video
    private ArrayList<Long> getPositions(long curr_position, float fpms) {
        long time=curr_position;
        ArrayList<Long> posArr=new ArrayList<>();
        // Milliseconds per frame; 30 fps gives 0.03 frames per ms and a step of 33.33 ms.
        float one_frame_time = 1f/fpms;
        int totalduration=(int)Float.parseFloat(total_duration);
        Log.i("posArr",curr_position+".."+fpms+".."+one_frame_time+".."+totalduration);
        // Steps 0 to 4 move back, step 5 adds the current position, and steps 6 to 10 move
        // forward. At 30 fps from 1000 ms, the back steps truncate to 966, 932, 898, 864 and 830,
        // and the forward steps give 1033, 1066, 1099, 1132 and 1165, eleven times in all.
        for(int i=0; i<=10;i++)
        {
            if(i<5) {
                time = (long) (time - one_frame_time);
                // A negative time is skipped, but time keeps falling, so every later back step is
                // skipped too; from 50 ms at 30 fps only 16 lands before the current time.
                if(time>=0)
                {
                    posArr.add(time);
                }

            }
            if(i==5)
            {
                posArr.add(curr_position);
                time=curr_position;
            }
            if (i>5)
            {
                long next = (long) (time + one_frame_time);
                // A forward step past the duration is dropped and time is not advanced, so each
                // later step retries the same time and is dropped as well.
                if(next<=totalduration)
                {
                    posArr.add(next);
                    time = next;
                }
            }
        }
        // The back steps arrive newest first, so sorting puts all times in order and the pager
        // pages run from earliest to latest.
        Collections.sort(posArr);
        return posArr;
    }
}
