/*
 * Holds a two-dimensional int table, a count and a name as public mutable fields.
 */
package com.lf.api.controller.usb;

public final class DataSet2 {
	public int[][] table = null;
	public int count = 0;
	public String name;
}
