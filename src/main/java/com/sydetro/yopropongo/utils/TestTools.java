/*
 * Declares an empty utility class with no members.
 */
package com.sydetro.yopropongo.utils;

public class TestTools {
}
