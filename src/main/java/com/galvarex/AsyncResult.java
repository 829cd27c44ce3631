package com.galvarex;

/**
 * Callback for an asynchronous store query that only reports whether it succeeded.
 */
public interface AsyncResult
{
    /**
     * Called once the query has finished.
     * @param bSuccess True when the query produced data.
     */
    void OnResult(boolean bSuccess);
}
