package com.dalbetro.solitaire.klondike2;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * The settings and codes of the Klondike solitaire application.
 *
 * It owns the game and the dealing and scoring settings, and sets the
 * codes used by the server session and the save files.
 */
public final class GameSettings extends AppContext
{
    /** Key used to store/retrieve dealing type setting. */
    private static final TextBuilder dealKey = new TextBuilder("deal_t");

    /** Key used to store/retrieve scoring type setting. */
    private static final TextBuilder scoringKey = new TextBuilder("scoring_t");

    /** The game. */
    private final KlondikeGame game = new KlondikeGame();

    /** The dealing type setting, see {@link DealingType}. */
    private int dealingValue = DealingType.TYPE_OF_DEALING_ONE.getValue();

    /** The scoring type setting, see {@link ScoringType}. */
    private int scoringValue = ScoringType.TYPE_OF_SCORING_STANDARD.getValue();

    /**
     * Returns the shared settings instance.
     * @return the settings
     */
    public static GameSettings getInstance()
    {
        return (GameSettings) instance;
    }

    /*
     * (non-Javadoc)
     * @see com.dalbetro.utils.StringCatalog#loadResources()
     */
    @Override
    protected void loadResources()
    {
        // The server base URL is a setting: the string resource server_base_url.
        OOActivity activity = OOActivity.getInstance();
        int id = activity.getResources().getIdentifier("server_base_url", "string", activity.getPackageName());
        baseUrl = new TextBuilder(activity.getString(id));
    }

    /*
     * (non-Javadoc)
     * @see com.dalbetro.utils.StringCatalog#prepareTables()
     */
    @Override
    protected void prepareTables()
    {
        appId = new TextBuilder("com.dalbetro.solitaire");
        appVersion = new TextBuilder("1.01");
        scrambleKey = new TextBuilder("dalbetro.klondike.b5");
        adSpotId = new TextBuilder("solitaire_navbar");
    }

    /*
     * (non-Javadoc)
     * @see com.dalbetro.solitaire.cards.AppContext#getGame()
     */
    @Override
    public GameEngine getGame()
    {
        return game;
    }

    /**
     * Returns the game.
     * @return the game
     */
    public KlondikeGame getEngine()
    {
        return game;
    }

    /**
     * Returns the dealing type setting.
     * @return the dealing type
     */
    public DealingType getDealingType()
    {
        return DealingType.fromValue(dealingValue);
    }

    /**
     * Returns the scoring type setting.
     * @return the scoring type
     */
    public ScoringType getScoringType()
    {
        return ScoringType.fromValue(scoringValue);
    }

    /**
     * Returns the dealing type setting as its value.
     * @return the value of the dealing type
     */
    public int getDealingValue()
    {
        return dealingValue;
    }

    /**
     * Sets the dealing type setting.
     * @param value the value of a {@link DealingType}
     */
    public void setDealingValue(final int value)
    {
        dealingValue = value;
    }

    /**
     * Returns the scoring type setting as its value.
     * @return the value of the scoring type
     */
    public int getScoringValue()
    {
        return scoringValue;
    }

    /**
     * Sets the scoring type setting.
     * @param value the value of a {@link ScoringType}
     */
    public void setScoringValue(final int value)
    {
        scoringValue = value;
    }

    /**
     * @see AppContext#writeSettings(Node)
     */
    @Override
    protected void writeSettings(final Node node)
    {
        super.writeSettings(node);
        node.setInt(dealKey, dealingValue);
        node.setInt(scoringKey, scoringValue);
    }

    /**
     * @see AppContext#readSettings(Node)
     */
    @Override
    protected void readSettings(final Node node)
    {
        super.readSettings(node);
        dealingValue = node.getChildInt(dealKey);
        scoringValue = node.getChildInt(scoringKey);
    }
}
