package com.dalbetro.utils.server;

import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.client.session.MessageClient;

/**
 * Client for the ad endpoint. It asks for an ad type per spot and reports the parsed reply to its
 * AdListener.
 */
public final class AdRequest extends MessageClient
{
    private AdListener listener;

    private final static TextBuilder getAdTypeKey = new TextBuilder("getAdType");
    private final static TextBuilder spotIdKey = new TextBuilder("spotId");
    private final static TextBuilder adTypeResponseKey = new TextBuilder("adTypeResponse");
    private final static TextBuilder widthKey = new TextBuilder("w");
    private final static TextBuilder heightKey = new TextBuilder("h");
    private final static TextBuilder timeKey = new TextBuilder("t");
    /**
     * The ad type is read from the same key that names the payload.
     */
    private final static TextBuilder typeKey = payloadKey;
    private final static TextBuilder titleKey = new TextBuilder("ti");

    public AdRequest(TextBuilder appParam, TextBuilder appVersionParam, TextBuilder locationParam, TextBuilder platformParam, TextBuilder deviceModelParam)
    {
        super(appParam, appVersionParam, locationParam, platformParam, deviceModelParam);

        this.listener = null;
    }

    public final void setAdListener(AdListener parameter)
    {
        this.listener = parameter;
    }

    @Override
    public final void resetBaseUrl()
    {
        this.currentUrl = new TextBuilder(getBaseUrl());
        this.currentUrl.appendString("/be/ad/index.php");
    }

    public final void requestAdType(TextBuilder channelId)
    {
        Node root = createRequest(AdRequest.getAdTypeKey);
        Node payload = root.addChildByText(payloadKey);

        payload.setText(AdRequest.spotIdKey, channelId);
        // User and device ids are sent only when known, while screen size and density are always
        // sent.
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
        TextBuilder n = action.getChildValueOf(nameKey);
        // Only adTypeResponse is handled, and a missing name is tolerated.
        if ((n != null) && n.sameText(AdRequest.adTypeResponseKey, false))
        {
            Node m = action.findChildByValue(payloadKey);
            if (this.listener != null)
            {
                m.getChildValueOf(AdRequest.spotIdKey);
                // Precondition: the response has a payload. The title is read as an int and
                // widened to float.
                this.listener.onAdTypeReceived(m.getChildInt(AdRequest.widthKey), m.getChildInt(AdRequest.heightKey), m.getChildInt(AdRequest.timeKey), m.getChildValueOf(AdRequest.typeKey), m.getChildInt(AdRequest.titleKey));
            }
        }

    }
}
