package app.result;

import java.io.Serializable;

/**
 * A failed result; ErrorUtils.causeOf gives its exception.
 */
public final class ResultFailure implements Serializable {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
