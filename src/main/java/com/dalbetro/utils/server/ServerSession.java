/*
 * Joins three message clients into one session object for the application. The constructor builds
 * a master, a high-score and an ad client from the same connection settings, routes all their
 * callbacks to this object and makes master the parent of the other two. Callbacks become
 * ServiceListener calls, and the ad client's reply, cancel and error reports are held back. Login,
 * logout and name or password changes go to master as selected options; high-score calls first
 * check that master is authenticated and start authentication when it is not. Incoming action
 * nodes are either server actions, dispatched by service name, or client actions that master
 * handles.
 */
package com.dalbetro.utils.server;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.client.session.Client;
import com.dalbetro.utils.client.session.ClientError;
import com.dalbetro.utils.client.session.ClientStatus;
import com.dalbetro.utils.client.session.MessageClient;

public final class ServerSession extends Item implements Client, AdListener, SessionListener, HighScoreListener
{
    /**
     * Application callbacks; while null, events are dropped, but dirty and the logout resets still
     * change.
     */
    private ServiceListener listener;

    private MasterRequest master;

    private HighScoreRequest highscore;

    /**
     * Its reply, cancel, error-report and authentication-saved callbacks are not passed to the
     * listener; its ad results are.
     */
    private AdRequest ads;

    /**
     * Set by user-triggered requests, errors and authentication callbacks. Only reset clears it.
     */
    private boolean dirty;
    
    private static TextBuilder snKey = new TextBuilder("sn");
    private static TextBuilder masterKey = new TextBuilder("master");
    private static TextBuilder highscoreKey = new TextBuilder("highscore");
    private static TextBuilder adsKey = new TextBuilder("ads");

    private static TextBuilder loginKey = new TextBuilder("login");
    private static TextBuilder logoutKey = new TextBuilder("logout");
    private static TextBuilder changeNameKey = new TextBuilder("changeName");
    private static TextBuilder changePasswordKey = new TextBuilder("changePassword");

    public ServerSession(TextBuilder baseUrl, TextBuilder appId, TextBuilder appVersion, TextBuilder encryptionKeyId, TextBuilder clientId)
    {
        super();

        this.listener = null;

        this.master = new MasterRequest(baseUrl, appId, appVersion, encryptionKeyId, clientId);
        this.master.setListener(this);
        this.master.setSessionListener(this);
        this.master.setParentClient(null);

        this.highscore = new HighScoreRequest(baseUrl, appId, appVersion, encryptionKeyId, clientId);
        this.highscore.setListener(this);
        this.highscore.setHighScoreListener(this);
        this.highscore.setParentClient(this.master);

        this.ads = new AdRequest(baseUrl, appId, appVersion, encryptionKeyId, clientId);
        this.ads.setListener(this);
        this.ads.setAdListener(this);
        this.ads.setParentClient(this.master);

        this.dirty = false;
    }

    private void handleResponse(Node response)
    {
        if (response != null)
        {
            // Precondition: the response has a name child. A name equal to the server action key
            // marks a server action; any other name goes to master as a client action.
            if (response.getChildValueOf(MessageClient.nameKey).sameText(MessageClient.serverActionKey, false))
            {
                // debug text only, never output
                String message = "executing server action: " + response;
                dispatchServerAction(response);
            }
            else
            {
                // debug text only, never output
                String message = "reading client action: " + response;
                this.master.handleClientAction(response);
            }
        }
    }

    private void dispatchServerAction(Node action)
    {
        // Precondition: payload, "sn" and action children exist. "sn" picks the client that sends
        // the nested action: "master", "highscore" or "ads"; any other name drops it.
        Node payload = action.findChildByValue(MessageClient.payloadKey);
        TextBuilder serviceName = payload.getChildValueOf(snKey);
        Node serviceAction = payload.findChildByValue(MessageClient.actionKey);
        if (serviceName.sameText(masterKey, false))
        {
            this.master.sendMessage(serviceAction);
        }
        else if (serviceName.sameText(highscoreKey, false))
        {
            this.highscore.sendMessage(serviceAction);
        }
        else if (serviceName.sameText(adsKey, false))
        {
            this.ads.sendMessage(serviceAction);
        }
    }

