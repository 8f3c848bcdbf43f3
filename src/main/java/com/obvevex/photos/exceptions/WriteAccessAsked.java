/*
 * Error type built from a message, passed straight to DoNotReportError.
 */
package com.obvevex.photos.exceptions;

public class WriteAccessAsked extends DoNotReportError
{
    public WriteAccessAsked(String message)
    {
        super(message);
    }
}
