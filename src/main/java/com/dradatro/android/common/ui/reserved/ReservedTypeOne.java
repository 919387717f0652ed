/*
 * Declares an empty final class with no fields or methods.
 */
package com.dradatro.android.common.ui.reserved;

public final class ReservedTypeOne {

}
