/*
 * Declares an empty public class with no fields or methods.
 */
package com.garretix.corassist.App;

public class DataManager {
}
