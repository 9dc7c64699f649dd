package com.rentanex.drivedroid;

/**
 * The module is required; build fails until it is set.
 */
public final class DaggerDriveDroidComponent$Builder {
    DriveDroidModule driveDroidModule;

    // package-private entry point for the private constructor
    DaggerDriveDroidComponent$Builder(byte ignored) {
        this();
    }
    
    private DaggerDriveDroidComponent$Builder() {
    }
    
    public final DriveDroidComponent build() {
        // The setter accepts null, so the check happens here instead.
        if (this.driveDroidModule == null) {
            throw new IllegalStateException("driveDroidModule must be set");
        }
        return new DaggerDriveDroidComponent(this, (byte) 0);
    }
    
    /**
     * Returns this so calls can be chained before build.
     */
    public final DaggerDriveDroidComponent$Builder setDriveDroidModule(DriveDroidModule driveDroidModule) {
        this.driveDroidModule = driveDroidModule;
        return this;
    }
}
