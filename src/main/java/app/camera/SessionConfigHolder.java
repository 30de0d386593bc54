/*
 * Holds a SessionConfigImpl built from a list of OutputConfigHolder objects, an executor and a
 * state callback. toPlatformConfigs is the bridge that turns those holders into platform
 * OutputConfiguration objects. Equality compares the inner SessionConfigImpl, and the hash is the
 * platform session configuration's own hash.
 */
package app.camera;

import android.hardware.camera2.params.OutputConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import app.capture.SessionStateCallback;

public final class SessionConfigHolder {
    public final SessionConfigImpl impl;

    public SessionConfigHolder(ArrayList outputConfigs, Executor executor, SessionStateCallback stateCallback) {
        this.impl = new SessionConfigImpl(outputConfigs, executor, stateCallback);
    }

    /**
     * Keeps the list order. Each element must be an OutputConfigHolder whose wrapper unwraps to a
     * platform OutputConfiguration, or a cast fails.
     */
    public static ArrayList toPlatformConfigs(List outputConfigs) {
        ArrayList platformConfigs = new ArrayList(outputConfigs.size());
        Iterator it = outputConfigs.iterator();
        while (it.hasNext()) {
            platformConfigs.add((OutputConfiguration) ((OutputConfigHolder) it.next()).config.unwrapConfig());
        }
        return platformConfigs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SessionConfigHolder)) {
            return false;
        }
        return this.impl.equals(((SessionConfigHolder) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.sessionConfig.hashCode();
    }
}
