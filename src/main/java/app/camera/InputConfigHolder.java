/*
 * Wraps a platform InputConfiguration in an InputConfigWrapper, choosing the InputConfigurationV31
 * subclass on API 31 (S) and later. equals, hashCode and toString are passed to that wrapper, so
 * two holders compare by their wrapped configuration.
 */
package app.camera;

import android.hardware.camera2.params.InputConfiguration;
import android.os.Build;

public final class InputConfigHolder {
    public final InputConfigWrapper configuration;

    public InputConfigHolder(InputConfigWrapper configuration) {
        this.configuration = configuration;
    }

    /**
     * A null input yields a null holder rather than a holder that wraps null.
     */
    public static InputConfigHolder wrap(InputConfiguration inputConfiguration) {
        if (inputConfiguration == null) {
            return null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new InputConfigHolder(new InputConfigurationV31(inputConfiguration)) : new InputConfigHolder(new InputConfigWrapper(inputConfiguration));
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof InputConfigHolder)) {
            return false;
        }
        return this.configuration.equals(((InputConfigHolder) obj).configuration);
    }

    @Override
    public final int hashCode() {
        return this.configuration.hashCode();
    }

    @Override
    public final String toString() {
        return this.configuration.toString();
    }
}
