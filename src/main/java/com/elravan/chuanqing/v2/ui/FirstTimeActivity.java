/*
 * Shows a swipeable guide of full-screen images before the main screen. onCreate wires the Enter
 * label and the page listener. loadPagerView then builds one indicator dot and one inflated page
 * per drawable and hands the page list to an adapter that adds and removes those same View
 * objects. On the first page the dots are shown and Enter is hidden; on any later page the dots
 * hide and Enter appears. Tapping Enter starts MainActivity and finishes this screen.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.chuanqing.R;

import java.util.ArrayList;

public class FirstTimeActivity extends Activity {
  private LinearLayout indicatorView;
  private ContentPageAdapter mContentAdapter;
  private ContentPageChangeListener mContentChangeListener;
  private ArrayList<View> mContentViews;
  private ViewPager mViewPager;
  private ImageView[] pageIndicatorViews;
  private TextView textEnter;
  /**
   * Drawable ids for the pages, in order; the length of this array sets both the page count and
   * the dot count, two with these values.
   */
  private int[] viewPagerData = { R.drawable.guide_page_1, R.drawable.guide_page_2 };

  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.ui_first_time);

    this.mViewPager = ((ViewPager)findViewById(R.id.guidePages));
    this.textEnter = ((TextView)findViewById(R.id.enter));
    this.textEnter.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(FirstTimeActivity.this, MainActivity.class);
        FirstTimeActivity.this.startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        FirstTimeActivity.this.finish();
      }
    });
    this.mContentChangeListener = new ContentPageChangeListener();
    this.mViewPager.setOnPageChangeListener(this.mContentChangeListener);
    loadPagerView();
    super.onCreate(savedInstanceState);
  }

  private void loadPagerView() {
    // Dots are created before the adapter is set, so pageIndicatorViews exists before any
    // page-selected callback can index it.
    loadPageIndicator(this.viewPagerData.length);
    this.mContentViews = new ArrayList<View>();
    LayoutInflater inflater = getLayoutInflater();
    for (int i = 0; i < this.viewPagerData.length; i++) {
      // Inflated with no parent; the adapter attaches it to the pager later in instantiateItem.
      View contentView = inflater.inflate(R.layout.ui_first_time_guide_page, null);
      ImageView logo = (ImageView)contentView.findViewById(R.id.image_logo);
      logo.setImageResource(this.viewPagerData[i]);
      this.mContentViews.add(contentView);
    }
    this.mContentAdapter = new ContentPageAdapter(this.mContentViews);
    this.mViewPager.setAdapter(this.mContentAdapter);
  }

  /**
   * Each dot is an ImageView with a 30-pixel left margin. Dot 0 starts focused because the pager
   * opens on page 0.
   */
  private void loadPageIndicator(int pageCount) {
    this.pageIndicatorViews = new ImageView[pageCount];
    this.indicatorView = ((LinearLayout)findViewById(R.id.page_indicator));

    for (int i = 0; i < this.pageIndicatorViews.length; i++) {
      LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      margin.setMargins(30, 0, 0, 0);
      ImageView indicator = new ImageView(this);
      if (i == 0)
        indicator.setBackgroundResource(R.drawable.page_indicator_grey_focused);
      else
        indicator.setBackgroundResource(R.drawable.page_indicator_grey_unfocused);
      this.pageIndicatorViews[i] = indicator;
      this.indicatorView.addView(this.pageIndicatorViews[i], margin);
    }
  }

  class ContentPageChangeListener
    implements ViewPager.OnPageChangeListener
  {
    public void onPageScrollStateChanged(int state)
    {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public void onPageSelected(int position) {
      // There are only two cases. Page 0 shows the dots and resets their backgrounds. Any other
      // page hides the dots and reveals Enter, so the dots are only ever seen with the first one
      // focused.
      if(position==0){
      FirstTimeActivity.this.indicatorView.setVisibility(View.VISIBLE);
      for (int i = 0; i < FirstTimeActivity.this.pageIndicatorViews.length; i++) {
        // Inside the loop, position is always 0, so dot 0 is set to focused on every pass and every
        // other dot is set to unfocused.
        FirstTimeActivity.this.pageIndicatorViews[position].setBackgroundResource(R.drawable.page_indicator_grey_focused);
        if (position != i)
          FirstTimeActivity.this.pageIndicatorViews[i].setBackgroundResource(R.drawable.page_indicator_grey_unfocused);
      }
      // INVISIBLE hides the view but keeps its space, so the layout does not shift between
      // pages.
      FirstTimeActivity.this.textEnter.setVisibility(View.INVISIBLE);}else{
    	  // INVISIBLE keeps the dots' space, so Enter appears in place without the dot row
    	  // collapsing.
    	  FirstTimeActivity.this.indicatorView.setVisibility(View.INVISIBLE);
          FirstTimeActivity.this.textEnter.setVisibility(View.VISIBLE);  
      }

    }
  }

  class ContentPageAdapter extends PagerAdapter {
    private ArrayList<View> mAdapterViews;

    public ContentPageAdapter(ArrayList<View> views)
    {
      this.mAdapterViews = views;
    }
    /**
     * The count follows the list built in loadPagerView, which is fixed once the adapter is
     * created.
     */
    public int getCount() {
      return this.mAdapterViews.size();
    }

    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page View itself as the key, so an identity comparison is
      // enough.
      return view == object;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
      // Removes the stored page instance; the same instance is added again by instantiateItem when
      // the page comes back into range.
      container.removeView(this.mAdapterViews.get(position));
    }

    public Object instantiateItem(ViewGroup container, int position) {
      View view = this.mAdapterViews.get(position);
      container.addView(view);
      return view;
    }
  }
}
