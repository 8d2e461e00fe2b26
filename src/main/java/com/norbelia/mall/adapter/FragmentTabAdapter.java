/*
 * Declares an empty public class with no fields or methods.
 */
package com.norbelia.mall.adapter;

public class FragmentTabAdapter {
}
