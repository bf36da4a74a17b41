package com.velnenor.extmonitorapp.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;

import java.util.Locale;

/**
 * Root view of the paging_tutorial_navigator layout: back and next buttons, a "current / total"
 * page text and a done button that closes the tutorial. Back is hidden on the first page; on the
 * last page next is replaced by done.
 */
public class PagingTutorialNormalNavigator extends PagingTutorialNavigator {

    private View mBackButton;
    private View mNextButton;
    private View mDoneButton;
    private TextView mPageIndicator;

    public PagingTutorialNormalNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackButton = findViewById(R.id.tutorial_navigator_back);
        mNextButton = findViewById(R.id.tutorial_navigator_next);
        mDoneButton = findViewById(R.id.tutorial_navigator_done);
        mPageIndicator = findViewById(R.id.tutorial_navigator_page_indicator);

        mBackButton.setOnClickListener(v -> mViewController.movePageToBack());
        mNextButton.setOnClickListener(v -> mViewController.movePageToNext());
        mDoneButton.setOnClickListener(v -> mViewController.closeTutorial(v));
    }

    @Override
    protected void onPageStateChanged() {
        boolean isLastPage = mCurrentPage >= mPageSize - 1;
        mBackButton.setVisibility(mCurrentPage > 0 ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
        mDoneButton.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
        // The page number shown is 1-based, e.g. "2 / 4" on the second of four pages.
        mPageIndicator.setText(String.format(Locale.getDefault(), "%d / %d",
                mCurrentPage + 1, mPageSize));
    }
}
