/*
 * Keeps a session with a server by wrapping request nodes in an envelope, posting them over HTTP
 * and reading each reply as a tree of actions. sendMessage gates every request on the status: it
 * drops requests while authenticating, turns them into an authentication request when
 * unauthenticated, and otherwise sends a header plus a body scrambled with the current key and
 * numbered by a rising counter. onSuccess accepts a reply only when the header and body session
 * ids agree, then hands its action to handleClientAction, which dispatches by name to update
 * session data, redirect, or call the listener. Session id, key, counter, status and current URL
 * are shared by both directions, while client, device and user ids are read from the root of the
 * parent chain.
 */
package com.dalbetro.utils.client.session;

import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.server.MasterRequest;

/**
 * Acts as its own HttpRequest listener, so replies, errors and cancellations for every request it
 * sends come back to onSuccess, onError and onCancelled.
 */
public class MessageClient extends Item implements ClientListener
{
	/**
	 * Field names used inside the message envelope and its body.
	 */
	private static TextBuilder messageKey = new TextBuilder("m");
	private static TextBuilder headerKey = new TextBuilder("h");
	private static TextBuilder appIdKey = new TextBuilder("aid");
	private static TextBuilder sessionIdKey = new TextBuilder("sid");
	private static TextBuilder messageIdKey = new TextBuilder("mid");
	private static TextBuilder bodyKey = new TextBuilder("b");
	private static TextBuilder contentKey = new TextBuilder("m");
	private static TextBuilder encryptedBodyKey = new TextBuilder("eb");

	/**
	 * Field names of an action node; createRequest and the reply parsing share them.
	 */
	public static final TextBuilder actionKey = new TextBuilder("a");
	public static final TextBuilder nameKey = new TextBuilder("n");
	public static final TextBuilder payloadKey = new TextBuilder("p");

	private static TextBuilder requestListKey = new TextBuilder("na");
	private static TextBuilder actionListKey = new TextBuilder("as");
	private static TextBuilder appVersionKey = new TextBuilder("av");
	private static TextBuilder clientIdKey = new TextBuilder("cid");
	private static TextBuilder platformKey = new TextBuilder("pl");
	protected static final TextBuilder deviceIdKey = new TextBuilder("did");
	protected static final TextBuilder userIdKey = new TextBuilder("uid");

	private static TextBuilder deviceModelKey = new TextBuilder("dm");
	private static TextBuilder systemVersionKey = new TextBuilder("sv");
	private static TextBuilder localeKey = new TextBuilder("lo");

	private static TextBuilder clientDataKey = new TextBuilder("cd");
	private static TextBuilder optionKey = new TextBuilder("o");
	private static TextBuilder secretKeyKey = new TextBuilder("sk");
	private static TextBuilder urlKey = new TextBuilder("url");
	private static TextBuilder extraKey = new TextBuilder("e");
	private static TextBuilder button1Key = new TextBuilder("b1");
	private static TextBuilder button2Key = new TextBuilder("b2");
	private static TextBuilder changeButtonKey = new TextBuilder("b2tc");
	private static TextBuilder textKey = new TextBuilder("tx");
	protected static final TextBuilder usernameKey = new TextBuilder("un");
	private static TextBuilder errorTextKey = new TextBuilder("t");
	protected static final TextBuilder deviceWidthKey = new TextBuilder("dw");
	protected static final TextBuilder deviceHeightKey = new TextBuilder("dh");
	protected static final TextBuilder displayDensityKey = new TextBuilder("dd");

	/**
	 * Names of actions this client sends.
	 */
	private static TextBuilder authenticateMeAction = new TextBuilder("authenticateMe");
	private static TextBuilder sendClientDataAction = new TextBuilder("sendClientData");
	private static TextBuilder pingAction = new TextBuilder("ping");
	private static TextBuilder updateClientUserIdAction = new TextBuilder("updateClientUserId");
	private static TextBuilder userDidSelectOptionAction = new TextBuilder("userDidSelectOption");

