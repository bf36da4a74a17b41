/*
 * Renders the false-color image overlay. On each frame, native code fills an ARGB bitmap, which is
 * then scaled into the preview rect. The bitmap, its native size setting and the legend are
 * rebuilt only when the mode differs from the last drawn mode. onResume resets that remembered
 * mode to OFF and sends the stored mode's color table to the decoder. Zoom changes move and scale
 * the whole view rather than the drawing.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.jni.JniImageDecoder;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.zoom.ZoomAnimation;
import com.velnenor.extmonitorapp.zoom.ZoomController;

public class FalseColorView extends BaseView {
    private static final String TAG = FalseColorView.class.getSimpleName();
    private Context mContext;
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private Bitmap mBitmap;
    private FalseColorBar mFalseColorBar;
    private FalseColorBarView mFalseColorBarView;
    /**
     * This is the upper bound on the working bitmap's height; the width follows the preview's
     * aspect ratio.
     */
    private static final int BITMAP_HEIGHT = 720;
    private Preferences.KeyEnum.FalseColorMode mMode;
    private Preferences.KeyEnum.FalseColorMode mLastMode = Preferences.KeyEnum.FalseColorMode.OFF;
    private ZoomAnimation mZoomAnimation = new ZoomAnimation();
    private ZoomController.ZoomInfo mLastZoomInfo;
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public FalseColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public FalseColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public FalseColorView(Context context) {
        this(context, null);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to OFF makes the next non-OFF frame recreate the bitmap, the native size
        // setting and the legend.
        mLastMode = Preferences.KeyEnum.FalseColorMode.OFF;
        mFalseColorBarView = (FalseColorBarView) ((Activity)mContext).findViewById(R.id.false_color_bar);
        mFalseColorBar = new FalseColorBar(mContext);
        Preferences.KeyEnum.FalseColorMode mode = (Preferences.KeyEnum.FalseColorMode) Preferences.getInstance(mContext)
                .getEnum(MonitorAssist.FALSE_COLOR.getPrefKey());
        // Loads the stored mode's color table into the decoder before the first frame is drawn.
        JniImageDecoder.setFalseColor(mFalseColorBar.getCustomizedColorBarForNative(mContext,mode));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMode(Enum mode) {
        mMode = (Preferences.KeyEnum.FalseColorMode) mode;

    }

    @Override
    protected void onPreviewRectChanged(ZoomController.ZoomInfo zoomInfo) {
        mZoomAnimation.cancel();
        // A double tap animates from the previous transform. If there is no previous transform,
        // nothing is applied on this call, but the new info is still remembered.
        if (zoomInfo.zoomStatus == ZoomController.ZoomStatus.ZOOM_DOUBLE_TAP) {
            if (mLastZoomInfo != null) {
                mZoomAnimation.start(this,
                        mLastZoomInfo.translationX, zoomInfo.translationX,
                        mLastZoomInfo.translationY, zoomInfo.translationY,
                        mLastZoomInfo.scale, zoomInfo.scale, ZoomAnimation.ANIMATION_TIME, null);
            }
        } else {
            setTranslationX(zoomInfo.translationX);
            setTranslationY(zoomInfo.translationY);
            setScaleX(zoomInfo.scale);
            setScaleY(zoomInfo.scale);
        }
        mLastZoomInfo = zoomInfo;
    }

    @Override
    protected void onSetImageRect(Rect rect) {
        mDstRect.set(rect);
    }

    @Override
    protected void onRequestDraw(Canvas canvas) {
        // Clears to transparent so the previous frame's pixels do not remain where the new bitmap
        // leaves gaps, or at all when the mode is off.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The mode is read once into an effectively final local, so the posted lambda captures
        // this frame's mode.
        Preferences.KeyEnum.FalseColorMode falseColorMode = mMode;
        if(falseColorMode != Preferences.KeyEnum.FalseColorMode.OFF) {
            // Rebuilds only on a mode change; otherwise the existing bitmap and native size
            // setting are reused.
            if(mLastMode != falseColorMode) {
                mSrcRect = getSrcRect();
                mBitmap = createBitmap(mSrcRect);
                JniImageDecoder.setFalseColorConfig(mSrcRect.width(),mSrcRect.height());
                // The legend View is updated on the main looper, because View state changes and
                // invalidate belong on the UI thread.
                mMainHandler.post(() -> mFalseColorBarView.drawPercent(mFalseColorBar,mDstRect, false,falseColorMode));
                mLastMode = falseColorMode;
            }
            drawBitmap(canvas,falseColorMode);
        }
    }
    private void drawBitmap(Canvas canvas,Preferences.KeyEnum.FalseColorMode falseColorMode){
        drawBitmap(falseColorMode , mBitmap);
        canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
    }
    private void drawBitmap(Preferences.KeyEnum.FalseColorMode falseColorMode,Bitmap bitmap) {
        switch (falseColorMode) {
            case OFF:
                break;
            default:
                // Native code fills the bitmap for the current frame; the bitmap was created at
                // the size passed to setFalseColorConfig.
                JniImageDecoder.getBitmapFalseColor(bitmap);
                break;
        }
    }
    private Rect getSrcRect() {
        Rect srcRect = new Rect();
        Size bitmapSize = getSrcBitmapSize();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmapSize.getWidth();
        srcRect.bottom = bitmapSize.getHeight();
        return srcRect;
    }


    private Size getSrcBitmapSize() {
        int originWidth = mPreviewSize.getWidth();
        int originHeight = mPreviewSize.getHeight();
        int bitmapHeight = BITMAP_HEIGHT;
        // Worked example: 1920×1080 gives 1920·720/1080 = 1280, so 1280×720. For 640×480 the width
        // comes out as 960 and is capped to 640, and the height is capped to 480, so the preview
        // is never upscaled.
        int bitmapWidth = (int) ((float)(originWidth * bitmapHeight) / (float)originHeight);
        if(originWidth <= bitmapWidth) {
            bitmapWidth = originWidth;
        }
        if(originHeight <= bitmapHeight) {
            bitmapHeight = originHeight;
        }
        return new Size(bitmapWidth,bitmapHeight);
    }

    private Bitmap createBitmap(Rect rect) {
        return Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }
}
