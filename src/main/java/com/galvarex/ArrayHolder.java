package com.galvarex;

/**
 * Holds a string array handed to Unity, which reads it through Size and Get.
 */
public class ArrayHolder
{
    private String[] m_array;

    public ArrayHolder(String[] array)
    {
        m_array = array;
    }

    /**
     * @return The number of strings held.
     */
    public int Size()
    {
        return m_array.length;
    }

    /**
     * @param index Position of the string, from 0 to Size() - 1.
     * @return The string at that position.
     */
    public String Get(int index)
    {
        return m_array[index];
    }

    /**
     * @return The whole array.
     */
    public String[] GetArray()
    {
        return m_array;
    }
}