	/**
	 * Names of actions the server may send back, matched in handleClientAction.
	 */
	private static final TextBuilder redirectAction = new TextBuilder("redirect");
	private static final TextBuilder authenticateAction = new TextBuilder("authenticate");
	private static final TextBuilder saveAuthenticationDataAction = new TextBuilder("saveAuthenticationData");
	private static final TextBuilder userIdDidUpdateAction = new TextBuilder("userIdDidUpdate");
	private static final TextBuilder openUrlAction = new TextBuilder("openURL");
	private static final TextBuilder showDialogAction = new TextBuilder("showDialog");
	private static final TextBuilder showTextEntryDialogAction = new TextBuilder("showTextEntryDialog");
	private static final TextBuilder actionSequenceAction = new TextBuilder("actionSequence");
	private static final TextBuilder updatePlayerUsernameAction = new TextBuilder("updatePlayerUsername");
	private static final TextBuilder errorAction = new TextBuilder("error");
	public static final TextBuilder serverActionKey = new TextBuilder("serverAction");


	private Client listener = null;

	private MasterRequest parentClient = null;
	private TextBuilder baseUrl = null;
	private TextBuilder encryptionKeyId = null;
	private TextBuilder appVersion = null;
	private TextBuilder appId = null;
	private TextBuilder clientId = null;
	private TextBuilder deviceId = null;
	private TextBuilder userId = null;
	private TextBuilder sessionId = null;
	private TextBuilder encryptionKey = null;
	/**
	 * Post-incremented into each sent body; resetSession sets it to 0 and saveAuthenticationData
	 * to 1, so the first request after saved authentication carries id 1.
	 */
	private int messageCounter = 0;
	/**
	 * Sent as the platform field of every authentication payload.
	 */
	private int platformId = ClientPlatform.OOClientPlatform_android.getCode();
	private TextBuilder deviceModel = null;
	private TextBuilder systemVersion = null;
	private TextBuilder locale = null;
	
	/**
	 * Target of every send; a redirect replaces it, while resetBaseUrl and onError restore it from
	 * baseUrl.
	 */
	protected TextBuilder currentUrl = null;

	/**
	 * Set to Authenticating only by startAuthentication; setSessionId moves it to Authenticated or
	 * Unauthenticated.
	 */
	private ClientStatus status = ClientStatus.OOClientStatus_Unauthenticated;

	public MessageClient(TextBuilder baseUrl, TextBuilder appId, TextBuilder appVersion, TextBuilder encryptionKeyId, TextBuilder clientId)
	{
		super();

		// parentClient is still null here, so a non-null clientId is kept.
		this.setClientId(clientId);

		this.baseUrl = new TextBuilder(baseUrl);
		this.resetBaseUrl();
		this.appId = new TextBuilder(appId);
		this.appVersion = new TextBuilder(appVersion);
		this.encryptionKeyId = new TextBuilder(encryptionKeyId);
		this.deviceModel = new TextBuilder(DeviceInfo.getInstance().getDeviceModel());
		this.systemVersion = new TextBuilder(DeviceInfo.getInstance().getSystemVersion());
		
		// Builds language and country joined by an underscore, such as "en_US".
		TextBuilder localeTB = new TextBuilder(OOActivity.getInstance().getResources().getConfiguration().locale.getLanguage()
				+ "_" + OOActivity.getInstance().getResources().getConfiguration().locale.getCountry());
		this.locale = new TextBuilder(localeTB);

		// Clears session, device id and user id, leaving the key equal to encryptionKeyId and the
		// status Unauthenticated.
		this.reset();
	}

	/**
	 * Produces an action node holding only its name; callers add a payload child when they need
	 * one.
	 */
	protected static Node createRequest(TextBuilder action)
	{
		Node request = new Node(actionKey);
		request.addChildByText(nameKey).addChildByText(action);

		return request;
	}

	// A known session id marks the client as authenticated
	private void setSessionId(TextBuilder newSessionId)
	{
		if (newSessionId != null)
		{
			sessionId = new TextBuilder(newSessionId);
			status = ClientStatus.OOClientStatus_Authenticated;
		}
		else
		{
			sessionId = null;
			status = ClientStatus.OOClientStatus_Unauthenticated;
		}
	}

