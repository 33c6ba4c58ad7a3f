/*
 * Outcome of the latest page fetch: success flag, or the caught exception.
 */
package org.dalmevo;

public class RequestBody {

    public boolean isDone;
    public Exception exception;

}
