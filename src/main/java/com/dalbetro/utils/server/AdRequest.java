/*
 * Requests an ad type for one spot from the ad endpoint and hands the reply to an AdListener.
 * requestAdType builds a getAdType message whose payload carries the spot id, the user and device
 * ids when known, and the screen size and density, then sends it. The reply comes back through
 * onUnhandledAction, which reads size, type, parameters and refresh time from the response payload
 * and calls the listener. resetBaseUrl points the client at the base URL followed by
 * /be/ad/index.php.
 */
package com.dalbetro.utils.server;

import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.client.session.MessageClient;

public final class AdRequest extends MessageClient
{
    /**
     * Receives ad replies; while null, ad replies are read but nothing is reported.
     */
    private AdListener listener;

    private final static TextBuilder getAdTypeKey = new TextBuilder("getAdType");
    private final static TextBuilder spotIdKey = new TextBuilder("spotId");
    private final static TextBuilder adTypeResponseKey = new TextBuilder("adTypeResponse");
    /**
     * Short response keys: "w" width, "h" height, "t" ad type and "ti" refresh time.
     */
    private final static TextBuilder widthKey = new TextBuilder("w");
    private final static TextBuilder heightKey = new TextBuilder("h");
    private final static TextBuilder adTypeKey = new TextBuilder("t");
    /**
     * The ad parameters are read from the same key that names the payload.
     */
    private final static TextBuilder paramsKey = payloadKey;
    private final static TextBuilder refreshTimeKey = new TextBuilder("ti");

    public AdRequest(TextBuilder baseUrl, TextBuilder appId, TextBuilder appVersion, TextBuilder encryptionKeyId, TextBuilder clientId)
    {
        super(baseUrl, appId, appVersion, encryptionKeyId, clientId);

        this.listener = null;
    }

    public final void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void resetBaseUrl()
    {
        this.currentUrl = new TextBuilder(getBaseUrl());
        this.currentUrl.appendString("/be/ad/index.php");
    }

    public final void requestAdType(TextBuilder spotId)
    {
        Node root = createRequest(AdRequest.getAdTypeKey);
        Node payload = root.addChildByText(payloadKey);

        payload.setText(AdRequest.spotIdKey, spotId);
        // User and device ids are added only when this client has them; screen width, height and
        // density are added on every request.
        if (getUserId() != null)
            payload.setText(userIdKey, getUserId());
        if (getDeviceId() != null)
            payload.setText(deviceIdKey, getDeviceId());
        payload.setInt(deviceWidthKey, DeviceInfo.getInstance().getScreenWidth());
        payload.setInt(deviceHeightKey, DeviceInfo.getInstance().getScreenHeight());
        payload.setDouble(displayDensityKey, DeviceInfo.getInstance().getDensity());

        sendMessage(root);
    }

    @Override
    protected final void onUnhandledAction(Node action)
    {
        TextBuilder actionName = action.getChildValueOf(nameKey);
        // An action with no name, or with any other name, is ignored.
        if ((actionName != null) && actionName.sameText(AdRequest.adTypeResponseKey, false))
        {
            Node payload = action.findChildByValue(payloadKey);
            if (this.listener != null)
            {
                payload.getChildValueOf(AdRequest.spotIdKey);
                // Precondition: the response has a payload. The refresh time is read as an int and
                // widened to float.
                this.listener.onAdTypeReceived(payload.getChildInt(AdRequest.widthKey), payload.getChildInt(AdRequest.heightKey), payload.getChildInt(AdRequest.adTypeKey), payload.getChildValueOf(AdRequest.paramsKey), payload.getChildInt(AdRequest.refreshTimeKey));
            }
        }

    }
}
