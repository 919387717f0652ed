/*
 * A child fragment that uses its parent as callbacks when the parent implements
 * BaseFragmentCallbacks, holding it from attach to detach. On resume it sets the parent's title if
 * getTitleResId returns non-zero.
 */
package com.dradatro.android.common.navigation;

import android.app.Activity;

import com.dradatro.android.common.fragments.base.BaseFragment;

public class CallbackFragment<T extends BaseFragmentCallbacks> extends BaseFragment {

    private T callbacks;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof BaseFragmentCallbacks) {
            // The cast to T is not checked, so a wrong type shows up only where callbacks are
            // used.
            this.callbacks = (T) getParentFragment();
        }
    }

    public BaseContainerFragment getContainerFragment() {
        // Returns null without a parent, and throws ClassCastException if the parent is not a
        // BaseContainerFragment.
        return (BaseContainerFragment) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callbacks != null && getTitleResId() != 0) {
            callbacks.setTitle(getTitleResId());
        }
    }

    protected int getTitleResId() {
        // 0 means no title, and onResume then skips setTitle.
        return 0;
    }

    public T getCallbacks() {
        return callbacks;
    }
}
