/*
 * Wraps a platform InputConfiguration so the wrapper itself can be compared, hashed and printed,
 * and can stand for the configuration as a map or set key.
 */
package app.camera;

import android.hardware.camera2.params.InputConfiguration;

import java.util.Objects;

/**
 * Holds a platform InputConfiguration; equality, hash and text are those of the configuration.
 */
public class InputConfigWrapper {
    public final InputConfiguration inputConfig;

    public InputConfigWrapper(InputConfiguration inputConfiguration) {
        this.inputConfig = inputConfiguration;
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument fails instanceof and gives false, while a subclass instance passes the
        // type test.
        if (!(obj instanceof InputConfigWrapper)) {
            return false;
        }
        return Objects.equals(this.inputConfig, ((InputConfigWrapper) obj).inputConfig);
    }

    @Override
    public final int hashCode() {
        return this.inputConfig.hashCode();
    }

    @Override
    public final String toString() {
        return this.inputConfig.toString();
    }
}
