package app.camera;

import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import app.capture.SessionStateCallback;

public final class SessionConfigImpl {
    public final SessionConfiguration sessionConfig;

    /**
     * Builds a platform SessionConfiguration of session type 0 (SESSION_REGULAR) from the holders'
     * unwrapped outputs, in the same order.
     */
    public SessionConfigImpl(ArrayList arrayList, Executor executor, SessionStateCallback stateCallback) {
        SessionConfiguration sessionConfiguration = new SessionConfiguration(0, SessionConfigHolder.toPlatformConfigs(arrayList), executor, stateCallback);
        this.sessionConfig = sessionConfiguration;
        List<OutputConfiguration> outputConfigurations = sessionConfiguration.getOutputConfigurations();
        ArrayList arrayList2 = new ArrayList(outputConfigurations.size());
        // Each output is rewrapped with the wrapper that matches the current API level; null
        // entries stay null.
        for (OutputConfiguration outputConfiguration : outputConfigurations) {
            arrayList2.add(outputConfiguration == null ? null : new OutputConfigHolder(Build.VERSION.SDK_INT >= 33 ? new OutputConfigV33(outputConfiguration) : new OutputConfigWrapper(new OutputConfigState(outputConfiguration))));
        }
        Collections.unmodifiableList(arrayList2);
    }

    /**
     * Equality and hash both follow the platform SessionConfiguration.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SessionConfigImpl)) {
            return false;
        }
        return Objects.equals(this.sessionConfig, ((SessionConfigImpl) obj).sessionConfig);
    }

    @Override
    public final int hashCode() {
        return this.sessionConfig.hashCode();
    }
}
