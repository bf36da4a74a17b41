/*
 * Renders a reduced copy of the whole preview inside the zoom indicator rect. Changes to the
 * indicator rect set the destination and request a redraw once a bitmap exists. On a draw after a
 * mode change, it allocates a bitmap at most 360 pixels tall that keeps the preview aspect ratio,
 * and passes its size to the native decoder. In ON mode the decoder fills the bitmap on every
 * draw, and the bitmap is scaled into the indicator rect.
 */
package com.velnenor.extmonitorapp.imagereader.zoompreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;

import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.jni.JniImageDecoder;
import com.velnenor.extmonitorapp.preferences.Preferences;

public class ZoomPreviewView extends BaseView {
    private static final String TAG = ZoomPreviewView.class.getSimpleName();

    /**
     * Target height of the reduced preview bitmap; the width follows from the preview aspect
     * ratio.
     */
    private static final int BITMAP_HEIGHT = 360;

    private Bitmap mBitmap;

    private Rect mSrcRect = new Rect();

    private Rect mDstRect = new Rect();

    /**
     * Reset to OFF on resume so that the next draw in ON mode allocates a fresh bitmap.
     */
    private Enum mLastMode = Preferences.KeyEnum.ZoomPreviewMode.OFF;

    private Preferences.KeyEnum.ZoomPreviewMode mMode;

    public ZoomPreviewView(Context context) {
        this(context, null);
        initialize(context);
    }

    public ZoomPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public ZoomPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        mLastMode = Preferences.KeyEnum.ZoomPreviewMode.OFF;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMode(Enum mode) {
        mMode = (Preferences.KeyEnum.ZoomPreviewMode) mode;
    }

    @Override
    protected void onZoomIndicatorRectChanged(RectF zoomIndicatorRect) {
        // The float rect is truncated toward zero; for example, a left edge of 10.9 becomes 10.
        mDstRect.left = (int) zoomIndicatorRect.left;
        mDstRect.top = (int) zoomIndicatorRect.top;
        mDstRect.right = (int) zoomIndicatorRect.right;
        mDstRect.bottom = (int) zoomIndicatorRect.bottom;
        // Until the first draw has allocated a bitmap, only the destination is stored and no
        // redraw is requested.
        if (mBitmap == null || mSrcRect == null || mDstRect == null) {
            return;
        }
        requestDraw();
    }

    @Override
    protected void onRequestDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Preferences.KeyEnum.ZoomPreviewMode mode = mMode;
        if (mLastMode != mode) {
            mSrcRect = getSrcRect();
            mBitmap = createBitmap(mSrcRect);
            JniImageDecoder.setPreviewConfig(mSrcRect.width(), mSrcRect.height());
            mLastMode = mode;
        }
        drawBitmap(canvas, mode);
    }

    private void drawBitmap(Canvas canvas, Preferences.KeyEnum.ZoomPreviewMode mode) {
        drawBitmap(mode, mBitmap);
        canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
    }

    private void drawBitmap(Preferences.KeyEnum.ZoomPreviewMode mode, Bitmap bitmap) {
        // OFF skips the native fill, but drawBitmap still draws the bitmap with its previous
        // contents.
        switch (mode) {
        case ON:
            JniImageDecoder.getBitmapPreview(bitmap);
            break;
        case OFF:
        default:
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
        int previewWidth = mPreviewSize.getWidth();
        int previewHeight = mPreviewSize.getHeight();
        // scale down to BITMAP_HEIGHT keeping the aspect ratio, never above the preview size
        int bitmapWidth = (int) ((float)(previewWidth * BITMAP_HEIGHT) / (float)previewHeight);
        // For example, a 1920x1080 preview gives 1920*360/1080 = 640, so the bitmap is 640x360; a
        // 480x270 preview gives 640, which is larger than 480, so it stays at 480x270.
        if (previewWidth <= bitmapWidth) {
            bitmapWidth = previewWidth;
        }

        int bitmapHeight = BITMAP_HEIGHT;
        if (previewHeight <= bitmapHeight) {
            bitmapHeight = previewHeight;
        }

        return new Size(bitmapWidth, bitmapHeight);
    }

    private Bitmap createBitmap(Rect rect) {
        return Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }
}