    private void sendToMaster(TextBuilder key)
    {
        // Login, logout, name and password changes all go through master's selected-option send
        // with the matching key.
        this.master.sendSelectedOption(key);
    }

    // client callbacks

    @Override
    public final void onErrorReply()
    {
        if (this.listener != null)
        {
            this.listener.onErrorReply();
        }
    }

    @Override
    public final void onReplyReceived(MessageClient sender)
    {
        // Replies and cancels from the ad client are not passed on.
        if ((sender == this.master) || (sender == this.highscore))
        {
            if (this.listener != null)
                this.listener.onReplyReceived();
        }
    }

    @Override
    public final void onAuthenticationSaved(MessageClient sender)
    {
        if (this.listener != null)
        {
            // Only master's saved authentication is reported, but any sender marks the session
            // dirty, as long as a listener is set.
            if (sender == this.master)
                this.listener.onAuthenticationSaved(this);
            this.dirty = true;
        }
    }

    @Override
    public final void onRequestCancelled(MessageClient sender)
    {
        if ((sender == this.master) || (sender == this.highscore))
        {
            if (this.listener != null)
                this.listener.onRequestCancelled();
        }
    }

    @Override
    public final void reportError(MessageClient sender, ClientError error)
    {
        if ((sender == this.master) || (sender == this.highscore))
        {
            if (this.listener != null)
                this.listener.onServerError(ServerError.values()[error.getCode()]);
        }
        this.dirty = true;
    }

    @Override
    public final void onServerAction(Node action)
    {
        if (action != null)
        {
            // Server actions pushed by a client skip the name check in handleResponse and go
            // straight to dispatch.
            dispatchServerAction(action);
        }
    }

    @Override
    public final void onUsernameUpdated(TextBuilder username)
    {
        // The new username is handed to master.
        if (username != null)
        {
            this.master.setUsername(username);
        }
    }

    @Override
    public final void onShowDialog(TextBuilder message, TextBuilder button1Text, TextBuilder button1Action, TextBuilder button2Text, TextBuilder button2Action)
    {
        if (this.listener != null)
            this.listener.onShowDialog(message, button1Text, button1Action, button2Text, button2Action);
    }

    @Override
    public final void onShowTextEntryDialog(TextBuilder message, TextBuilder button1Text, TextBuilder button1Action, TextBuilder button2Text, TextBuilder button2Action, TextBuilder text, TextBuilder changeButtonText, TextBuilder changeButtonAction, boolean highlightMessage)
    {
        if (this.listener != null)
            this.listener.onShowTextEntryDialog(message, button1Text, button1Action, button2Text, button2Action, text, changeButtonText, changeButtonAction, highlightMessage);
    }

    @Override
    public final void onOpenUrl(TextBuilder url, boolean external)
    {
        if (this.listener != null)
            this.listener.onOpenUrl(url, external);
    }

    // ad callbacks

    @Override
    public final void onAdTypeReceived(float width, float height, int adType, TextBuilder params, float refreshTime)
    {
        if (this.listener != null)
            this.listener.onAdTypeReceived(width, height, adType, params, refreshTime);
    }

    // session callbacks

    @Override
    public final void onUserLoggedIn()
    {
        if (this.listener != null)
            this.listener.onUserLoggedIn();
    }

    @Override
    public final void onHandshakeCompleted()
    {
        if (this.listener != null)
            this.listener.onHandshakeCompleted();
    }

    @Override
    public final void onUserLoggedOut()
    {
        // High-score state and the ad client's user id are reset even with no listener set.
        this.highscore.reset();
        this.ads.setUserId(null);
        if (this.listener != null)
        {
            this.listener.onUserLoggedOut();
        }
    }

    // high score callbacks

    @Override
    public final void onScoreUpdated(TextBuilder tournamentId)
    {
        if (this.listener != null)
            this.listener.onHighScoreUpdated(tournamentId);
    }

    @Override
    public final void onScoreErased()
    {
        if (this.listener != null)
            this.listener.onHighScoresErased();
    }

    // master calls

