/*
 * Declares an empty class with no fields or methods.
 */
package com.velreren.t.utils;

public class Rules {
}
