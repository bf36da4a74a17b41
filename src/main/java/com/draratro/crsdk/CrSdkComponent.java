/*
 * Dagger component that exposes one ICrSdk, supplied by CrSdkModule.
 */
package com.draratro.crsdk;

import dagger.Component;

@Component(modules={CrSdkModule.class})
public interface CrSdkComponent {
    ICrSdk getSdk();
}
