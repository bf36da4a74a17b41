/*
 * Dagger factory that obtains an ICrSdk from a CrSdkModule; both get() and the static provideCrSdk
 * call the module's provider method.
 */
package com.draratro.crsdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CrSdkModule_ProvideCrSdkFactory implements Factory<ICrSdk> {
    private final CrSdkModule module;

    public CrSdkModule_ProvideCrSdkFactory(CrSdkModule module) {
        this.module = module;
    }

    @Override
    public ICrSdk get() {
        return provideCrSdk(module);
    }

    public static CrSdkModule_ProvideCrSdkFactory create(CrSdkModule module) {
        return new CrSdkModule_ProvideCrSdkFactory(module);
    }

    public static ICrSdk provideCrSdk(CrSdkModule instance) {
        // Throws if the module returns null, so a caller never receives a null SDK.
        return Preconditions.checkNotNullFromProvides(instance.provideCrSdk());
    }
}
