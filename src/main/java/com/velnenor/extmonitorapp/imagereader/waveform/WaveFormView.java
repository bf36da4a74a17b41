/*
 * Draws a waveform overlay along the bottom of the image area. Each draw request clears the
 * canvas. When the selected mode differs from the one last laid out, it sizes the source bitmaps,
 * configures the native decoder and computes destination rectangles. It then has the native
 * decoder fill the bitmaps and scales each one into its rectangle. onResume must run before a
 * SMALL mode is drawn, because it looks up the bar view and sets the label width that the SMALL
 * layout is offset by.
 */
package com.velnenor.extmonitorapp.imagereader.waveform;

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
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import java.util.ArrayList;
import java.util.List;

public class WaveFormView extends BaseView {

    private static final String TAG = WaveFormView.class.getSimpleName();

    private static final int WAVE_LEVEL = 256;
    /**
     * Passed as the third argument of the native decoder's config call whenever the layout is
     * rebuilt.
     */
    private static final int SAMPLING_HEIGHT = 720;

    private Context mContext;

    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();

    /**
     * One destination rectangle per bitmap, matched by index with mBitmapList; for single-bitmap
     * modes its only element is the shared mDstRect itself.
     */
    private List<Rect> mDstRectList;
    private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

    private KeyEnum.WaveFormMode mMode;
    /**
     * Mode the layout was last built for; while it is OFF, the next draw of any active mode
     * rebuilds everything.
     */
    private KeyEnum.WaveFormMode mLastMode = KeyEnum.WaveFormMode.OFF;

    private WaveformBarView mWaveformBarView;
    private WaveFormBar mWaveFormBar;

    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public WaveFormView(final Context context) {
        this(context, null);
        initialize(context);
    }

