/*
 * Shows a multi-page tutorial in a ViewPager, with a page-position navigator, an optional image
 * icon and an optional video that plays on a TextureView. onUpdateViewContent wires the pager, the
 * adapter and the navigator from a PagingTutorialContent, whose parallel per-page resource lists
 * are indexed by pager position. The page-change listener keeps the content's mPageIndex current
 * and switches between icon and video, creating or releasing the single MediaPlayer and Surface
 * held in fields. A player is only created once the video's SurfaceTexture is available, so video
 * start goes through the texture listener or, if a texture already exists, directly.
 */
package com.velnenor.extmonitorapp.tutorial;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnenor.extmonitorapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial content view which is displayed as multiple pages.
 * This class provides {@link PagingTutorialNavigator} as navigator which is for presenting the relation between current page
 * position and total tutorial pages. Also this view provides {@link androidx.viewpager.widget.ViewPager} as
 * the presentation area of tutorial content.
 * Subclass must be used for tutorial contents which is consisted of {@code ViewPager}.
 *
 * @see PagingTutorialNavigator
 * @see #onUpdateViewContent()
 */
public class PagingTutorialContentView extends TutorialContentView {

    private static final String TAG = "PagingTutorialContentView";

    /**
     * TRACE is false, so trace() logs nothing.
     */
    private static final boolean TRACE = false;

    /**
     * The degree to specify the reversed arrangement of items in RTL locale.
     */
    private static final float REVERSE_DEGREE = 180;

    private ViewPager mPager;

    private PagingTutorialNavigator mNavigator;

    private ImageView mIcon;

    /**
     * At most one player exists at a time; createMediaPlayer releases any previous one before
     * making a new one.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Set when the video's TextureView reports its texture available and cleared when it is
     * destroyed; non-null means a player can be created immediately.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Wraps mSurfaceTexture for the player and is released together with the player in
     * clearMediaPlayer.
     */
    private Surface mSurface;

    private TutorialVideoView mVideo;

    public PagingTutorialContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PagingTutorialContentView(Context context) {
        super(context);
    }

    public PagingTutorialContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onUpdateViewContent() {
        PagingTutorialContent content = getContent();
        if (content == null) {
            return;
        }

        mPager = findViewById(R.id.tutorial_view_pager);
        mPager.setAdapter(new PageContentsAdapter(content));

        ViewGroup navigatorContainer = findViewById(R.id.tutorial_paging_navigator_container);
        mNavigator = (PagingTutorialNormalNavigator) View.inflate(getContext()
                , R.layout.paging_tutorial_navigator, null);
        navigatorContainer.addView(mNavigator);
        mNavigator.setViewController(new PagingTutorialController());
        // The navigator's page count comes from the same list that sizes the adapter, so both
        // agree.
        mNavigator.setPageSize(content.mPageResources.size());
        // Change items ordering for the RTL layout direction.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mNavigator.setRotationY(REVERSE_DEGREE);
        }
        // The navigator is told the start page directly because it is registered as a listener
        // only after setCurrentItem.
        mNavigator.onPageSelected(content.mPageIndex);

        mPager.setCurrentItem(content.mPageIndex);
        // Both listeners are removed together in onDetachedFromWindow through
        // clearOnPageChangeListeners.
        mPager.addOnPageChangeListener(mNavigator);

