/*
 * Callbacks for login, logout and handshake completion on the master session.
 */
package com.dalbetro.utils.server;

public interface SessionListener
{
    public void onUserLoggedIn();

    public void onUserLoggedOut();

    public void onHandshakeCompleted();
}
