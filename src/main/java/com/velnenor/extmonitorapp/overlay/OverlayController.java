/*
 * Decides which touches on the monitor screen toggle the overlay UI, and fades that overlay in and
 * out. Each touch goes through onTouchEvent, which drops any touch that lands on a visible control
 * (menu, buttons, brightness bar, zebra bar, lists, thumbnail) and passes the rest to a
 * GestureDetector, where a confirmed single tap toggles the overlay. Zoom rectangle changes and
 * entering transform mode also route into handleOverlayVisibility, which hides the overlay,
 * brightness bar and zebra seek bar while a zoom is not idle or transform mode is on. Fades are
 * tracked in a list so each new visibility change cancels earlier ones, and the root view's
 * content description follows the overlay state.
 */
package com.velnenor.extmonitorapp.overlay;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.imagereader.zebra.ZebraController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomCallback;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomInfo;
import com.velnenor.extmonitorapp.zoom.ZoomController.ZoomStatus;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorTransformer;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorTransformer.TransformModeCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that controls overlay views.
 */
public class OverlayController {

    private static final String TAG = "OverlayController";

    /**
     * Length of each fade in or fade out, in milliseconds, as passed to
     * ObjectAnimator.setDuration.
     */
    private static final int ANIMATION_FADE_TIME = 200;
    // Coordinates of objects
    private int[] mLocation = new int[2];

    /**
     * Read only in the constructor, to pick the overlay's starting visibility.
     */
    private Preferences mPref;

    // Controllers
    private ZoomController mZoomController;
    private BrightnessController mBrightnessController;
    private ZebraController mZebraController;
    /**
     * Taken from the zoom controller in the constructor; its transform mode is checked on every
     * visibility decision, and its callback hides the overlay when transform mode starts.
     */
    private ZoomIndicatorTransformer mZoomIndicatorTransformer;

    private Context mContext;
    private View mRootView;
    private View mOverlayView;
    /**
     * Sees only touches that none of the hit tests in onTouchEvent claimed, so a tap on a control
     * never toggles the overlay.
     */
    private GestureDetector mGestureDetector;

    // Views on OverlayView to control its visibility
    private View mOverlayMenu;
    private View mModeSwitchButton;
    private View mCameraConnectButton;
    private View mStreamingButtonGroup;
    private View mCtrlRecButtonGroup;
    private View mShootingConditionView;
    private View mZebraSeekBar;
    private View mMonitorAssistListView;
    private View mThumbnailView;

    /**
     * Animator sets started by startAlphaAnimation and not yet cancelled; sets that finish
     * normally stay here until the next cancelAnimation clears the list.
     */
    private List<AnimatorSet> mAnimatorSetList = new ArrayList<AnimatorSet>();
    /**
     * Reused by every hit test, together with mLocation, instead of being allocated per touch
     * event.
     */
    private Region mRegion = new Region();

    /**
     * Handles no gestures itself; GestureDetector requires a listener in its constructor, and the
     * double-tap listener set afterwards does the work.
     */
    private final SimpleOnGestureListener mSimpleOnGestureListener = new SimpleOnGestureListener();

    private final OnDoubleTapListener mOnDoubleTapListener = new OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Called only after the double-tap timeout passes without a second tap, so a double
            // tap never toggles the overlay twice.
            LogUtil.d(TAG, "onSingleTapConfirmed");

