/*
 * Declares an empty class with no fields or methods to use.
 */
package com.garretix.sak;

public class TaskUtil
{
}
