package com.dalbetro.solitaire.klondike2;

/**
 * The ways of scoring a game: standard or Vegas.
 */
public enum ScoringType
{
    TYPE_OF_SCORING_STANDARD(0),
    TYPE_OF_SCORING_VEGAS(1);

    /** The stored value of this scoring type. */
    private final int value;

    private ScoringType(final int value)
    {
        this.value = value;
    }

    /**
     * Returns the stored value of this scoring type.
     * @return the value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Returns the stored value of this scoring type.
     * @return the value
     */
    public int getCode()
    {
        return value;
    }

    /**
     * Returns the scoring type of a stored value; any value other than
     * Vegas scoring gives standard scoring.
     * @param value the stored value
     * @return the scoring type
     */
    public static ScoringType fromValue(final int value)
    {
        return (value == TYPE_OF_SCORING_VEGAS.value)
               ? TYPE_OF_SCORING_VEGAS
               : TYPE_OF_SCORING_STANDARD;
    }
}
