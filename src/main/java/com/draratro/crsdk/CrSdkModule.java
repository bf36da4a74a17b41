/*
 * Dagger module that supplies ICrSdk: a new CrSdkMock on every call when built with isMock true,
 * otherwise a new CRSDK.
 */
package com.draratro.crsdk;

import dagger.Module;
import dagger.Provides;

@Module
public class CrSdkModule {
    private final boolean mIsMock;

    public CrSdkModule(boolean isMock) {
        mIsMock = isMock;
    }

    @Provides
    public ICrSdk provideCrSdk() {
        if (mIsMock) {
            return new CrSdkMock();
        }
        else {
            return new CRSDK();
        }
    }
}
