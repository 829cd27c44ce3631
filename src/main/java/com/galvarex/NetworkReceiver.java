package com.galvarex;

/**
 * A source of network connectivity state.
 */
public interface NetworkReceiver
{
    /**
     * @return True while a network is connected.
     */
    boolean IsConnected();

    /**
     * Stops listening for connectivity changes.
     */
    void Shutdown();
}