    public WaveFormView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        initialize(context);
    }

    public WaveFormView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(final Context context) {
        mContext = context;
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting to OFF makes the next onRequestDraw rebuild the bitmaps, native config and
        // rectangles even if the mode has not changed.
        mLastMode = KeyEnum.WaveFormMode.OFF;
        mWaveformBarView = (WaveformBarView) ((Activity)mContext).findViewById(R.id.wave_form_bar);

        mWaveFormBar = new WaveFormBar(mContext);
        // The SMALL layout in getDstRect reads this width to offset the waveform, so it must be
        // set before the first draw.
        mWaveformBarView.setPercentBarTotalWidth(mWaveFormBar);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMode(final Enum mode) {
        mMode = (KeyEnum.WaveFormMode) mode;
    }

    @Override
    protected void onRequestDraw(final Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        final KeyEnum.WaveFormMode mode = mMode;
        // Layout work runs only when an active mode changes; otherwise the previous bitmaps and
        // rectangles are reused.
        if(mode != KeyEnum.WaveFormMode.OFF && mLastMode != mode) {
            mSrcRect = getSrcRect(mode);
            mBitmapList = createBitmapList(mSrcRect, mode);
            // The native fill calls in drawBitmap write into bitmaps of this size, so the decoder
            // is configured right after they are created.
            JniImageDecoder.setWaveFromConfig(mSrcRect.width(), mSrcRect.height(), SAMPLING_HEIGHT);

            // getSrcRect already filled mDstRectList as a side effect; this builds a fresh list
            // from the same mImageRect.
            mDstRectList = getDstRect(mode);

            // Posted to the main looper so the bar view's invalidate runs on the UI thread; the
            // local mode is captured so a later setMode cannot change what the bar lays out.
            mMainHandler.post(()  -> mWaveformBarView.drawPercent(mWaveFormBar, mode, mDstRectList));
            mLastMode = mode;
        }

        if(mDstRectList.size() > 0) {
            drawBitmap(canvas, mode);
        }
    }

    /**
     * Refreshes every bitmap from the native decoder, then scales each from the shared source
     * rectangle into its own slot; a 640x256 source drawn into a 900x200 slot is stretched to fit.
     */
    private void drawBitmap(final Canvas canvas, final KeyEnum.WaveFormMode mode) {
        drawBitmap(mode, mBitmapList);
        for(int i = 0; i < mBitmapList.size(); i++) {
            canvas.drawBitmap(mBitmapList.get(i), mSrcRect, mDstRectList.get(i), null);
        }
    }

    private void drawBitmap(final KeyEnum.WaveFormMode mode, final List<Bitmap> bitmapList) {
        // Parade passes bitmaps 0, 1 and 2, so its mode needs at least three; the other kinds fill
        // only the first.
        switch (mode.waveFormKind) {
            case Y:
                JniImageDecoder.getBitmapWaveformY(bitmapList.get(0));
                break;
            case RGB_PARADE:
                JniImageDecoder.getBitmapWaveformRGBParade(bitmapList.get(0),
                    bitmapList.get(1),
                    bitmapList.get(2));
                break;
            case RGB_OVERLAY:
                JniImageDecoder.getBitmapWaveformRGBOverlay(bitmapList.get(0));
                break;

        }
    }

    private Rect getSrcRect(final KeyEnum.WaveFormMode mode) {
        Rect rect = new Rect();
        Size bitmapSize = getSrcBitmapSize(mode);
        rect.left = 0;
        rect.top = 0;
        rect.right = bitmapSize.getWidth();
        rect.bottom = bitmapSize.getHeight();
        return rect;
    }

    /**
     * The preview width is capped at the destination width: a 1920-wide preview with a 640-wide
     * slot gives 640x256, while a 480-wide preview stays 480x256.
     */
    private Size getSrcBitmapSize(final KeyEnum.WaveFormMode mode) {
        int bitmapWidth = mPreviewSize.getWidth();
        int dstBitmapWidth = getDstBitmapWidth(mode);
        if(bitmapWidth > dstBitmapWidth) {
            bitmapWidth = dstBitmapWidth;
        }
        return new Size(bitmapWidth, WAVE_LEVEL);
    }

    /**
     * Split modes use the width of one slot, since each bitmap fills one slot; this also replaces
     * mDstRect and mDstRectList as a side effect.
     */
    private int getDstBitmapWidth(final KeyEnum.WaveFormMode mode) {
        int width;
        mDstRectList = getDstRect(mode);
        if(mode.bitmapNum > 1) {
            width = mDstRectList.get(0).width();
        } else {
            width = mDstRect.width();
        }
        return width;
    }

    /**
     * Both sizes anchor the waveform to the bottom of mImageRect. LARGE spans its full width,
     * while SMALL has a fixed width and starts past the bar view's label column. The result goes
     * into the shared mDstRect and is then split.
     */
    private List<Rect> getDstRect(final KeyEnum.WaveFormMode mode) {
        List<Rect> dstRectList = new ArrayList<>();

        switch (mode.waveFormSize) {
            case LARGE:
                int height = mContext.getResources().getDimensionPixelSize(R.dimen.waveform_large_height);
                mDstRect.left = mImageRect.left;
                mDstRect.top = mImageRect.bottom - height;
                mDstRect.right = mImageRect.right;
                mDstRect.bottom = mImageRect.bottom;
                break;
            case SMALL:
                height = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.waveform_small_height);
                int width = mContext.getResources().getDimensionPixelSize(R.dimen.waveform_small_width);
                // Leaves room on the left for the percent label that WaveformBarView draws beside
                // a small waveform.
                int margin = mWaveformBarView.getPercentBarTotalWidth();
                mDstRect.left = mImageRect.left + margin;
                mDstRect.top = mImageRect.bottom - height;
                mDstRect.right = mDstRect.left + width;
                mDstRect.bottom = mImageRect.bottom;
                break;
        }

        if(mode.bitmapNum == 1) {
            dstRectList.add(mDstRect);
        } else {
            int left = mDstRect.left;
            // Equal slots are laid side by side; the division truncates, so 901 pixels over 3
            // bitmaps gives 300-pixel slots and the last pixel stays unused.
            int bitmapWidth = (int) ((float)mDstRect.width() / mode.bitmapNum);
            for(int i = 0; i < mode.bitmapNum; i++) {
                Rect dstRect = new Rect();
                dstRect.left = left;
                dstRect.top = mDstRect.top;
                dstRect.right = left + bitmapWidth;
                dstRect.bottom = mDstRect.bottom;
                dstRectList.add(dstRect);
                left = dstRect.right;
            }
        }
        return dstRectList;
    }

    private List<Bitmap> createBitmapList(final Rect rect, final KeyEnum.WaveFormMode mode) {
        List<Bitmap> bitmapList = new ArrayList<>();
        for(int i = 0; i < mode.bitmapNum; i++) {
            bitmapList.add(Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888));
        }
        return bitmapList;
    }
}
