/*
 * A ViewPager subclass that adds no behaviour; both constructors pass straight through, so it can
 * be built in code or inflated from layout XML.
 */
package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AudioVideoPanelViewPager extends ViewPager {

    private String TAG = AudioVideoPanelViewPager.class.getSimpleName();

    public AudioVideoPanelViewPager(Context context) {
        super(context);
    }

    public AudioVideoPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
