/*
 * Declares an empty public type with no fields, constructors or methods.
 */
package com.norbelia.mall.bean;

public class BottomBarInfo {
}
