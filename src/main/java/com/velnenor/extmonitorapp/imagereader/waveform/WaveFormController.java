/*
 * Plugs the waveform assist into the shared controller base. It looks up the waveform root layout
 * and view inside the given assist root view, makes the assist visible at once, and answers the
 * base class hooks. Those answers are its two views, a 10 fps cap, the WAVE_FORM identity and the
 * conditions under which it is disabled.
 */
package com.velnenor.extmonitorapp.imagereader.waveform;

import android.content.Context;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseController;
import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.zoom.ZoomController;

public class WaveFormController extends BaseController {

    private static final String TAG = "WaveFormController";
    private final View mRootLayout;
    private final BaseView mBaseView;

    public WaveFormController(Context context, ImageReaderController imageReaderController,
            View monitorAssistRootView, ZoomController zoomController) {
        super(context, imageReaderController, monitorAssistRootView, zoomController);

        mRootLayout = monitorAssistRootView.findViewById(R.id.wave_form_root);
        mBaseView = monitorAssistRootView.findViewById(R.id.wave_form);

        // Runs after both lookups, so the fields returned by getRootLayout and getBaseView are
        // already set.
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
    protected Fps getFps() {
        return Fps.UP_TO_10FPS;
    }

    /**
     * Sets no flags, so the given conditions are left exactly as they were passed in.
     */
    @Override
    protected void setModeOffWhen(BaseMonitorAssistController.ModeOffWhen modeOffWhen) {

    }

    @Override
    protected void setModeDisableWhen(BaseMonitorAssistController.ModeDisableWhen modeDisableWhen) {
        // Marks the waveform as disabled while encoding and during zoom customization.
        modeDisableWhen.encoding = true;
        modeDisableWhen.zoomCustomization = true;
    }

    @Override
    public MonitorAssist getMonitorAssist() {
        return MonitorAssist.WAVE_FORM;
    }
}
