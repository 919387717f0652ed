package com.dradatro.android.common.util;

/**
 * Constants shared by the apps; AppConstants adds each app's own.
 */
public interface CommonConstants {
}
