/*
 * Dagger entry point that builds a CrSdkComponent. The Builder takes the required CrSdkModule,
 * build() wraps it in CrSdkComponentImpl, and each getSdk() call goes through the module's
 * provider method, so every call yields a new ICrSdk.
 */
package com.draratro.crsdk;

import dagger.internal.Preconditions;

public final class DaggerCrSdkComponent {
    private DaggerCrSdkComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    private static final class CrSdkComponentImpl implements CrSdkComponent {
        private final CrSdkComponentImpl crSdkComponentImpl = this;

        private final CrSdkModule crSdkModule;

        private CrSdkComponentImpl(CrSdkModule crSdkModuleParam) {
            crSdkModule = crSdkModuleParam;
        }

        @Override
        public ICrSdk getSdk() {
            return CrSdkModule_ProvideCrSdkFactory.provideCrSdk(crSdkModule);
        }
    }

    public static final class Builder {
        private CrSdkModule crSdkModule;

        private Builder() {
        }

        public Builder crSdkModule(CrSdkModule crSdkModuleParam) {
            // Null is rejected here, when the module is set rather than later.
            crSdkModule = Preconditions.checkNotNull(crSdkModuleParam);
            return this;
        }

        public CrSdkComponent build() {
            // Throws IllegalStateException if crSdkModule() was never called; the module only has
            // a constructor that takes the mock flag, so no default can be created.
            Preconditions.checkBuilderRequirement(crSdkModule, CrSdkModule.class);
            return new CrSdkComponentImpl(crSdkModule);
        }
    }
}
