package com.velnenor.extmonitorapp.tutorial;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Plays a tutorial video and keeps its aspect ratio inside the view.
 */
public class TutorialVideoView extends TextureView {

    /**
     * Height over width of the video, e.g. 1080 / 1920 = 0.5625. Zero until set.
     */
    private float mVideoAspectRatio;

    public TutorialVideoView(Context context) {
        super(context);
    }

    public TutorialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setVideoAspectRatio(float aspectRatio) {
        mVideoAspectRatio = aspectRatio;
    }

    /**
     * Shrinks the stretched video about the view center so that it fits with its own ratio.
     * For example, a 0.5625 video in a 1000x1000 view is drawn 1000x562.
     */
    void updateScale() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (mVideoAspectRatio <= 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scaleX = 1f;
        float scaleY = 1f;
        float videoHeight = viewWidth * mVideoAspectRatio;
        if (videoHeight <= viewHeight) {
            scaleY = videoHeight / viewHeight;
        } else {
            scaleX = (viewHeight / mVideoAspectRatio) / viewWidth;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
