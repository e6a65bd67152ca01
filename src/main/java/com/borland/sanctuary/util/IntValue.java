package com.borland.sanctuary.util;

/**
 * An allocation object for an int value. Objects of this type are
 * mutable.
 */
public class IntValue implements Comparable
{
    /**
     * Default constructor. The initial value is 0.
     */
    public IntValue()
    {
    }

    /**
     * Create an IntValue with the initial value val.
     * @param val int
     */
    public IntValue(int val)
    {
        setValue(val);
    }

    /**
     * Set the value of the IntValue.
     * @param val int
     * @return IntValue this
     */
    public IntValue setValue(int val)
    {
        value = val;
        return this;
    }

    /**
     * A hashcode compatible with equals.
     * @return int
     */
    public int hashCode()
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else
        {
            if (obj instanceof IntValue)
            {
                IntValue other = (IntValue) obj;
                return other.value == this.value;
            }
            else
            {
                return false;
            }
        }
    }

    public int compareTo(Object o)
    {
        IntValue other = (IntValue) o;
        return this.value < other.value ? -1 : (this.value == other.value ? 0 : 1);
    }

    private int value;
}
