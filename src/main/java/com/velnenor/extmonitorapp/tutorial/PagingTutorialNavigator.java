package com.velnenor.extmonitorapp.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Navigator of {@link PagingTutorialContentView}. It follows the pager's selected page and
 * shows it against the total page count; subclasses lay out the buttons, which move the pages
 * or close the tutorial through the view controller.
 */
public abstract class PagingTutorialNavigator extends LinearLayout
        implements ViewPager.OnPageChangeListener {

    protected PagingTutorialContentView.PagingTutorialController mViewController;

    protected int mPageSize;

    protected int mCurrentPage;

    public PagingTutorialNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setViewController(PagingTutorialContentView.PagingTutorialController controller) {
        mViewController = controller;
    }

    void setPageSize(int pageSize) {
        mPageSize = pageSize;
        onPageStateChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        onPageStateChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called when the current page or the page count changes.
     */
    protected abstract void onPageStateChanged();
}
