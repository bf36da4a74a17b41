/*
 * Draws the zebra overlay. Each draw clears the canvas; when the mode differs from the one last
 * drawn, it allocates an ARGB bitmap the size of the image rect and passes that size to the native
 * decoder. For any mode but OFF, the decoder then fills the bitmap using the controller's min and
 * max levels, and the bitmap is scaled into the destination rect. Zoom info moves and scales the
 * whole view, and the change is animated only for a double-tap zoom. onResume resets the last mode
 * so that the first draw with a mode other than OFF reallocates.
 */
package com.velnenor.extmonitorapp.imagereader.zebra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;

import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.jni.JniImageDecoder;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.zoom.ZoomAnimation;
import com.velnenor.extmonitorapp.zoom.ZoomController;

public class ZebraView extends BaseView {
    private static final String TAG = ZebraView.class.getSimpleName();

    private Bitmap mBitmap;

    private Rect mSrcRect = new Rect();

    private Rect mDstRect = new Rect();

    private ZoomController.ZoomInfo mLastZoomInfo;

    /**
     * Mode the current bitmap was sized for; a new mode triggers reallocation and a native config
     * call.
     */
    private Enum mLastMode = Preferences.KeyEnum.ZebraMode.OFF;

    private Context mContext;

    private Preferences.KeyEnum.ZebraMode mMode;

    private ZebraController mController;

    private ZoomAnimation mZoomAnimation = new ZoomAnimation();

    public ZebraView(Context context) {
        this(context, null);
        initialize(context);
    }

    public ZebraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public ZebraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        mLastMode = Preferences.KeyEnum.ZebraMode.OFF;
        // The controller comes from the base class and is cast, so it must be a ZebraController.
        mController = (ZebraController) mBaseController;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMode(Enum mode) {
        mMode = (Preferences.KeyEnum.ZebraMode) mode;
    }

    @Override
    protected void onPreviewRectChanged(ZoomController.ZoomInfo info) {
        // Stops any running animation so it cannot overwrite the new transform.
        mZoomAnimation.cancel();
        if (info.zoomStatus == ZoomController.ZoomStatus.ZOOM_DOUBLE_TAP) {
            // With no earlier zoom info there is no start point, so the first double-tap leaves
            // the view's transform unchanged.
            if (mLastZoomInfo != null) {
                mZoomAnimation.start(ZebraView.this, mLastZoomInfo.translationX,
                        info.translationX, mLastZoomInfo.translationY, info.translationY,
                        mLastZoomInfo.scale, info.scale, ZoomAnimation.ANIMATION_TIME, null);
            }
        } else {
            setTranslationX(info.translationX);
            setTranslationY(info.translationY);
            setScaleX(info.scale);
            setScaleY(info.scale);
        }
        // Kept as the start point of the next double-tap animation.
        mLastZoomInfo = info;
    }
    @Override
    protected void onSetImageRect(Rect rect) {
        mDstRect.set(rect);
    }

    @Override
    protected void onRequestDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Reads the mode once so that the change check and the drawing use the same value.
        Preferences.KeyEnum.ZebraMode mode = mMode;
        if (mLastMode != mode) {
            // The source size comes from mImageRect only when the mode changes; a later image rect
            // change updates just the destination rect.
            mSrcRect = getSrcRect();
            mBitmap = createBitmap(mSrcRect);
            JniImageDecoder.setZebraConfig(mSrcRect.width(), mSrcRect.height());
            mLastMode = mode;
        }
        drawBitmap(canvas, mode);
    }

    private void drawBitmap(Canvas canvas, Preferences.KeyEnum.ZebraMode mode) {
        drawBitmap(mode, mBitmap);
        canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
    }

    private void drawBitmap(Preferences.KeyEnum.ZebraMode mode, Bitmap bitmap) {
        // OFF skips the native fill, so the bitmap is still drawn with its last contents.
        switch (mode) {
        case OFF:
            break;
        default:
            JniImageDecoder.getBitmapZebra(bitmap,
                    mController.getMinLevel(), mController.getMaxLevel());
            break;
        }
    }

    private Rect getSrcRect() {
        Rect srcRect = new Rect();
        Size srcBitmapSize = getSrcBitmapSize();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = srcBitmapSize.getWidth();
        srcRect.bottom = srcBitmapSize.getHeight();
        return srcRect;
    }

    private Size getSrcBitmapSize() {
        return new Size(mImageRect.width(), mImageRect.height());
    }

    private Bitmap createBitmap(Rect rect) {
        return Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }
}
