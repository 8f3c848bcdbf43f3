package com.obvevex.photos.exceptions;

/**
 * An expected failure rather than a bug (a cancelled picker, a missing file, write access being
 * asked for); its message is meant for the user.
 */
public class DoNotReportError extends Exception
{
    public DoNotReportError(String message)
    {
        super(message);
    }
}
