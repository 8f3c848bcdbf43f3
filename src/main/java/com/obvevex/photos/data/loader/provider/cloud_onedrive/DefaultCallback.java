/*
 * An ICallback that ignores results. On a non-null failure it shows the exception through
 * MyApplication.toastSomething, for calls where only errors matter.
 */
package com.obvevex.photos.data.loader.provider.cloud_onedrive;

import com.obvevex.photos.MyApplication;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public class DefaultCallback<T> implements ICallback<T>
{
    @Override
    public void success(T result)
    {

    }

    @Override
    public void failure(ClientException ex)
    {
        if (ex != null)
        {
            MyApplication.toastSomething(ex);
        }
    }
}
