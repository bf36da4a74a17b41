/*
 * Abstract base for a tutorial page view: a RelativeLayout that holds one TutorialContent model
 * and passes clicks on to a close listener. setContent stores the model and then calls the
 * subclass hook onUpdateViewContent to refresh the view. Every click this view receives as a
 * listener is reported as a close click through notifyOnDoneClicked.
 */
package com.velnenor.extmonitorapp.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

public abstract class TutorialContentView extends RelativeLayout implements View.OnClickListener {
    public interface OnClickCloseButtonListener {
        public abstract void onClickCloseButton(View v);
    }

    /**
     * setupResource is called from this base constructor, so it runs before any field initializers
     * of the subclass.
     */
    public abstract static class TutorialContent {
        TutorialContent() {
            this(null);
        }

        TutorialContent(TutorialType tutorialType) {
            this(tutorialType, new Object[]{null});
        }

        /**
         * The varargs content is accepted but not stored here; only the tutorial type is kept.
         */
        TutorialContent(TutorialType tutorialType, Object... content) {
            mTutorialType = tutorialType;
            setupResource();
        }

        protected abstract int getPages();
        protected abstract void setupResource();
        protected abstract List<TutorialType> getTutorialTypes();
        protected abstract TutorialPageInfo getCurrentTutorialPageInfo();
        protected abstract TutorialPageInfo getCurrentTutorialPageInfo(int currentPage);

        /**
         * Only the runtime classes are compared, so two contents of the same subclass with
         * different types count as equal; null gives false.
         */
        boolean equalsWith(TutorialContent other) {
            if (other == null) {
                return false;
            }

            return this.getClass().equals(other.getClass());
        }

        int mLayoutId;
        TutorialType mTutorialType;
    }

    /**
     * Pairs a tutorial type with a page index counted within that type.
     */
    static class TutorialPageInfo {
        TutorialPageInfo(TutorialType type, int pageIndexByType) {
            this.type = type;
            this.pageIndexByType = pageIndexByType;
        }

        final TutorialType type;
        final int pageIndexByType;
    }


    public TutorialContentView(Context context) {
        super(context);
    }

    public TutorialContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TutorialContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The field is assigned before the hook so onUpdateViewContent sees the new content.
     */
    protected final void setContent(TutorialContent content) {
        mContent = content;
        onUpdateViewContent();
    }

    protected final void setOnClickCloseButtonListener(OnClickCloseButtonListener l) {
        mOnClickCloseButtonListener = l;
    }

    @Override
    public void onClick(View v) {
        // Clicks are not told apart by view; any registered view closes the page.
        notifyOnDoneClicked(v);
    }

    protected void notifyOnDoneClicked(View v) {
        // With no listener set, the click is dropped.
        if (mOnClickCloseButtonListener != null) {
            mOnClickCloseButtonListener.onClickCloseButton(v);
        }
    }

    protected TutorialContent mContent;

    private OnClickCloseButtonListener mOnClickCloseButtonListener;

    protected abstract void onUpdateViewContent();
}
