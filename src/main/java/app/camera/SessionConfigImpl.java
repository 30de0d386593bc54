/*
 * Owns the platform SessionConfiguration built from OutputConfigHolder objects, and equality and
 * hashing follow that object. The constructor also reads back the outputs the platform
 * configuration reports and wraps each one in a holder, using the same API-level split as
 * OutputConfigHolder.
 */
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
     * Builds a platform SessionConfiguration of type SESSION_REGULAR from the holders'
     * unwrapped outputs, in the same order.
     */
    public SessionConfigImpl(ArrayList outputConfigs, Executor executor, SessionStateCallback stateCallback) {
        SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, SessionConfigHolder.toPlatformConfigs(outputConfigs), executor, stateCallback);
        this.sessionConfig = sessionConfiguration;
        List<OutputConfiguration> outputConfigurations = sessionConfiguration.getOutputConfigurations();
        ArrayList outputs = new ArrayList(outputConfigurations.size());
        for (OutputConfiguration outputConfiguration : outputConfigurations) {
            // Null entries stay null. On API 33 and later the platform object is wrapped directly;
            // otherwise it goes into an OutputConfigState first. This matches what each wrapper's
            // unwrapConfig expects.
            outputs.add(outputConfiguration == null ? null : new OutputConfigHolder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new OutputConfigV33(outputConfiguration) : new OutputConfigWrapper(new OutputConfigState(outputConfiguration))));
        }
        Collections.unmodifiableList(outputs);
    }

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