    public final void reset()
    {
        this.dirty = false;
        // dirty is cleared before authenticating, so any later request, error or authentication
        // callback sets it again.
        this.master.authenticate();
    }

    public final void setListener(ServiceListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final TextBuilder getClientData()
    {
        return (this.listener != null) ? this.listener.getClientData() : null;
    }

    public final boolean isAuthenticated()
    {
        // Judged by master's status alone; the high-score and ad clients are not checked.
        return this.master.getStatus() == ClientStatus.OOClientStatus_Authenticated;
    }

    public final boolean isLoggedIn()
    {
        return this.master.isLoggedIn();
    }

    public final void logIn()
    {
        this.dirty = true;
        sendToMaster(ServerSession.loginKey);
    }

    public final void logOut()
    {
        this.dirty = true;
        sendToMaster(ServerSession.logoutKey);
    }

    public final void changeName()
    {
        this.dirty = true;
        sendToMaster(ServerSession.changeNameKey);
    }

    public final void changePassword()
    {
        this.dirty = true;
        sendToMaster(ServerSession.changePasswordKey);
    }

    public final TextBuilder getClientId()
    {
        return this.master.getClientId();
    }

    /**
     * Returns master's user id.
     */
    public final TextBuilder getUserId()
    {
        return this.master.getUserId();
    }

    // ads calls

    public final void requestAdType(TextBuilder adSpotId)
    {
        this.ads.requestAdType(adSpotId);
    }

    // high score calls

    public final boolean fetchHighScores(TextBuilder tournamentId)
    {
        boolean result;
        this.dirty = true;
        if (isAuthenticated())
        {
            // A high-score client that isn't authenticated itself is reset, and while master is
            // still authenticated it is given master's client and device ids before the page is
            // requested.
            if (this.highscore.getStatus() != ClientStatus.OOClientStatus_Authenticated)
            {
                this.highscore.reset();
                if (isAuthenticated())
                {
                    this.highscore.setClientId(this.master.getClientId());
                    this.highscore.setDeviceId(this.master.getDeviceId());
                }
            }
            this.highscore.requestHighScorePage(tournamentId);
            result = true;
        }
        else
        {
            // No page is requested here: master starts authenticating and false is returned.
            this.master.authenticate();
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when a score was sent. If authenticated but the session is incomplete, a
     * login starts instead. If not authenticated, master starts authenticating.
     */
    public final boolean submitScore(TextBuilder tournamentId, int points, int gamesWon, int gamesLost)
    {
        boolean result = false;
        this.dirty = true;
        if (isAuthenticated())
        {
            if (isLoggedIn())
            {
                // The hardware id is sent as device id.
                this.highscore.sendScore(this.master.getUserId(), this.master.getHardwareId(), this.master.getUsername(), tournamentId, points, gamesWon, gamesLost);
                result = true;
            }
            else
                logIn();
        }
        else
            this.master.authenticate();
        return result;
    }

    /**
     * Sends only when master's session is logged in and the list is non-empty. The list
     * becomes an erase request in HighScoreRequest.eraseHighScoreData.
     */
    public final void eraseHighScores(NodeList tournamentIds)
    {
        this.dirty = true;
        // eraseHighScoreData also needs the high-score client's own user id, so a logged-in master
        // alone doesn't guarantee a send.
        if (this.master.isLoggedIn())
        {
            if (tournamentIds.size() > 0)
            {
                this.highscore.eraseHighScoreData(tournamentIds);
            }
        }
    }

    public final void cancelAuthentication()
    {
        // Cancellation is passed to each of the three clients, master first.
        this.master.cancelAuthentication();
        this.highscore.cancelAuthentication();
        this.ads.cancelAuthentication();
    }
    
    public final void executeAction(TextBuilder action)
    {
        // debug text only, never output
        String message = "executeAction: " + action;
        // The action text is wrapped in a Node and routed the same way handleAction routes a node.
        Node res = new Node(action);
        handleResponse(res);
    }
    
    public final void handleAction(Node action)
    {
        // A null node is ignored.
        handleResponse(action);
    }

    /**
     * True if any request, error or authentication callback has happened since construction or the last
     * reset.
     */
    public final boolean isDirty()
    {
        return this.dirty;
    }

}