	/**
	 * resetSession runs first, so the authentication request is scrambled with encryptionKeyId,
	 * carries no session id and gets message id 0.
	 */
	private void startAuthentication(Node message)
	{
		resetSession();

		Node authRequest = createRequest(authenticateMeAction);

		Node payload = authRequest.addChildByText(payloadKey);

		payload.setText(appIdKey, appId);
		payload.setText(appVersionKey, appVersion);

		// Ids come from the root of the parent chain, so child clients send the root's values.
		if (getClientId() != null)
		{
			payload.setText(clientIdKey, getClientId());
		}
		payload.setInt(platformKey, platformId);
		if (getDeviceId() != null)
		{
			payload.setText(deviceIdKey, getDeviceId());
		}
		if (getUserId() != null)
		{
			payload.setText(userIdKey, getUserId());
		}
		
		payload.setText(deviceModelKey, deviceModel);
		payload.setText(systemVersionKey, systemVersion);
		payload.setText(localeKey, locale);

		// Subclass hook for extra authentication fields; it runs after the standard fields are
		// set.
		addExtraFields(payload);

		// The request that triggered authentication is stored under the request list so it can be
		// sent again after authentication; a message without a name, or one that is itself
		// authenticateMe, is not stored.
		if (message != null)
		{
			TextBuilder action = message.getChildValueOf(MessageClient.nameKey);

			if (action != null && (action.sameText(authenticateMeAction, false) == false))
			{
				payload.addChildByText(requestListKey).addChildNode(message);
			}
		}

		sendMessage(authRequest);

		// Set only after sending: sendMessage drops everything while Authenticating, so setting it
		// earlier would drop this request too.
		status = ClientStatus.OOClientStatus_Authenticating;
	}

	private void setEncryptionKey(TextBuilder key)
	{
		if (key != null)
		{
			encryptionKey = new TextBuilder(key);
		}
		else
		{
			encryptionKey = null;
		}
	}

	/**
	 * Sends the first action found under the request list of a server payload; it is called after
	 * a redirect and after authentication data is saved.
	 */
	private void sendPendingRequest(Node payload)
	{
		Node request = payload.findChildByValue(requestListKey);
		if (request != null)
		{
			request = request.findChildByValue(actionKey);
		}

		if (request != null)
		{
			sendMessage(request);
		}
	}

	/**
	 * Handles each child of the action list in order through handleClientAction, so nested
	 * sequences recurse.
	 */
	private void handleActionSequence(Node message)
	{
		Node payload = message.findChildByValue(payloadKey);
		if (payload != null)
		{
			Node actionList = payload.findChildByValue(MessageClient.actionListKey);
			if (actionList != null)
			{
				int childCount = actionList.childCount();
				for (int childNdx = 0; childNdx < childCount; ++childNdx)
				{
					handleClientAction(actionList.child(childNdx));
				}
			}
		}
	}

	/**
	 * The key is replaced only when it differs from encryptionKeyId; clearing the session id also
	 * sets the status to Unauthenticated.
	 */
	private void resetSession()
	{
		if (encryptionKey == null || (encryptionKey.sameText(encryptionKeyId, false) == false))
		{
			setEncryptionKey(encryptionKeyId);
		}

		setSessionId(null);
		messageCounter = 0;
	}

	public void resetBaseUrl()
	{
		currentUrl = new TextBuilder(baseUrl);
	}

	@Override
	public final void onError(UrlConnectionError error)
	{
		String message = "Connection finished loading with error: " + error;

		this.resetSession();
		this.resetBaseUrl();

		if (this.status == ClientStatus.OOClientStatus_Authenticating)
		{
			this.status = ClientStatus.OOClientStatus_Unauthenticated;
		}

		if (this.listener != null)
		{
			// The connection error code is mapped to a ClientError before reaching the listener.
			listener.reportError(this, ClientError.fromCode(error.getCode()));
		}
	}

