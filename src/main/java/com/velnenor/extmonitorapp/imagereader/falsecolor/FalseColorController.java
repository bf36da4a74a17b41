/*
 * Binds the false-color assist into the shared BaseController. It looks up the false-color root
 * and view in the given layout, shows them at construction, and reports itself as the FALSE_COLOR
 * assist. It flags the mode to be disabled during encoding and zoom customization and to be turned
 * off by zebra or peaking. It also asks for frames at up to 30 fps.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor;

import android.content.Context;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseController;
import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.zoom.ZoomController;

public class FalseColorController extends BaseController {
    private static final String TAG = FalseColorController.class.getSimpleName();
    private final BaseView mBaseView;
    private final View mRootLayout;
    public FalseColorController(Context context, ImageReaderController ctrl, View rootLayout,ZoomController zoomController) {
        super(context, ctrl, rootLayout, zoomController);
        // Both views are looked up inside the passed layout, so that layout must contain
        // false_color_root and false_color.
        mRootLayout = rootLayout.findViewById(R.id.false_color_root);
        mBaseView = rootLayout.findViewById(R.id.false_color);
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
    public MonitorAssist getMonitorAssist() {
        return MonitorAssist.FALSE_COLOR;
    }

    @Override
    protected void setModeDisableWhen(BaseMonitorAssistController.ModeDisableWhen disableWhen) {
        disableWhen.encoding = true;
        disableWhen.zoomCustomization = true;
    }

    @Override
    protected void setModeOffWhen(BaseMonitorAssistController.ModeOffWhen modeOffWhen) {
        modeOffWhen.zebra = true;
        modeOffWhen.peaking = true;
    }

    @Override
    protected Fps getFps() {
        return Fps.UP_TO_30FPS;
    }
}
