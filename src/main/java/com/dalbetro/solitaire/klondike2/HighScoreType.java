package com.dalbetro.solitaire.klondike2;

import com.dalbetro.utils.core.TextBuilder;

/**
 * The high score tables, one for each pair of dealing and scoring types.
 * The value is the game type id, the index of the local score column.
 */
public enum HighScoreType
{
    TYPE_OF_HIGHSCORE_ONE_STANDARD(0, "klondike_one_standard"),
    TYPE_OF_HIGHSCORE_ONE_VEGAS(1, "klondike_one_vegas"),
    TYPE_OF_HIGHSCORE_THREE_STANDARD(2, "klondike_three_standard"),
    TYPE_OF_HIGHSCORE_THREE_VEGAS(3, "klondike_three_vegas");

    /** The game type id. */
    private final int value;

    /** The key of the table on the server. */
    private final TextBuilder serverKey;

    private HighScoreType(final int value, final String serverKey)
    {
        this.value = value;
        this.serverKey = new TextBuilder(serverKey);
    }

    /**
     * Returns the high score type of the given dealing and scoring types.
     * @param dealing the dealing type
     * @param scoring the scoring type
     * @return the high score type
     */
    public static HighScoreType fromSettings(final DealingType dealing, final ScoringType scoring)
    {
        return forGameType(dealing.getValue() * 2 + scoring.getValue());
    }

    /**
     * Returns the high score type of a game type id.
     * @param gameType the game type id, 0 to 3
     * @return the high score type
     */
    public static HighScoreType forGameType(final int gameType)
    {
        return values()[gameType];
    }

    /**
     * Returns the high score type of a server key.
     * @param key the key of the table on the server
     * @return the high score type, or {@code null} if no table has the key
     */
    public static HighScoreType fromKey(final TextBuilder key)
    {
        HighScoreType ret = null;
        for (HighScoreType type : values())
        {
            if (type.serverKey.sameText(key, false))
            {
                ret = type;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the game type id.
     * @return the game type id
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Returns the game type id.
     * @return the game type id
     */
    public int getGameTypeId()
    {
        return value;
    }

    /**
     * Returns the key of the table on the server.
     * @return the server key
     */
    public TextBuilder getServerKey()
    {
        return new TextBuilder(serverKey);
    }
}
