package com.dalbetro.utils.server;

/**
 * MasterRequest calls this on login, on logout and after saving authentication data.
 */
public interface SessionListener
{
    public void onSessionStarted();

    public void onSessionEnded();

    public void onSessionPaused();
}
