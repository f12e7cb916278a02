/*
 * Lets the user build a clock from a theme package's drawables in four steps: dial, hour hand,
 * minute hand and, if the theme has any, second hand. onCreate loads the theme's resources from
 * the package named in the launching intent, findClocks collects the matching drawable ids into
 * four lists, and each step shows one gallery backed by an adapter over its list. Picking in a
 * gallery draws a rotated preview of the choice; the right button stores the chosen id and moves
 * on, and the left one moves back. After the last step the saved ids are returned to the caller as
 * the activity result.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelio.apps.crazyhomelite.R;

import java.util.ArrayList;

public class ClockChooser extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
	private ImageAdapter mDialAdapter;
    private ImageAdapter mHourAdapter;
    private ImageAdapter mMinuteAdapter;
    private ImageAdapter mSecondAdapter;
    private Gallery mDialGallery;
    private Gallery mHourGallery;
    private Gallery mMinuteGallery;
    private Gallery mSecondGallery;
    private BitmapFactory.Options mOptions;
    private BitmapFactory.Options mSmallOptions;
    private ImageView mDial;
    private ImageView mHour;
    private ImageView mMinute;
    private ImageView mSecond;
    private TextView mLeftButton;
    private TextView mRightButton;
    private TextView mInstructions;

    /**
     * Current step: 0 dial, 1 hour, 2 minute, 3 second. onClick moves it, and onItemSelected uses
     * it to pick the preview angle.
     */
    private int mImageType;
    private ArrayList<Integer> mDials;
    private ArrayList<Integer> mHours;
    private ArrayList<Integer> mMinutes;
    private ArrayList<Integer> mSeconds;
    /**
     * List and preview view for the current step; onClick swaps them together with mImageType.
     */
    private ArrayList<Integer> mCurrImages;
    private ImageView mCurrView;
    
    private String mThemePackageName;
    private Resources mThemeRes;
    /**
     * Drawable ids inside the theme package, each set when its step is left with the right button.
     */
    private int mSavedDialId;
    private int mSavedHourId;
    private int mSavedMinuteId;
    private int mSavedSecondId;

    public ClockChooser()
    {
        this.mDials = new ArrayList<Integer>();
    	this.mHours = new ArrayList<Integer>();
        this.mMinutes = new ArrayList<Integer>();
        this.mSeconds = new ArrayList<Integer>();
        this.mImageType = 0;
    }

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // The window feature has to be requested before setContentView, which is called further
        // down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.StatusBarHidden)
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The launching intent must carry the theme's package name under "packageName".
		mThemePackageName = this.getIntent().getExtras().getString("packageName");
		
		try
		{
			mThemeRes = getPackageManager().getResourcesForApplication(mThemePackageName);
		}
		catch (Exception e)
		{
			Log.d(this.getClass().getName(), "Error getting theme resources");
			e.printStackTrace();
			
			// Without the theme's resources there is nothing to show, so the activity closes
			// before any layout is set.
			this.finish();
			return;
		}
		
		// The lists are filled before the adapters are made, so each gallery's first count is
		// already known.
		this.findClocks();
        mCurrImages = this.mDials;
        setContentView(R.layout.clock_chooser);
        
        // Setup Options
        mOptions = new BitmapFactory.Options();
        mOptions.inDither = true;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mSmallOptions = new BitmapFactory.Options();
        mSmallOptions.inDither = true;
        mSmallOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Gallery thumbnails are decoded at a quarter of each side: for example, a 200 by 200
        // drawable comes out as 50 by 50, a sixteenth of the pixels.
        mSmallOptions.inSampleSize = 4;

        // Setup Galleries
        mDialAdapter = new ImageAdapter(this, 0);
        mHourAdapter = new ImageAdapter(this, 1);
        mMinuteAdapter = new ImageAdapter(this, 2);
        mSecondAdapter = new ImageAdapter(this, 3);
        
		mDialGallery = (Gallery) findViewById(R.id.dialGallery);
		mDialGallery.setAdapter(mDialAdapter);
		mDialGallery.setOnItemSelectedListener(this);
		// Selection is reported once a fling stops, not for each item passed, so the full-size
		// preview decode runs only for the settled choice.
		mDialGallery.setCallbackDuringFling(false);
		mHourGallery = (Gallery) findViewById(R.id.hourGallery);
		mHourGallery.setAdapter(mHourAdapter);
		mHourGallery.setOnItemSelectedListener(this);
		mHourGallery.setCallbackDuringFling(false);
		mMinuteGallery = (Gallery) findViewById(R.id.minuteGallery);
		mMinuteGallery.setAdapter(mMinuteAdapter);
		mMinuteGallery.setOnItemSelectedListener(this);
		mMinuteGallery.setCallbackDuringFling(false);
		mSecondGallery = (Gallery) findViewById(R.id.secondGallery);
		mSecondGallery.setAdapter(mSecondAdapter);
		mSecondGallery.setOnItemSelectedListener(this);
		mSecondGallery.setCallbackDuringFling(false);
		
		mDial = (ImageView) findViewById(R.id.clock_dial);
		mHour = (ImageView) findViewById(R.id.clock_hour);
		mMinute = (ImageView) findViewById(R.id.clock_minute);
		mSecond = (ImageView) findViewById(R.id.clock_second);
		mCurrView = mDial;
		
		// Nav buttons and instructions
		mLeftButton = (TextView) findViewById(R.id.leftButton);
		mRightButton = (TextView) findViewById(R.id.rightButton);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mInstructions = (TextView) findViewById(R.id.stepInstructions);
    }
    
    /**
     * Looks up each part by name: the plain name first, then name_1, name_2 and so on, up to the
     * first missing number. For example, clock_dial, clock_dial_1 and clock_dial_3 yield two
     * dials, since the search stops at clock_dial_2.
     */
    private void findClocks()
    {
    	if (mThemeRes != null)
    	{
	    	this.mDials.clear();
	    	this.mHours.clear();
	    	this.mMinutes.clear();
	    	this.mSeconds.clear();
	    	
	    	int id = 0;
	    	int idInc = 1;
	    	id = mThemeRes.getIdentifier("clock_dial", "drawable", mThemePackageName);
	    	// A theme with no plain clock_dial counts as having no clock: no hand is searched, all
	    	// lists stay empty and only a toast is shown.
	    	if (id != 0)
	    	{
	    		this.mDials.add(id);
		    	while (true)
		    	{
		    		id = mThemeRes.getIdentifier("clock_dial_" + idInc, "drawable", mThemePackageName);
		    		if (id == 0)
		    			break;
		    		else
		    			this.mDials.add(id);

		    		idInc++;
		    	}
		    	
		    	idInc = 1;
		    	id = mThemeRes.getIdentifier("clock_hour", "drawable", mThemePackageName);
		    	// The plain hour and minute names are optional; the numbered ones are still
		    	// searched when the plain one is missing.
		    	if (id != 0)
		    		this.mHours.add(id);
		    	while (true)
		    	{
		    		id = mThemeRes.getIdentifier("clock_hour_" + idInc, "drawable", mThemePackageName);
		    		if (id == 0)
		    			break;
		    		else
		    			this.mHours.add(id);

		    		idInc++;
		    	}

		    	idInc = 1;
		    	id = mThemeRes.getIdentifier("clock_minute", "drawable", mThemePackageName);
		    	if (id != 0)
		    		this.mMinutes.add(id);
		    	while (true)
		    	{
		    		id = mThemeRes.getIdentifier("clock_minute_" + idInc, "drawable", mThemePackageName);
		    		if (id == 0)
		    			break;
		    		else
		    			this.mMinutes.add(id);

		    		idInc++;
		    	}
		    	
		    	idInc = 1;
		    	id = mThemeRes.getIdentifier("clock_second", "drawable", mThemePackageName);
		    	// Second hands are searched only when the plain clock_second exists, so numbered
		    	// ones alone are ignored and the second step is skipped.
		    	if (id != 0)
		    	{
			    	this.mSeconds.add(id);
			    	while (true)
			    	{
			    		id = mThemeRes.getIdentifier("clock_second_" + idInc, "drawable", mThemePackageName);
			    		if (id == 0)
			    			break;
			    		else
			    			this.mSeconds.add(id);

			    		idInc++;
			    	}
		    	}
	    	}
	    	else
	    		Toast.makeText(this, "Theme does not have clocks or is not compatible with Crazy Home", Toast.LENGTH_LONG).show();
	    }
    }
    
	@Override
	public void onClick(View v)
	{
		// The right button saves the selection of the step being left, then moves forward. A step
		// with nothing to pick keeps it there.
		if (v == mRightButton)
		{
			if (mCurrImages.size() == 0)
				return;

			if (mImageType == 0)
			{
				mLeftButton.setVisibility(View.VISIBLE);
				// The gallery's selected position indexes the same list its adapter shows.
				mSavedDialId = mDials.get(mDialGallery.getSelectedItemPosition());
				mCurrView = mHour;
				mCurrImages = this.mHours;
				mImageType++;
				mDialGallery.setVisibility(View.GONE);
				mHourGallery.setVisibility(View.VISIBLE);
				
				mInstructions.setText("Pick Hour Hand");
			}
			else if (mImageType == 1)
			{
				mSavedHourId = mHours.get(mHourGallery.getSelectedItemPosition());
				mCurrView = mMinute;
				mCurrImages = this.mMinutes;
				mImageType++;
				mHourGallery.setVisibility(View.GONE);
				mMinuteGallery.setVisibility(View.VISIBLE);
				// With no second hands the minute step is the last one, so the button is relabeled
				// here.
				if (mSeconds.size() == 0)
					mRightButton.setText("Set Clock");

				mInstructions.setText("Pick Minute Hand");
			}
			else if (mImageType == 2)
			{
				mSavedMinuteId = mMinutes.get(mMinuteGallery.getSelectedItemPosition());
				if (mSeconds.size() > 0)
				{
					mCurrView = mSecond;
					mCurrImages = this.mSeconds;
					mImageType++;
					mMinuteGallery.setVisibility(View.GONE);
					mSecondGallery.setVisibility(View.VISIBLE);
					mRightButton.setText("Set Clock");

					mInstructions.setText("Pick Second Hand");
				}
				else
					onSetClock();
			}
			else
			{
				// Only reached at step 3, which exists only when mSeconds is not empty.
				mSavedSecondId = mSeconds.get(mSecondGallery.getSelectedItemPosition());
				onSetClock();
			}
		}
		else // Left button, then
		{
			// Each branch undoes the matching forward step; at step 0 nothing happens.
			if (mImageType == 1)
			{
				mLeftButton.setVisibility(View.GONE);
				mCurrView = mDial;
				mCurrImages = this.mDials;
				mImageType--;
				mHourGallery.setVisibility(View.GONE);
				mDialGallery.setVisibility(View.VISIBLE);
				
				mInstructions.setText("Pick Dial");
			}
			else if (mImageType == 2)
			{
				mCurrView = mHour;
				mCurrImages = this.mHours;
				mImageType--;
				mMinuteGallery.setVisibility(View.GONE);
				mHourGallery.setVisibility(View.VISIBLE);
				// Going back from the last step restores the label that the forward move changed.
				mRightButton.setText("Next");

				mInstructions.setText("Pick Hour Hand");
			}
			else if (mImageType == 3)
			{
				mCurrView = mMinute;
				mCurrImages = this.mMinutes;
				mImageType--;
				mSecondGallery.setVisibility(View.GONE);
				mMinuteGallery.setVisibility(View.VISIBLE);
				mRightButton.setText("Next");

				mInstructions.setText("Pick Minute Hand");
			}
		}
	}

	/**
	 * Works from mCurrImages and mCurrView rather than the parent argument, so it assumes the
	 * event comes from the gallery of the current step.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The dial stays unrotated; the hour, minute and second previews turn by -65, 100 and 55
		// degrees.
		Matrix m = new Matrix();
		if (mImageType == 1)
			m.postRotate(-65);
        else if (mImageType == 2)
        	m.postRotate(100);
        else if (mImageType == 3)
        	m.postRotate(55);
        
        // Decodes at full size with mOptions; createBitmap with the matrix then returns a bitmap
        // sized to the rotated bounds, with filtering on.
        Bitmap b = BitmapFactory.decodeResource(mThemeRes, mCurrImages.get(position), mOptions);
        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        this.mCurrView.setImageBitmap(b);
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	/**
	 * "secondId" is absent when the theme has no second hands, so the receiver then gets only
	 * three extras.
	 */
	public void onSetClock()
	{
		Intent intent = new Intent();
		intent.putExtra("dialId", mSavedDialId);
		intent.putExtra("hourId", mSavedHourId);
		intent.putExtra("minuteId", mSavedMinuteId);
		if (mSeconds.size() > 0)
			intent.putExtra("secondId", mSavedSecondId);
		
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
    /**
     * Serves one of the four lists, chosen by mType with the same numbering as mImageType. It
     * reads the activity's lists directly, so later changes to them show up in its count.
     */
    private class ImageAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater;
        private int mType;

        ImageAdapter(ClockChooser context, int type)
        {
            mLayoutInflater = context.getLayoutInflater();
            mType = type;
        }

        public int getCount()
        {
            // A type outside 0 to 3 yields an empty gallery.
            return (mType == 0) ? mDials.size() : (mType == 1) ? mHours.size() : (mType == 2) ? mMinutes.size() : (mType == 3) ? mSeconds.size() : 0;
        }

        /**
         * Items and ids are just positions; callers map them to drawable ids through the lists.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
        	// Any type other than 0, 1 or 2 reads the second hands.
        	ArrayList<Integer> mImages = (mType == 0) ? mDials : (mType == 1) ? mHours : (mType == 2) ? mMinutes : mSeconds;
            ImageView image;
            // Recycled views are reused; only a first-time slot inflates a new ImageView.
            if (convertView == null)
                image = (ImageView) mLayoutInflater.inflate(R.layout.wallpaper_item, parent, false);
            else
                image = (ImageView) convertView;

            // Each call decodes the thumbnail anew at quarter scale, with no caching.
            image.setImageBitmap(BitmapFactory.decodeResource(mThemeRes, mImages.get(position), mSmallOptions));
            return image;
        }
    }
}
