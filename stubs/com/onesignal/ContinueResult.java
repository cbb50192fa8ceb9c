// Stand-in for the push SDK's continuation result: a success flag and data.
package com.onesignal;

/** A continuation's result. */
public class ContinueResult<R> {
    private final boolean success;
    private final R data;

    public ContinueResult(boolean success, R data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public R getData() {
        return data;
    }
}
