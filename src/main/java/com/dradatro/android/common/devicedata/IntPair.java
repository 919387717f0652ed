/*
 * A mutable, serializable holder of two int values, first and second.
 */
package com.dradatro.android.common.devicedata;

import java.io.Serializable;

public final class IntPair implements Serializable {

	public int first;
	public int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

}
