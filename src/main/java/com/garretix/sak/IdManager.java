/*
 * Hands out increasing int ids from one static counter; the first call returns 1.
 */
package com.garretix.sak;

/**
 * 全局唯一变量ID
 *
 */
public class IdManager
{
    private static int m_id = 0;

    public static int newId()
    {
        m_id ++;
        return m_id;
    }
}