        // Add listener for icon's visibility
        mPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPager != null) {
            mPager.clearOnPageChangeListeners();
        }
    }

    /**
     * Tracks the pager to keep mPageIndex current, swap between the icon and the video, and pause
     * or resume playback around drags.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        /* User has swiped slightly */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            PagingTutorialContent content = getContent();
            // Content without media resources only gets page tracking; all media handling below is
            // skipped.
            if (content.mMediaContentsResourceId == null) {
                return;
            }
            MediaContentsResource mediaContent = content.mMediaContentsResourceId.get(position);
            // The icon view is looked up only if at least one resource is an image, and only once;
            // after that, onPageSelected keeps it updated.
            if (mIcon == null) {
                for (MediaContentsResource resource : content.mMediaContentsResourceId) {
                    if (resource.getType() != MediaContentsResourceType.IMAGE) {
                        continue;
                    }
                    mIcon = findViewById(R.id.tutorial_page_icon);
                    break;
                }
                if (mediaContent.getType() == MediaContentsResourceType.IMAGE) {
                    mIcon.setVisibility(View.VISIBLE);
                    mIcon.setImageResource(mediaContent.getId());
                }
            }
            // Same lazy lookup for the video view, done only if some resource is a video; playback
            // waits for the texture listener set here.
            if (mVideo == null) {
                for (MediaContentsResource resource : content.mMediaContentsResourceId) {
                    if (resource.getType() != MediaContentsResourceType.VIDEO) {
                        continue;
                    }
                    mVideo = findViewById(R.id.tutorial_page_video);
                    break;
                }
                if (mediaContent.getType() == MediaContentsResourceType.VIDEO) {
                    mVideo.setSurfaceTextureListener(createSurfaceTextureListener(position));
                    mVideo.setVisibility(View.VISIBLE);
                }
            }
        }

        /* Pages are fully swiped */
        @Override
        public void onPageSelected(int position) {
            PagingTutorialContent content = getContent();
            // Stored before the media check so the controller's next and back moves and the
            // page-info lookup always see the current page.
            content.mPageIndex = position;
            if (content.mMediaContentsResourceId == null) {
                return;
            }
            MediaContentsResource mediaContent = content.mMediaContentsResourceId.get(position);
            // An image page hides the video and releases its player and surface, so no video keeps
            // playing behind the icon.
            if (mIcon != null && mediaContent.getType() == MediaContentsResourceType.IMAGE) {
                mIcon.setImageResource(mediaContent.getId());
                if (mVideo != null) {
                    mVideo.setVisibility(View.GONE);
                    clearMediaPlayer();
                }
                mIcon.setVisibility(View.VISIBLE);
            } else if (mVideo != null && mediaContent.getType() == MediaContentsResourceType.VIDEO) {
                // Without a texture yet, playback is deferred to onSurfaceTextureAvailable; with
                // one, the player is created at once for this position.
                if (mSurfaceTexture == null) {
                    mVideo.setSurfaceTextureListener(createSurfaceTextureListener(position));
                } else {
                    createMediaPlayer(position);
                }
                if (mIcon != null) {
                    mIcon.setVisibility(View.GONE);
                }
                mVideo.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            // Dragging pauses a playing video and reaching idle resumes it; settling leaves
            // playback unchanged.
            switch (scrollState) {
                case ViewPager.SCROLL_STATE_IDLE:
                    resume();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    suspend();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                default:
                    break;
            }
        }

    };

    /**
     * The listener captures the page position at creation, so a texture arriving later still plays
     * that page's video.
     */
    private TextureView.SurfaceTextureListener createSurfaceTextureListener(final int position) {
        return new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                mSurfaceTexture = surfaceTexture;
                createMediaPlayer(position);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                clearMediaPlayer();
                mSurfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        };
    }

    private void createMediaPlayer(final int position) {
        // Releases any earlier player and surface, so switching between two video pages never
        // leaves two players alive.
        clearMediaPlayer();
        MediaContentsResource mediaContent = getContent().mMediaContentsResourceId.get(position);
        mMediaPlayer = MediaPlayer.create(getContext(), mediaContent.getId());
        // The ratio is height over width, for example a 1920x1080 video gives 1080 / 1920 =
        // 0.5625.
        mVideo.setVideoAspectRatio( (float) mMediaPlayer.getVideoHeight() / (float) mMediaPlayer.getVideoWidth());
        // Requires mSurfaceTexture to be set, which both callers ensure through the texture
        // listener or the null check in onPageSelected.
        mSurface = new Surface(mSurfaceTexture);
        mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setLooping(mediaContent.isLooping());
        // MediaPlayer.create returns a prepared player, so it is started here; an OnPreparedListener
        // would never be called.
        mVideo.updateScale();
        mMediaPlayer.start();
    }

    /**
     * Returning false marks the error as not handled, which per MediaPlayer leads to the
     * completion listener being called.
     */
    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {;
            return false;
        };
    };

    /**
     * Stops, resets and releases in that order, then nulls both fields, so repeated calls are
     * no-ops.
     */
    private void clearMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private void resume() {
        // Starts any existing player, including one that is already playing or that just finished.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    private void suspend() {
        // Pauses only a playing player, so a stopped or finished one is left as it is.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private PagingTutorialContent getContent() {
        // mContent comes from the base class and is assumed to be a PagingTutorialContent.
        return (PagingTutorialContent) mContent;
    }

    private static void trace(final String msg) {
        if (TRACE) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Builds each page on demand from the content's per-page resources, using the page view itself
     * as the adapter's key object.
     */
    private static final class PageContentsAdapter extends PagerAdapter {

        private PagingTutorialContent mContent;

        PageContentsAdapter(PagingTutorialContent content) {
            mContent = content;
        }

        @Override
        public int getCount() {
            return mContent.mPageResources.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so a page matches its key exactly when the
            // two are equal.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = mContent.getPageContentView(container.getContext(), position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Gives the navigator page moves relative to the stored mPageIndex and a way to finish the
     * tutorial.
     */
    final class PagingTutorialController {

        void movePageToNext() {
            // On the last page this asks for an index past the end, and ViewPager clamps it to the
            // last page.
            mPager.setCurrentItem(getContent().mPageIndex + 1);
        }

        void movePageToBack() {
            mPager.setCurrentItem(getContent().mPageIndex - 1);
        }

        void closeTutorial(View finishButton) {
            // Forwards the finish button to the base class's done notification.
            notifyOnDoneClicked(finishButton);
        }

    }

    /**
     * Holds parallel per-page lists where index i in each list describes pager page i; the type
     * and content lists are filled only when several tutorials are combined.
     */
    abstract static class PagingTutorialContent extends TutorialContentView.TutorialContent {

        protected ArrayList<Integer> mPageResources;

        protected ArrayList<Integer> mTitleResourceId;

        protected ArrayList<Integer> mDescriptionResourceId;

        protected ArrayList<MediaContentsResource> mMediaContentsResourceId;

        protected List<TutorialType> mTutorialTypes;

        protected List<TutorialContent> mTutorialContents;

        protected int mPageIndex = 0;

        protected PagingTutorialContent(TutorialType tutorialType) {
            super(tutorialType);
        }

        protected PagingTutorialContent() {
        }

        @Override
        protected TutorialPageInfo getCurrentTutorialPageInfo() {
            return getCurrentTutorialPageInfo(mPageIndex);
        }

        @Override
        protected TutorialPageInfo getCurrentTutorialPageInfo(int position) {
            // Walks the tutorials, adding up page counts, to find which one holds the global
            // position and its page number inside that tutorial. Example: with 3 and 2 pages,
            // position 4 gives total 3 and local index 1, then total 5, so the result is the
            // second type at local page 1.
            int size = mTutorialTypes.size();
            int localPageIndex = position;
            int totalPageNum = 0;
            for (int i = 0; i < size; i++) {
                int pages = mTutorialContents.get(i).getPages();
                totalPageNum += pages;
                if (position <= totalPageNum - 1) {
                    return new TutorialPageInfo(mTutorialTypes.get(i), localPageIndex);
                } else {
                    localPageIndex -= pages;
                }
            }
            // A position past the total page count falls back to the last type, carrying whatever
            // local index is left over.
            return new TutorialPageInfo(mTutorialTypes.get(size - 1), localPageIndex);
        }

        @Override
        protected List<TutorialType> getTutorialTypes() {
            return mTutorialTypes;
        }

        @Override
        protected void setupResource() {
            // Makes fresh empty lists on every call, so reruns rebuild the page data instead of
            // appending to old entries.
            mPageResources = new ArrayList<>();
            mTitleResourceId = new ArrayList<>();
            mDescriptionResourceId = new ArrayList<>();
            mMediaContentsResourceId = new ArrayList<>();
            this.mLayoutId = R.layout.paging_tutorial_layout;
        }

        protected ViewGroup getPageContentView(Context context, int position) {
            // Each page inflates its own layout, so pages can use different layouts as long as
            // each has the title and description ids.
            ViewGroup pageLayout = (ViewGroup) View.inflate(context, mPageResources.get(position), null);
            TextView title = getTitleView(pageLayout);
            title.setText(mTitleResourceId.get(position));
            // The content description is resolved from the same string id as the visible text, so
            // accessibility reads the same words.
            title.setContentDescription(pageLayout.getResources().getString(mTitleResourceId.get(position)));
            TextView description = getDescriptionView(pageLayout);
            description.setText(mDescriptionResourceId.get(position));
            description.setContentDescription(pageLayout.getResources().getString(
                    mDescriptionResourceId.get(position)));
            // Set the page to be able to be scrolled
            description.setVerticalScrollBarEnabled(true);
            // Lets a long description scroll inside its TextView instead of being cut off.
            description.setMovementMethod(ScrollingMovementMethod.getInstance());
            return pageLayout;
        }

        protected TextView getTitleView(ViewGroup pageLayout) {
            return pageLayout.findViewById(R.id.tutorial_page_title);
        }

        protected TextView getDescriptionView(ViewGroup pageLayout) {
            return pageLayout.findViewById(R.id.tutorial_page_description);
        }

        public final List<Integer> getPageResources() {
            return mPageResources;
        }

        public final List<Integer> getTitleResources() {
            return mTitleResourceId;
        }

        public final List<Integer> getDescriptionResources() {
            return mDescriptionResourceId;
        }

        public final List<MediaContentsResource> getMediaContentsResources() {
            return mMediaContentsResourceId;
        }

        @Override
        protected int getPages() {
            // The page count is the number of page layouts, which every other list is expected to
            // match.
            return mPageResources.size();
        }
    }

    /**
     * An encapsulated class for a tutorial contents resource.
     * This class is associated with only the parent class {@link PagingTutorialContentView}
     */
    private static class MediaContentsResource {
        private final int mResourceId;
        private final MediaContentsResourceType mType;
        private final boolean mIsLooping;
        MediaContentsResource(int resourceId, MediaContentsResourceType type, boolean isLooping) {
            mResourceId = resourceId;
            mType = type;
            mIsLooping = isLooping;
        }

        public int getId() {
            return mResourceId;
        }

        public MediaContentsResourceType getType() {
            return mType;
        }

        public boolean isLooping() {
            return mIsLooping;
        }
    }

    /**
     * Chooses whether a page's media is shown in the icon ImageView or played in the video view.
     */
    enum MediaContentsResourceType {
        IMAGE,
        VIDEO
    }

    /**
     * Builds the pages of one tutorial type from that type's per-page id arrays.
     */
    protected static final class CommonTutorialContent extends PagingTutorialContent {

        protected CommonTutorialContent(TutorialType tutorialType) {
            super(tutorialType);
        }

        @Override
        protected void setupResource() {
            super.setupResource();
            // Without a type the lists stay empty, giving zero pages.
            if (mTutorialType == null) {
                return;
            }

            for (int i = 0; i < mTutorialType.getPageNum(); i++) {
                // Every page of a common tutorial uses the same page layout.
                mPageResources.add(R.layout.tutorial_page_layout);

                // The media type comes from the tutorial type, so all pages of one tutorial are
                // either all images or all videos, each page with its own looping flag.
                mMediaContentsResourceId.add(new MediaContentsResource(mTutorialType.getContentsImageIdList()[i]
                        , mTutorialType.getMediaContentsResourceType(), mTutorialType.getContentsCheckLoopingList()[i]));
                mTitleResourceId.add(mTutorialType.getContentsTitleIdList()[i]);
                mDescriptionResourceId.add(mTutorialType.getContentsDescriptionIdList()[i]);
            }
        }
    }

    /**
     * Joins several tutorials into one pager by appending their page lists in list order, so
     * global positions run through each tutorial in turn.
     */
    protected static final class CustomTutorialContent extends PagingTutorialContent {

        public CustomTutorialContent(List<TutorialType> tutorialTypes, List<TutorialContent> tutorialContents) {
            mTutorialTypes = tutorialTypes;
            mTutorialContents = tutorialContents;
            mergeContents(tutorialContents);
        }

        @Override
        protected void setupResource() {
            super.setupResource();
            if (mTutorialContents == null) {
                return;
            }

            // Each child rebuilds its own lists first, so the merge below copies current data into
            // the fresh lists made by super.setupResource.
            for (TutorialContent content : mTutorialContents) {
                content.setupResource();
            }

            mergeContents(mTutorialContents);
        }

        @Override
        protected ViewGroup getPageContentView(Context context, int position) {
            return super.getPageContentView(context, position);
        }

        private void mergeContents(List<TutorialContent> contents) {
            for (TutorialContent content : contents) {
                // Only paging contents add pages; other content kinds are passed over.
                if (!(content instanceof PagingTutorialContent)) {
                    continue;
                }
                PagingTutorialContent pagable = (PagingTutorialContent) content;
                // All four lists are appended together for each child, keeping every index lined
                // up with the same page.
                for (int pageResource : pagable.getPageResources()) {
                    mPageResources.add(pageResource);
                }

                for (int titleResource : pagable.getTitleResources()) {
                    mTitleResourceId.add(titleResource);
                }

                for (int descriptionResource : pagable.getDescriptionResources()) {
                    mDescriptionResourceId.add(descriptionResource);
                }

                for (MediaContentsResource movieResource : pagable.getMediaContentsResources()) {
                    mMediaContentsResourceId.add(movieResource);
                }

            }
        }

    }

}
