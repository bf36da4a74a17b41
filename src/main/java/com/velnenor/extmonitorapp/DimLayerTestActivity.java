/*
 * Shows the dim_layer_test_activity layout and closes on the first touch: dispatchTouchEvent calls
 * finish, then still passes the event to normal dispatch.
 */
package com.velnenor.extmonitorapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public class DimLayerTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dim_layer_test_activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        finish();
        return super.dispatchTouchEvent(ev);
    }
}