	public final void setListener(Client listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onSuccess(HttpRequest request)
	{
		String message = "Connection finished loading with response: " + request.getResponse();

		Node topMessage = new Node(request.getResponse());

		message = "Response Message :\n" + topMessage;

		if (this.listener != null)
		{
			// The listener hears of every reply, including ones rejected further down.
			this.listener.onReplyReceived(this);
		}

		message = "readClientMessage\n" + topMessage;

		// A reply without a header is ignored entirely.
		Node header = topMessage.findChildByValue(headerKey);
		if (header != null)
		{
			TextBuilder incomingSessionId = header.getChildValueOf(MessageClient.sessionIdKey);

			// Either branch takes the status out of Authenticating, so a request sent again later
			// goes out normally or starts a fresh authentication.
			if (incomingSessionId != null)
			{
				setSessionId(incomingSessionId);
			}
			else
			{
				resetSession();
			}

			Node encodedBody = topMessage.findChildByValue(encryptedBodyKey);
			// A reply without a body is handled as one whose body cannot be read.
			TextBuilder messageBodyText = (encodedBody != null) ? CryptoUtil.unscramble(encodedBody.getSingleValue(), encryptionKey) : null;

			message = "Encoded body: " + encodedBody + "; Decoded message body string: " + messageBodyText;

			// The body is decoded with the current key, which is still encryptionKeyId for the
			// reply to authenticateMe until saveAuthenticationData replaces it.
			if (messageBodyText != null)
			{
				Node messageBodyNode = new Node(messageBodyText);

				TextBuilder bodySessionId = messageBodyNode.getChildValueOf(MessageClient.sessionIdKey);

				// Valid when both session ids are absent, or both are present and match; a header
				// id with no body id rejects the reply without notifying the listener.
				boolean isValidMessage = ((incomingSessionId == null) && (bodySessionId == null))
						|| ((incomingSessionId != null) && (bodySessionId != null) && incomingSessionId.sameText(bodySessionId, false));

				if (isValidMessage)
				{
					message = "Session id verified; reading action from body message: " + messageBodyNode;

					// Only one action is read per reply; several actions arrive wrapped in an
					// actionSequence.
					Node content = messageBodyNode.findChildByValue(contentKey);
					Node clientAction = content.findChildByValue(MessageClient.actionKey);

					handleClientAction(clientAction);
				}
			}
			else
			{
				if (this.status == ClientStatus.OOClientStatus_Authenticating)
				{
					this.status = ClientStatus.OOClientStatus_Unauthenticated;
				}

				if (this.listener != null)
				{
					this.listener.onErrorReply();
				}
			}
		}
	}

	/**
	 * Stored only on a client without a parent; child clients keep null and read the root's value
	 * through getClientId.
	 */
	public final void setClientId(TextBuilder clientId)
	{
		if (parentClient == null && clientId != null)
		{
			this.clientId = new TextBuilder(clientId);
		}
		else
		{
			this.clientId = null;
		}
	}

	/**
	 * Existing ids are not cleared, but once a parent is set the getters return the root's values
	 * instead.
	 */
	public final void setParentClient(MasterRequest parentClient)
	{
		this.parentClient = parentClient;
	}

	/**
	 * Routes a request by status: drop it, turn it into authentication, or wrap and post it.
	 */
	public final void sendMessage(Node message)
	{
		String debugString = "sendMessage message :\n" + message.toBuffer();

		if (this.status == ClientStatus.OOClientStatus_Authenticating)
		{
			debugString = "authentication ongoing, discarding message: " + message.toBuffer();
		}
		else
		{
			TextBuilder action = message.getChildValueOf(MessageClient.nameKey);

			// A message without a name skips both checks and is sent as it is.
			if (action != null)
			{
				// While authenticated, sendClientData requests get the listener's client data
				// added to their payload.
				if (this.status == ClientStatus.OOClientStatus_Authenticated)
				{
					if (action.sameText(sendClientDataAction, false))
					{
						debugString = "addDataToSendClientDataMessage :\n" + message;

						if (message != null)
						{
							Node payload = message.findChildByValue(payloadKey);

							TextBuilder clientData = null;
							if (this.listener != null)
							{
								clientData = this.listener.getClientData();

								debugString = "addDataToSendClientDataMessage data to add:" + clientData;
							}

							if (clientData != null)
							{
								payload.setText(clientDataKey, clientData);

								debugString = message.toBuffer().toString();
							}

						}
					}
				}
				else if (action.sameText(authenticateMeAction, false) == false)
				{
					// The current message is stored in the authentication request instead of being
					// sent now.
					startAuthentication(message);
					return;
				}
			}

			// Header carries app id and session id in plain form; the same fields are repeated
			// inside the scrambled body, which is what onSuccess compares on replies.
			Node topMessage = new Node(messageKey);
			Node header = topMessage.addChildByText(headerKey);
			header.setText(appIdKey, appId);
			// sessionId is null before authentication completes.
			header.setText(sessionIdKey, sessionId);

			Node body = new Node(bodyKey);

			body.setText(appIdKey, appId);
			body.setText(sessionIdKey, sessionId);

			// Post-increment: the message gets the current counter value, and the next message
			// gets one more.
			body.setInt(messageIdKey, messageCounter++);
			Node content = body.addChildByText(contentKey);
			content.addChildNode(message);

			debugString = "body :\n" + body.toBuffer();

			debugString = "encryption key :\n" + encryptionKey;

			// The whole body, message included, is scrambled with the current key.
			TextBuilder encodedBody = CryptoUtil.scramble(body.toBuffer(), encryptionKey);

			topMessage.setText(encryptedBodyKey, encodedBody);

			// A copy is taken so the request holds its own object rather than currentUrl, which a
			// redirect may replace.
			TextBuilder url = new TextBuilder(currentUrl);

			debugString = "topMessage :\n" + topMessage.toBuffer();
			debugString = "url :\n" + url.toBuffer();

			HttpRequest httpRequest = new HttpRequest(url, topMessage.toBuffer());
			httpRequest.setListener(this);

			httpRequest.execute();
		}
	}

	public final void reset()
	{
		this.resetSession();

		this.setDeviceId(null);
		this.setUserId(null);
	}

	public final void setDeviceId(TextBuilder deviceId)
	{
		if (this.parentClient == null && deviceId != null)
		{
			this.deviceId = new TextBuilder(deviceId);
		}
		else
		{
			this.deviceId = null;
		}
	}

	/**
	 * Dispatches one server action by name; any name not matched here goes to onUnhandledAction.
	 */
	public final void handleClientAction(Node clientAction)
	{
		if (clientAction != null)
		{
			String message = "readClientAction\n" + clientAction;

			TextBuilder actionName = clientAction.getChildValueOf(MessageClient.nameKey);

			if (actionName != null)
			{
				// A redirect changes where later requests go, then sends any stored request to the
				// new target.
				if (actionName.sameText(redirectAction, false))
				{
					Node payload = clientAction.findChildByValue(payloadKey);
					if (payload != null)
					{
						TextBuilder url = payload.getChildValueOf(urlKey);
						if (url != null)
						{
							// The payload's own value is kept rather than a copy.
							this.currentUrl = url;
						}
						else
						{
							resetBaseUrl();
						}

						sendPendingRequest(payload);
					}
				}
				else if (actionName.sameText(authenticateAction, false))
				{
					Node payload = clientAction.findChildByValue(payloadKey);
					Node request = null;
					if (payload != null)
					{
						request = payload.findChildByValue(requestListKey);
						if (request != null)
						{
							request = request.findChildByValue(actionKey);
						}
					}

					startAuthentication(request);
				}
				else if (actionName.sameText(saveAuthenticationDataAction, false))
				{
					saveAuthenticationData(clientAction);
				}
				else if (actionName.sameText(userIdDidUpdateAction, false))
				{
					// A payload without a user id clears the stored user id.
					Node payload = clientAction.findChildByValue(payloadKey);
					if (payload != null)
					{
						TextBuilder newUserId = payload.getChildValueOf(userIdKey);
						setUserId(newUserId);
					}
				}
				else if (actionName.sameText(openUrlAction, false))
				{
					Node payload = clientAction.findChildByValue(payloadKey);
					if (payload != null)
					{
						if (this.listener != null)
						{
							TextBuilder url = payload.getChildValueOf(urlKey);

							TextBuilder fullUrl;

							// Relative URLs are resolved against the base URL
							if (url.indexOf("/") == 0 || url.indexOf(".") == 0)
							{
								fullUrl = new TextBuilder(baseUrl);
								fullUrl.append(url);
							}
							else
							{
								fullUrl = new TextBuilder(url);
							}

							message = " fullURL: " + fullUrl;

							// The extra flag from the payload is passed along with the URL.
							this.listener.onOpenUrl(fullUrl, payload.isChildTrue(MessageClient.extraKey));
						}
					}
				}
				else if (actionName.sameText(showDialogAction, false))
				{
					// Each button's action node is serialized with toBuffer, so the listener
					// receives it as text; a missing button leaves its text and action null.
					Node payload = clientAction.findChildByValue(payloadKey);
					if (payload != null)
					{
						if (this.listener != null)
						{
							TextBuilder bodyText = null;
							TextBuilder button1ActionText = null;
							TextBuilder button2ActionText = null;

							TextBuilder button1Text = null;
							Node button = null;
							Node button1Action = null;

							TextBuilder button2Text = null;
							Node button2Action = null;

							bodyText = payload.getChildValueOf(bodyKey);

							button = payload.findChildByValue(button1Key);
							if (button != null)
							{
								button1Text = button.getChildValueOf(textKey);

								button1Action = button.findChildByValue(actionKey);
								if (button1Action != null)
								{
									button1ActionText = button1Action.toBuffer();
								}
							}

							button = payload.findChildByValue(button2Key);
							if (button != null)
							{
								button2Text = button.getChildValueOf(textKey);

								button2Action = button.findChildByValue(actionKey);
								if (button2Action != null)
								{
									button2ActionText = button2Action.toBuffer();
								}
							}

							this.listener.onShowDialog(bodyText, button1Text, button1ActionText, button2Text, button2ActionText);
						}
					}
				}
				else if (actionName.sameText(showTextEntryDialogAction, false))
				{
					// Same button handling as showDialog, for three buttons that share the button
					// and action variables.
					Node payload = clientAction.findChildByValue(payloadKey);
					if (payload != null)
					{
						if (this.listener != null)
						{
							TextBuilder bodyText = null;
							TextBuilder button1ActionText = null;
							TextBuilder button2ActionText = null;
							TextBuilder changeButtonActionText = null;
							TextBuilder text = null;

							TextBuilder button1Text = null;
							Node button = null;
							Node action = null;

							TextBuilder button2Text = null;
							TextBuilder changeButtonText = null;

							bodyText = payload.getChildValueOf(bodyKey);
							text = payload.getChildValueOf(textKey);

							button = payload.findChildByValue(button1Key);
							if (button != null)
							{
								button1Text = button.getChildValueOf(textKey);

								action = button.findChildByValue(actionKey);
								if (action != null)
								{
									button1ActionText = action.toBuffer();
								}
							}

							button = payload.findChildByValue(button2Key);
							if (button != null)
							{
								button2Text = button.getChildValueOf(textKey);

								action = button.findChildByValue(actionKey);
								if (action != null)
								{
									button2ActionText = action.toBuffer();
								}
							}

							button = payload.findChildByValue(changeButtonKey);
							if (button != null)
							{
								changeButtonText = button.getChildValueOf(textKey);

								action = button.findChildByValue(actionKey);
								if (action != null)
								{
									changeButtonActionText = action.toBuffer();
								}
							}

							boolean highlightMessage = false;
							// The "ws" child sets the highlight flag, which stays false when the
							// child is absent.
							Node wsNode = payload.findChild("ws");
							if (wsNode != null)
							{
								highlightMessage = wsNode.isTrueValue();
							}
							this.listener.onShowTextEntryDialog(bodyText, button1Text, button1ActionText, button2Text, button2ActionText, text, changeButtonText, changeButtonActionText,
									highlightMessage);
						}
					}
				}
				else if (actionName.sameText(actionSequenceAction, false))
				{
					handleActionSequence(clientAction);
				}
				else if (actionName.sameText(serverActionKey, false))
				{
					if (this.listener != null)
					{
						// The whole action node is passed on without being read here.
						this.listener.onServerAction(clientAction);
					}
				}
				else if (actionName.sameText(updatePlayerUsernameAction, false))
				{
					if (this.listener != null)
					{
						Node payload = clientAction.findChildByValue(payloadKey);
						// The payload is assumed to be present; the listener is called only when a
						// username is found.
						TextBuilder username = payload.getChildValueOf(usernameKey);
						if (username != null)
						{
							this.listener.onUsernameUpdated(username);
						}
					}
				}
				else if (actionName.sameText(errorAction, false))
				{
					Node payload = clientAction.findChildByValue(payloadKey);
					if (payload != null)
					{
						// An error ends any pending authentication, so the next send starts a new
						// one.
						if (this.status == ClientStatus.OOClientStatus_Authenticating)
						{
							this.status = ClientStatus.OOClientStatus_Unauthenticated;
						}

						if (this.listener != null)
						{
							payload.getChildValueOf(errorTextKey);

							this.listener.onErrorReply();
						}
					}
				}
				else
				{
					// Subclass hook; the base version does nothing.
					this.onUnhandledAction(clientAction);
				}
			}
		}
	}

	/**
	 * Walks up the parent chain and returns the root's value; for child, parent and root, the
	 * root's clientId is returned.
	 */
	public final TextBuilder getClientId()
	{
		MessageClient actualClient = this;

		while (actualClient.parentClient != null)
		{
			actualClient = actualClient.parentClient;
		}

		return actualClient.clientId;
	}

	/**
	 * Same parent rule as setClientId.
	 */
	public final void setUserId(TextBuilder userId)
	{
		if (parentClient == null && userId != null)
		{
			this.userId = new TextBuilder(userId);
		}
		else
		{
			this.userId = null;
		}
	}

	/**
	 * Each setter copies the value or clears it, so a field missing from the payload clears the
	 * stored value; a missing session id leaves the status Unauthenticated.
	 */
	protected void saveAuthenticationData(Node clientAction)
	{
		Node payload = clientAction.findChildByValue(payloadKey);

		setSessionId(payload.getChildValueOf(sessionIdKey));
		setClientId(payload.getChildValueOf(clientIdKey));
		setEncryptionKey(payload.getChildValueOf(secretKeyKey));
		setDeviceId(payload.getChildValueOf(deviceIdKey));
		setUserId(payload.getChildValueOf(userIdKey));

		// The authentication request used id 0, so numbering continues at 1.
		messageCounter = 1;

		if (listener != null)
		{
			listener.onAuthenticationSaved(this);
		}

		// Runs last, so the stored request goes out with the new session id and is scrambled with
		// the new key.
		sendPendingRequest(payload);
	}

	/**
	 * Same root lookup as getClientId.
	 */
	public final TextBuilder getDeviceId()
	{
		MessageClient actualClient = this;

		while (actualClient.parentClient != null)
		{
			actualClient = actualClient.parentClient;
		}

		return actualClient.deviceId;
	}

	/**
	 * A null option sends nothing; otherwise the option goes through sendMessage and its status
	 * rules.
	 */
	public final void sendSelectedOption(TextBuilder optionText)
	{
		if (optionText != null)
		{
			Node request = createRequest(userDidSelectOptionAction);

			request.addChildByText(payloadKey).setText(optionKey, optionText);

			sendMessage(request);
		}
	}

	/**
	 * Override to handle action names that handleClientAction does not know.
	 */
	protected void onUnhandledAction(Node clientAction)
	{
	}

	/**
	 * Same root lookup as getClientId.
	 */
	public final TextBuilder getUserId()
	{
		MessageClient actualClient = this;

		while (actualClient.parentClient != null)
		{
			actualClient = actualClient.parentClient;
		}

		return actualClient.userId;
	}

	/**
	 * Override to add fields to the authentication payload before it is sent.
	 */
	protected void addExtraFields(Node payload)
	{
	}

	public final TextBuilder getBaseUrl()
	{
		return baseUrl;
	}

	public final ClientStatus getStatus()
	{
		return this.status;
	}

	/**
	 * Restarts authentication without a stored request, dropping any current session.
	 */
	public final void authenticate()
	{
		startAuthentication(null);
	}

	/**
	 * Changes only the status; a request already sent still reaches onSuccess when its reply
	 * arrives.
	 */
	public final void cancelAuthentication()
	{
		if (this.status == ClientStatus.OOClientStatus_Authenticating)
		{
			this.status = ClientStatus.OOClientStatus_Unauthenticated;
		}
	}

	@Override
	public final void onCancelled()
	{
		if (this.listener != null)
		{
			this.listener.onRequestCancelled(this);
		}
	}
}
