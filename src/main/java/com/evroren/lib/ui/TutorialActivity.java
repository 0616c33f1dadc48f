/*
 * Shows a swipeable tutorial in which each page pairs one entry of the tutorial_texts string array
 * with an image, with a circle indicator below the pager. The static tutorialList is filled in
 * onCreate and read both by the adapter's page count and by each page's view, so it must be set
 * before the pager asks for pages. Each page fragment receives only its position through its
 * arguments.
 */
package com.evroren.lib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class TutorialActivity.
 */
public class TutorialActivity extends BaseActivity {

	/** The tutorial list. */
	private static List<String> tutorialList;
	
	/* (non-Javadoc)
	 * @see com.evroren.lib.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.activity_tutorial);
        
        // Navigation
        ImageView back = (ImageView) findViewById(R.id.button_lovers_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // pager adapter
        tutorialList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tutorial_texts)));
        TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager());
        // ViewPager
        ViewPager myPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        myPager.setAdapter(adapter);
        // Pager indicators
        CirclePageIndicator myIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_circle_pager_indicator);
        myIndicator.setViewPager(myPager);
        // Snap makes the indicator jump between dots when a page settles instead of following the
        // drag.
        myIndicator.setSnap(true);
	}
			
	/**
	 * The Class TutorialAdapter.
	 */
    private static class TutorialAdapter extends FragmentPagerAdapter {
    	
		/**
		 * Instantiates a new tutorial adapter.
		 *
		 * @param fm the fragment manager
		 */
		TutorialAdapter(FragmentManager fm) {
			super(fm);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			// Pages are created from their index alone; the text and image are resolved later from
			// that index.
			return TutorialFragmentPage.newInstance(position);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// The page count follows the length of the text array, not the number of images in
			// getDrawableResource.
			return tutorialList.size();
		}		
	}
    
    /**
     * The Class TutorialFragmentPage.
     */
    public static class TutorialFragmentPage extends Fragment {
    	
		/** The Constant POSITION_TAG. */
		private static final String POSITION_TAG = "tutorial_position";
		
		/** The position. */
		int position;
		
		/**
		 * New instance.
		 *
		 * @param position the position
		 * @return the tutorial fragment page
		 */
		public static TutorialFragmentPage newInstance(int position) {
			TutorialFragmentPage fragment = new TutorialFragmentPage();
			// The bundle is sized for its single entry, the page position.
			Bundle args = new Bundle(1);
			args.putInt(POSITION_TAG, position);
			fragment.setArguments(args);

			return fragment;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A missing argument falls back to page 0.
			position = getArguments().getInt(POSITION_TAG, 0);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_tutorial,
					container, false);
			
			JTextView txtHint = (JTextView) rootView.findViewById(R.id.txt_tutorial_hint);
			// Newlines are turned into <br /> tags because Html.fromHtml treats a plain newline as
			// whitespace, which would join the lines.
			txtHint.setText(Html.fromHtml(tutorialList.get(position).replace("\n", "<br />")));
			
			ImageView img = (ImageView) rootView.findViewById(R.id.img_tutorial_image);
			img.setImageDrawable(getResources().getDrawable(getDrawableResource(position)));

			return rootView;
		}
		
		/**
		 * Gets the drawable resource.
		 *
		 * @param position the position
		 * @return the drawable resource
		 */
		private static int getDrawableResource(int position) {
			switch (position) {
				case 0: return R.raw.tutorial1;				
				case 1: return R.raw.tutorial2;
				case 2: return R.raw.tutorial3;
				case 3: return R.raw.tutorial4;
				case 4: return R.raw.tutorial5;
			}
			return R.raw.tutorial1;			
		}		
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
	}
}
