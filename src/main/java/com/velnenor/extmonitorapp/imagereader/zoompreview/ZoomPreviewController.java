/*
 * Drives the zoom preview overlay, which has no monitor assist entry of its own: its mode is
 * stored under the ZOOM_PREVIEW_MODE key. It is switched ON or OFF whenever the zoom indicator's
 * visibility is reported. It is disabled when not zoomed, has no other assist that switches it
 * off, and draws at up to 30 fps.
 */
package com.velnenor.extmonitorapp.imagereader.zoompreview;

import android.content.Context;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseController;
import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.zoom.ZoomController;

public class ZoomPreviewController extends BaseController {
    private static final String TAG = ZoomPreviewController.class.getSimpleName();

    private final BaseView mBaseView;

    private final View mRootLayout;

    public ZoomPreviewController(Context context, ImageReaderController imageReaderController,
            View view, ZoomController zoomController) {
        super(context, imageReaderController, view, zoomController);
        mRootLayout = view.findViewById(R.id.zoom_preview_root);
        mBaseView = (BaseView) view.findViewById(R.id.zoom_preview);
        setVisibility(View.VISIBLE);
    }

    @Override
    protected View getRootLayout() {
        return mRootLayout;
    }

    @Override
    protected BaseView getBaseView() {
        return mBaseView;
    }

    @Override
    public Preferences.KeyEnum getKeyEnum() {
        return Preferences.KeyEnum.ZOOM_PREVIEW_MODE;
    }

    @Override
    public MonitorAssist getMonitorAssist() {
        // Returns null because the preview is not offered as an item in the monitor assist list.
        return null;
    }

    @Override
    protected Enum getOffMode() {
        return Preferences.KeyEnum.ZoomPreviewMode.OFF;
    }

    @Override
    protected void setModeOffWhen(BaseMonitorAssistController.ModeOffWhen modeOffWhen) {
    }

    @Override
    protected void setModeDisableWhen(BaseMonitorAssistController.ModeDisableWhen modeDisableWhen) {
        modeDisableWhen.notZoom = true;
    }

    @Override
    protected Fps getFps() {
        return Fps.UP_TO_30FPS;
    }

    @Override
    protected void onSetZoomIndicatorVisibility(boolean visible) {
        // The preview mode follows the zoom indicator: it is ON exactly while the indicator is
        // shown.
        if (visible) {
            setMode(Preferences.KeyEnum.ZoomPreviewMode.ON);
        } else {
            setMode(Preferences.KeyEnum.ZoomPreviewMode.OFF);
        }
    }
}