            // Toggle visibility of OverlayView
            handleOverlayVisibility(true);

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Double taps are not consumed and change nothing.
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    };

    private ZoomCallback mZoomCallback = new ZoomCallback() {
        @Override
        public void onRectChanged(ZoomInfo info) {
            LogUtil.d(TAG, "onRectChanged");
            // Passes toggle false, so a rectangle change can only force the overlay hidden while
            // zooming; once the zoom is idle nothing happens and the overlay stays hidden until
            // the next tap.
            handleOverlayVisibility(info, false);
        }
    };

    private TransformModeCallBack mTransformModeCallback = new TransformModeCallBack() {
        @Override
        public void onTransformModeChanged(boolean isTransformMode) {
            // Leaving transform mode shows nothing again; the user must tap to bring the overlay
            // back.
            if (isTransformMode) {
                handleOverlayVisibility(false);
            }
        }
    };

    /**
     * Constructor
     * 
     * @param context the Context
     * @param rootView the root view containing the overlay
     * @param zoomController The ZoomController
     * @param brightnessController The BrightnessController
     * @param zebraController The ZebraController
     */
    public OverlayController(Context context, View rootView, ZoomController zoomController,
            BrightnessController brightnessController, ZebraController zebraController) {

        mContext = context;
        mRootView = rootView;
        mPref = Preferences.getInstance(mContext);
        mZoomController = zoomController;
        mBrightnessController = brightnessController;
        mZebraController = zebraController;

        // Both callbacks route zoom and transform events into handleOverlayVisibility.
        mZoomController.addZoomCallBack(mZoomCallback);
        mZoomIndicatorTransformer = mZoomController.getZoomIndicatorController()
                .getZoomIndicatorTransformer();
        mZoomIndicatorTransformer.addTransformModeCallBack(mTransformModeCallback);

        mOverlayView = rootView.findViewById(R.id.overlay);

        // Views on OverlayView to control its visibility
        mOverlayMenu = rootView.findViewById(R.id.overlay_menu);
        mModeSwitchButton = rootView.findViewById(R.id.mode_switch_button);
        mStreamingButtonGroup = rootView.findViewById(R.id.streaming_button_group);
        mCtrlRecButtonGroup = rootView.findViewById(R.id.ctrl_rec_button_group);
        mShootingConditionView = rootView.findViewById(R.id.shooting_condition);
        mCameraConnectButton = rootView.findViewById(R.id.connect_button);
        mZebraSeekBar = rootView.findViewById(R.id.zebra_seek_bar);
        mMonitorAssistListView = rootView.findViewById(R.id.monitor_assist_list_view);
        mThumbnailView = rootView.findViewById(R.id.thumbnail);

        // Restore visibility of OverlayView
        if (mPref.getBoolean(KeyBoolean.OVERLAY_VISIBILITY)) {
            mOverlayView.setVisibility(View.VISIBLE);
            updateRootViewContentDescription(true);
        } else {
            mOverlayView.setVisibility(View.INVISIBLE);
            updateRootViewContentDescription(false);
        }

        mGestureDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
        mGestureDetector.setOnDoubleTapListener(mOnDoubleTapListener);
    }

    /**
     * The method invoked when the touch event was actually made to the screen.
     */
    public void onTouchEvent(MotionEvent event) {

        // Checks run in this order and the first hit returns early. Controls hosted on the overlay
        // count only while the overlay itself is visible, while the brightness bar and zebra bar
        // are judged by their own visibility.
        if (isOverlayMenuTouched(event)) {
            return;
        }

        if (isBrightnessBarTouched(event)) {
            return;
        }

        if (isModeSwitchButtonTouched(event)) {
            return;
        }

        if (isStreamingButtonGroupTouched(event)) {
            return;
        }

        if (isCtrlRecButtonGroupTouched(event)) {
            return;
        }

        if (isShootingConditionViewTouched(event)) {
            return;
        }

        if (isCameraConnectButtonTouched(event)) {
            return;
        }

        if (isZebraSeekBarTouched(event)) {
            return;
        }

        if (isMonitorAssistListViewTouched(event)) {
            return;
        }

        if (isThumbnailViewTouched(event)) {
            return;
        }

        // Only reached when no visible control was hit.
        mGestureDetector.onTouchEvent(event);
    }

    private void handleOverlayVisibility(boolean toggle) {
        // Uses the zoom controller's current state, since a tap carries no zoom information of its
        // own.
        ZoomInfo zoomInfo = mZoomController.getZoomInfo();
        handleOverlayVisibility(zoomInfo, toggle);
    }

    private void handleOverlayVisibility(ZoomInfo zoomInfo, boolean toggle) {
        // && binds tighter than ||, so this means (zoom info present and not idle) or transform
        // mode; a null zoom info counts as idle.
        if (zoomInfo != null && zoomInfo.zoomStatus != ZoomStatus.IDLE
                || mZoomIndicatorTransformer.isTransformMode()) {
            // While zooming or transforming, the overlay is always gone
            goneOverlayView();
            goneBrightnessBar();
            goneZebraSeekBar();
            return;
        }

        // A tap first dismisses the brightness bar, then the zebra bar, and toggles the overlay
        // only if neither was visible. For example, with the brightness bar open, the first tap
        // only hides the bar and a second tap toggles the overlay.
        if (toggle) {
            if (goneBrightnessBar()) {
                return;
            }

            if (goneZebraSeekBar()) {
                return;
            }

            // Toggle visibility of OverlayView
            int visibility = mOverlayView.getVisibility();
            // GONE, as set by goneOverlayView, counts as not visible, so the next tap after a zoom
            // shows the overlay again.
            visibility = (visibility == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE;
            setOverlayView(visibility);
        }
    }

    /**
     * Set visibility of OverlayView
     * 
     * @param visibility the visibility
     */
    public void setOverlayView(int visibility) {

        // Cancelling first stops a half-finished fade; its listeners are removed so a cancelled
        // hide cannot set INVISIBLE after this call shows the view.
        cancelAnimation();

        // Any value other than VISIBLE or INVISIBLE only cancels running fades and changes nothing
        // else.
        if (visibility == View.VISIBLE) {
            startShowAnimation(mOverlayView, visibility, ANIMATION_FADE_TIME);
            updateRootViewContentDescription(true);
        } else if (visibility == View.INVISIBLE) {
            startHideAnimation(mOverlayView, visibility, ANIMATION_FADE_TIME);
            updateRootViewContentDescription(false);
        }
    }

    /**
     * Whether or not overlay view is visible
     * 
     * @return true if overlay view is visible
     */
    public boolean isOverlayViewVisible() {
        // During a fade out the view stays VISIBLE until the animation ends, so this returns true
        // until then; INVISIBLE and GONE both return false.
        return mOverlayView.getVisibility() == View.VISIBLE;
    }

    private boolean goneOverlayView() {
        return goneView(mOverlayView);
    }

    private boolean goneBrightnessBar() {

        // Returns true only if the bar was showing, which lets a tap be spent on dismissing it.
        return goneView(mBrightnessController.getBrightnessBar());
    }

    private boolean goneZebraSeekBar() {
        // Hidden through the zebra controller rather than by setting the view's visibility here.
        boolean zebraSeekBarVisible = mZebraController.isZebraSeekBarVisible();
        if (zebraSeekBarVisible) {
            mZebraController.hideZebraSeekBar();
        }
        return zebraSeekBarVisible;
    }

    /**
     * Returns true only when it changed the view; INVISIBLE or GONE views are left as they are and
     * give false.
     */
    private boolean goneView(View view) {

        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    // Fade in animation
    private void startShowAnimation(View view, final int nextVisibility, int inTime) {
        startAlphaAnimation(view, nextVisibility, 0.0f, 1.0f, inTime);
    }

    // Fade out animation
    private void startHideAnimation(View view, int nextVisibility, int inTime) {
        startAlphaAnimation(view, nextVisibility, 1.0f, 0.0f, inTime);
    }

    private void startAlphaAnimation(final View view, final int nextVisibility, float start,
            float end, int inTime) {

        // A fade in makes the view VISIBLE first so the rising alpha can be seen; a fade out sets
        // INVISIBLE only in onAnimationEnd, after the fade has played.
        if (nextVisibility == View.VISIBLE) {
            view.setVisibility(nextVisibility);
        }

        List<Animator> animators = new ArrayList<Animator>();

        ObjectAnimator alphaAnimator = addAlphaAnimator(view, start, end, inTime);
        animators.add(alphaAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);

        // Recorded so the next setOverlayView can cancel it.
        mAnimatorSetList.add(animatorSet);

        animatorSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.d(TAG, "startOpenAnimation.onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                LogUtil.d(TAG, "startOpenAnimation.onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG, "startOpenAnimation.onAnimationEnd");
                // Never runs for a set cancelled by cancelAnimation, because its listeners are
                // removed before the cancel.
                if (nextVisibility == View.INVISIBLE) {
                    view.setVisibility(nextVisibility);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtil.d(TAG, "startOpenAnimation.onAnimationCancel");
            }
        });

        animatorSet.start();
    }

    private void cancelAnimation() {

        // The count is read once; the loop does not add to the list.
        int count = mAnimatorSetList.size();

        for (int i = 0; i < count; i++) {
            Animator animatorSet = mAnimatorSetList.get(i);
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        mAnimatorSetList.clear();
    }

    private ObjectAnimator addAlphaAnimator(View view, float start, float end, int inTime) {
        // Animates the view's "alpha" property from start to end. A fade in always starts at 0
        // even if a fade out was cut off partway, so the view may jump before it fades.
        ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", start, end));

        alpha.setDuration(inTime);

        return alpha;
    }

    private boolean isOverlayMenuTouched(MotionEvent event) {
        // Counts as a hit only while both the overlay and the menu are VISIBLE.
        return isViewTouched(mOverlayView, mOverlayMenu, "OverlayMenu", event);
    }

    private boolean isModeSwitchButtonTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mModeSwitchButton, "ModeSwitchButton", event);
    }

    private boolean isStreamingButtonGroupTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mStreamingButtonGroup, "StreamingButtonGroup", event);
    }

    private boolean isCtrlRecButtonGroupTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mCtrlRecButtonGroup, "ControlModeButtonGroup", event);
    }

    private boolean isCameraConnectButtonTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mCameraConnectButton, "CameraConnectView", event);
    }

    private boolean isBrightnessBarTouched(MotionEvent event) {
        // The single-view form judges the brightness bar by its own visibility alone.
        return isViewTouched(mBrightnessController.getBrightnessBar(), "BrightnessBar", event);
    }

    private boolean isShootingConditionViewTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mShootingConditionView, "ShootingConditionView", event);
    }

    private boolean isZebraSeekBarTouched(MotionEvent event) {
        // Judged by its own visibility, so the zebra bar takes touches even while the overlay is
        // hidden.
        return isViewTouched(mZebraSeekBar, "ZebraSeekBar", event);
    }

    private boolean isMonitorAssistListViewTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mMonitorAssistListView, "MonitorAssistListView", event);
    }

    private boolean isThumbnailViewTouched(MotionEvent event) {
        return isViewTouched(mOverlayView, mThumbnailView, "ThumbnailView", event);
    }

    private boolean isViewTouched(View view, String viewName, MotionEvent event) {
        // The view acts as its own visibility judge.
        return isViewTouched(view, view, viewName, event);
    }

    private boolean isViewTouched(View visibilityJudge, View view, String viewName,
            MotionEvent event) {

        // A hidden parent rules out a hit even when the child reports VISIBLE, since getVisibility
        // reads only the view's own flag.
        int visibility = visibilityJudge.getVisibility();

        if (visibility != View.VISIBLE) {
            return false;
        }

        visibility = view.getVisibility();

        if (visibility != View.VISIBLE) {
            return false;
        }

        // Screen coordinates are compared with the event's raw screen coordinates, so parent
        // offsets do not matter. For example, a 50x40 view at (100, 200) gives region (100,
        // 200)-(150, 240), and a touch at raw (120, 230) is a hit.
        view.getLocationOnScreen(mLocation);

        int pointX = mLocation[0];
        int pointY = mLocation[1];
        int width = view.getWidth();
        int height = view.getHeight();

        mRegion.set(pointX, pointY, pointX + width, pointY + height);

        // Raw coordinates are truncated to whole pixels before the containment test.
        boolean isViewTouched = mRegion.contains((int)event.getRawX(), (int)event.getRawY());

        LogUtil.d(TAG, TAG + ".isViewTouched" + " viewName=" + viewName + " isViewTouched="
                + isViewTouched + " mRegion=" + mRegion.toString() + " event.getRawX()="
                + event.getRawX() + " event.getRawY()=" + event.getRawY());

        return isViewTouched;
    }

    /**
     * The description names what the next tap will do: a visible overlay gets the "hide" text, a
     * hidden one the "show" text.
     */
    private void updateRootViewContentDescription(boolean visible) {
        int resId;
        if (visible) {
            resId = R.string.monitor_strings_accessibility_hide_overlay_ui_txt;
        } else {
            resId = R.string.monitor_strings_accessibility_show_overlay_ui_txt;
        }
        mRootView.setContentDescription(mContext.getString(resId));
    }

}
