/*
 * Runs the master endpoint's session: it derives a hardware id from the Wi-Fi MAC address, adds
 * device details to payloads and, from handshake, login and logout replies, stores the user id and
 * username and tells a SessionListener. saveAuthenticationData runs the base handling, then
 * applyResponse, then onHandshakeCompleted. A userDidLogin reply reuses applyResponse, and a
 * userDidLogout reply clears the stored ids. isLoggedIn combines the client status with the stored
 * user id and username.
 */
package com.dalbetro.utils.server;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.client.session.ClientStatus;
import com.dalbetro.utils.client.session.MessageClient;

/**
 * Client for the master endpoint. It owns the login state (hardware id, user id and username)
 * that the other clients read through ServerSession.
 */
public final class MasterRequest extends MessageClient
{
    /**
     * Receives login, logout and handshake events; while null, applyResponse and the logout branch
     * change no state.
     */
    private SessionListener sessionListener;

    /**
     * Set once in the constructor; null when no Wi-Fi service, connection info or address was
     * found.
     */
    private TextBuilder hardwareId;

    private TextBuilder username;

    private TextBuilder pendingToken;

    private TextBuilder pendingAccount;

    private static TextBuilder logInKey = new TextBuilder("logIn");
    private static TextBuilder logOutKey = new TextBuilder("logOut");
    private static TextBuilder createAccountKey = new TextBuilder("createAccount");

    private static TextBuilder pwKey = new TextBuilder("pw");
    private static TextBuilder pwcKey = new TextBuilder("pwc");
    private static TextBuilder pdidKey = new TextBuilder("pdid");

    private static TextBuilder userDidLoginKey = new TextBuilder("userDidLogin");
    private static TextBuilder userDidLogoutKey = new TextBuilder("userDidLogout");

    public MasterRequest(TextBuilder baseUrl, TextBuilder appId, TextBuilder appVersion, TextBuilder encryptionKeyId, TextBuilder clientId)
    {
        super(baseUrl, appId, appVersion, encryptionKeyId, clientId);
        
        String deviceIdentifier = null;
        // Each step may yield null; any null leaves deviceIdentifier null, while a found address
        // becomes "MAC:" followed by the address text.
        WifiManager wifiMan = (WifiManager) OOActivity.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null)
        {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf != null)
            {
                String mac_address = wifiInf.getMacAddress();
                if (mac_address != null)
                    deviceIdentifier = new String("MAC:" + mac_address);
            }
        }
        
        // debug text only, never output
        String message = "deviceIdentifier = " + deviceIdentifier;
        
        this.hardwareId = (deviceIdentifier != null)?new TextBuilder(deviceIdentifier):null;
        this.sessionListener = null;
        this.username = null;
        this.pendingToken = null;
        this.pendingAccount = null;

    }

    /**
     * Does nothing without a session listener. Username and user id are copied from the payload,
     * and onUserLoggedIn fires only when both are present.
     */
    private void applyResponse(Node response)
    {
        if (this.sessionListener != null)
        {
            // pendingToken is cleared before the payload is read, even when the response has no
            // payload.
            this.pendingToken = null;
            Node post = response.findChildByValue(payloadKey);
            if (post != null)
            {
                // Both stored values are overwritten from the payload, and a null username clears
                // the stored one.
                setUsername(post.getChildValueOf(usernameKey));
                setUserId(post.getChildValueOf(userIdKey));

                if (this.username != null)
                {
                    if (getUserId() != null)
                    {
                        this.sessionListener.onUserLoggedIn();
                    }
                }
            }
        }
    }

    @Override
    public final void resetBaseUrl()
    {
        this.currentUrl = new TextBuilder(getBaseUrl());
        this.currentUrl.appendString("/be/master/index.php");
    }

    public final void setSessionListener(SessionListener listener)
    {
        this.sessionListener = listener;
    }

    @Override
    public final void saveAuthenticationData(Node root)
    {
        // Base data is saved first and login fields are applied next. onHandshakeCompleted then fires
        // whether or not a user logged in (onUserLoggedIn).
        super.saveAuthenticationData(root);
        applyResponse(root);
        if (this.sessionListener != null)
            this.sessionListener.onHandshakeCompleted();
    }

    @Override
    public final void onUnhandledAction(Node action)
    {
        // Precondition: the action has a name child, since actionName is used without a null
        // check.
        TextBuilder actionName = action.getChildValueOf(nameKey);
        if (actionName.sameText(MasterRequest.userDidLoginKey, false))
        {
            applyResponse(action);
        }
        else if (actionName.sameText(MasterRequest.userDidLogoutKey, false))
        {
            // Logout state is cleared only when a session listener is set.
            if (this.sessionListener != null)
            {
                setUserId(null);
                setUsername(null);
                this.pendingToken = null;
                this.sessionListener.onUserLoggedOut();
            }
        }
    }

    @Override
    public final void addExtraFields(Node payload)
    {
        // "pdid" is left out when no hardware id was found; screen width, height and density are
        // always added.
        if (this.hardwareId != null)
        {
            payload.setText(pdidKey, this.hardwareId);
        }
        payload.setInt(deviceWidthKey, DeviceInfo.getInstance().getScreenWidth());
        payload.setInt(deviceHeightKey, DeviceInfo.getInstance().getScreenHeight());
        payload.setDouble(displayDensityKey, DeviceInfo.getInstance().getDensity());
    }

    /**
     * Keeps a copy of the username; null clears it.
     */
    public final void setUsername(TextBuilder username)
    {
        if (username != null)
            this.username = new TextBuilder(username);
        else
            this.username = null;
    }

    public final TextBuilder getUsername()
    {
        // Null before a login reply sets it and after logout clears it.
        return this.username;
    }

    public final TextBuilder getHardwareId()
    {
        return this.hardwareId;
    }

    /**
     * All three must hold: authenticated status, a known user id and a username.
     */
    public final boolean isLoggedIn()
    {
        return (getStatus() == ClientStatus.OOClientStatus_Authenticated) && (getUserId() != null) && (this.username != null);
    }
}
