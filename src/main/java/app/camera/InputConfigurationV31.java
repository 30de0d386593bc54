/*
 * InputConfigWrapper subtype chosen on API 31 and later; it adds no behavior of its own.
 */
package app.camera;

import android.hardware.camera2.params.InputConfiguration;

public final class InputConfigurationV31 extends InputConfigWrapper {
    public InputConfigurationV31(InputConfiguration inputConfiguration) {
        super(inputConfiguration);
    }
}
