package com.borland.sanctuary.util;

/**
 * An allocation object for a long value. Used in collections and updated by
 * calling setValue(). Objects of this type are mutable.
 */
public class LongValue implements Comparable
{
    /**
     * Default constructor. The initial value is 0.
     */
    public LongValue()
    {
    }

    /**
     * Create a LongValue with the initial value val.
     * @param val long
     */
    public LongValue(long val)
    {
        setValue(val);
    }

    /**
     * Set the value of the LongValue.
     * @param val long
     * @return LongValue this
     */
    public LongValue setValue(long val)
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
        return (int) (value ^ (value >> 32));
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else
        {
            if (obj instanceof LongValue)
            {
                LongValue other = (LongValue) obj;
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
        LongValue other = (LongValue) o;
        return (value > other.value ? 1 : value == other.value ? 0 : -1);
    }

    private long value;
}
