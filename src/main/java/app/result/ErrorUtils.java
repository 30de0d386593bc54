/*
 * Returns the exception carried by a ResultFailure, or null for any other value, including null.
 */
package app.result;

import java.io.Serializable;

public abstract class ErrorUtils implements Serializable {
    public static final Throwable causeOf(Object obj) {
        return obj instanceof ResultFailure ? ((ResultFailure) obj).exception : null;
    }
}
