package com.dalbetro.solitaire.klondike2;

/**
 * The ways of dealing from the stock: one card or three cards at a time.
 */
public enum DealingType
{
    TYPE_OF_DEALING_ONE(0),
    TYPE_OF_DEALING_THREE(1);

    /** The stored value of this dealing type. */
    private final int value;

    private DealingType(final int value)
    {
        this.value = value;
    }

    /**
     * Returns the stored value of this dealing type.
     * @return the value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Returns the stored value of this dealing type.
     * @return the value
     */
    public int getCode()
    {
        return value;
    }

    /**
     * Returns the dealing type of a stored value; any value other than
     * three card dealing gives one card dealing.
     * @param value the stored value
     * @return the dealing type
     */
    public static DealingType fromValue(final int value)
    {
        return (value == TYPE_OF_DEALING_THREE.value)
               ? TYPE_OF_DEALING_THREE
               : TYPE_OF_DEALING_ONE;
    }
}
