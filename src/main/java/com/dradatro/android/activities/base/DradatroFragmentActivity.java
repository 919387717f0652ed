package com.dradatro.android.activities.base;

import com.dradatro.android.common.ui.activities.base.BaseActivity;

/**
 * Base of the app's own screens (splash, heart rate settings): the shared base activity with its
 * toolbar, background handler and behaviour rules.
 */
public abstract class DradatroFragmentActivity extends BaseActivity {
}
