package com.velnenor.extmonitorapp.imagereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

/**
 * base view class to draw in canvas<br>
 */
public abstract class BaseView extends TextureView {
    private static final boolean ENABLE_PERFORMANCE_CHECK = false;

    /**
     * time interval<br>
     * draw request is called based on fps<br>
     */
    private int mIntervalTime;
    /** previous draw time required for drawing based on fps */
    private long mPreviousTime;

    /** preview size */
    protected Size mPreviewSize;
    /**
     * Filled in place by setImageRect, so a reference held by a subclass sees each update.
     */
    protected Rect mImageRect = new Rect();

    protected BaseController mBaseController;

    private PerformanceChecker mPerformanceChecker = new PerformanceChecker();

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Non-opaque, so anything beneath shows through where this view draws nothing.
        setOpaque(false); // set transparent
    }

    protected void setBaseController(BaseController controller) {
        mBaseController = controller;
        // The fps interval is fixed when the controller binds, which happens on every onResume.
        mIntervalTime = controller.getFps().intervalTime;
    }

    /**
     * get tag name<br>
     *
     * @return string tag name
     */
    protected abstract String getTagName();

    public abstract void setMode(Enum mode);

    public void onResume() {
        LogUtil.d(getTagName(), "onResume");
    }

    public void onPause() {
        LogUtil.d(getTagName(), "onPause");
    }

    protected void setPreviewSize(Size previewSize) {
        mPreviewSize = new Size(previewSize.getWidth(), previewSize.getHeight()); // create new object for safety
    }

    /**
     * set image rect notified from the zoom callback<br>
     *
     * @param rect set image rect
     */
    protected void setImageRect(RectF rect) {
        // The casts truncate toward zero. Example: 10.9 becomes 10.
        mImageRect.left = (int) rect.left;
        mImageRect.top = (int) rect.top;
        mImageRect.right = (int) rect.right;
        mImageRect.bottom = (int) rect.bottom;
        onSetImageRect(mImageRect);
    }

    /**
     * override if want to add something when Zoom Indicator range is changed<br>
     *
     * @param rect Zoom indicator range
     */
    protected void onZoomIndicatorRectChanged(RectF rect) {
    }

    /**
     * override if want to add something when preview range is changed<br>
     *
     * @param zoomInfo zoom, preview, and indicator range info
     */
    protected void onPreviewRectChanged(ZoomController.ZoomInfo zoomInfo) {
    }

    /**
     * override if want to add something when image rect is set<br>
     *
     * @param imageRect image rect
     */
    protected void onSetImageRect(Rect imageRect) {
    }

    /**
     * draw to canvas if mode is on, initialized and available,
     * limited by the interval time of fps<br>
     */
    protected void requestDraw() {

        // These checks run before the fps throttle, so a rejected request does not use up a frame
        // slot.
        if (!mBaseController.isModeOn()) {
            return;
        }
        if (!mBaseController.isInitialized()) {
            return;
        }
        if (!mBaseController.isAvailable()) {
            return;
        }

        // for fps
        long now = SystemClock.uptimeMillis();
        // mPreviousTime starts at 0, so the first request passes. After that, at most one draw
        // runs per intervalTime ms, for example 25 ms at 30 fps.
        if (now - mPreviousTime < mIntervalTime) {
            return;
        }
        mPreviousTime = now;

        Canvas canvas = null;
        try {
            canvas = lockCanvas();
            if (canvas == null) {
                // The time is already recorded, so when no canvas is available the next attempt
                // waits a full interval.
                return;
            }
            onRequestDraw(canvas);

        } finally {
            // Posting in finally releases the locked canvas even if onRequestDraw throws.
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * draw
     *
     * @param canvas canvas to draw
     */
    protected abstract void onRequestDraw(Canvas canvas);

    /**
     * mode changed<br>
     *
     * @param isOn is mode on
     */
    void onModeChanged(boolean isOn) {
        if (isOn) {
            // CLEAR makes every pixel transparent, so a stale frame from the last time the mode
            // was on cannot show before the first new draw.
            clearCanvas();//need for clear before ON!
        }
    }

    /**
     * clear previous canvas data<br>
     * used when turning on mode<br>
     */
    private void clearCanvas() {
        Canvas canvas = null;
        try {
            canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }
    }
}
