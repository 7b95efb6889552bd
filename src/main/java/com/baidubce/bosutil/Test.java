/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidubce.bosutil;

public class Test {
}
