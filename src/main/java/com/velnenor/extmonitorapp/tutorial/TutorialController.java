package com.velnenor.extmonitorapp.tutorial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the tutorial pages inside a root view and reports when the user closes them.
 */
public class TutorialController {

    private static final String TAG = "TutorialController";

    /**
     * Listener for the tutorial's close button.
     */
    public interface OnClickButtonListener {
        /**
         * @param viewedTutorials the topics up to and including the page shown at close.
         */
        void onClose(List<TutorialType> viewedTutorials);
    }

    /**
     * What to open.
     */
    public static class OpenType {
        final List<TutorialType> tutorialList;

        /**
         * True merges every topic of the list into one paged content. False opens the first topic
         * only.
         */
        final boolean isMerged;

        public OpenType(List<TutorialType> tutorialList, boolean isMerged) {
            this.tutorialList = tutorialList;
            this.isMerged = isMerged;
        }
    }

    private final ViewGroup mRootView;
    private OnClickButtonListener mOnClickButtonListener;
    private TutorialContentView mContentView;
    private PagingTutorialContentView.PagingTutorialContent mContent;

    public TutorialController(ViewGroup rootView) {
        mRootView = rootView;
    }

    public void setOnClickTutorialButtonListener(OnClickButtonListener l) {
        mOnClickButtonListener = l;
    }

    /**
     * Replaces any open tutorial with the one given.
     *
     * @param type the topics to open.
     * @param startPage the page to show first, or null for the first page.
     */
    public void open(OpenType type, TutorialContentView.TutorialPageInfo startPage) {
        close();

        TutorialFactory factory = new TutorialFactory();
        List<TutorialType> types = type.isMerged ? type.tutorialList : type.tutorialList.subList(0, 1);
        List<TutorialContentView.TutorialContent> contents = new ArrayList<>();
        for (TutorialType tutorialType : types) {
            contents.add(factory.create(tutorialType));
        }
        mContent = (PagingTutorialContentView.PagingTutorialContent) factory.create(types, contents);
        if (startPage != null) {
            mContent.mPageIndex = getPageIndex(startPage);
        }
        LogUtil.d(TAG, "open types=" + types + " pageIndex=" + mContent.mPageIndex);

        mContentView = (TutorialContentView) LayoutInflater.from(mRootView.getContext())
                .inflate(mContent.mLayoutId, mRootView, false);
        mRootView.addView(mContentView);
        mContentView.setOnClickCloseButtonListener(mOnClickCloseButtonListener);
        mContentView.setContent(mContent);
    }

    /**
     * Removes the tutorial view. Nothing happens when none is open.
     */
    public void close() {
        if (mContentView != null) {
            mRootView.removeView(mContentView);
            mContentView = null;
            mContent = null;
        }
    }

    /**
     * @return true if the pager moved back one page, false on the first page or with nothing open.
     */
    public boolean backToPreviousPage() {
        if (mContentView == null || mContent.mPageIndex <= 0) {
            return false;
        }
        ViewPager pager = mContentView.findViewById(R.id.tutorial_view_pager);
        pager.setCurrentItem(mContent.mPageIndex - 1);
        return true;
    }

    /**
     * Global pager index of a page given by its topic and its index within that topic.
     */
    private int getPageIndex(TutorialContentView.TutorialPageInfo pageInfo) {
        int index = 0;
        List<TutorialType> types = mContent.getTutorialTypes();
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == pageInfo.type) {
                return index + pageInfo.pageIndexByType;
            }
            index += mContent.mTutorialContents.get(i).getPages();
        }
        return 0;
    }

    private List<TutorialType> getViewedTutorials() {
        List<TutorialType> viewed = new ArrayList<>();
        TutorialContentView.TutorialPageInfo current = mContent.getCurrentTutorialPageInfo();
        for (TutorialType type : mContent.getTutorialTypes()) {
            viewed.add(type);
            if (type == current.type) {
                break;
            }
        }
        return viewed;
    }

    private final TutorialContentView.OnClickCloseButtonListener mOnClickCloseButtonListener =
            new TutorialContentView.OnClickCloseButtonListener() {
        @Override
        public void onClickCloseButton(View v) {
            if (mOnClickButtonListener != null && mContent != null) {
                mOnClickButtonListener.onClose(getViewedTutorials());
            }
        }
    };
}
