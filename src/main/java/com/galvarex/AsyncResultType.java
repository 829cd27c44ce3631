package com.galvarex;

/**
 * Callback for an asynchronous store query that hands back its result.
 */
public interface AsyncResultType<T>
{
    /**
     * Called once the query has finished.
     * @param result The query result, or null when there is none.
     */
    void OnResult(T result);
}
