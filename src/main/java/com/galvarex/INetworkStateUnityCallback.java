package com.galvarex;

/**
 * Implemented on the Unity side (an AndroidJavaProxy) to hear connectivity changes from
 * NetworkStateReceiver.
 */
public interface INetworkStateUnityCallback
{
    /**
     * Called after every connectivity change.
     * @param active True while a network with internet capability is available.
     */
    void StatusChanged(boolean active);
}
