/*
 * Hosts a stack of CallbackFragment children in one container view through the child
 * FragmentManager. The root's class name arrives in the arguments built by
 * getBaseFragmentArguments. On first creation the root is built and pushed, and after a restore it
 * is found again by its tag. Each push is added to the back stack under the same name as its
 * fragment tag. Back stack changes refresh currentFragment to the fragment of the top entry, which
 * receives forwarded activity results.
 */
package com.dradatro.android.common.navigation;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.fragments.base.BaseFragment;

public abstract class BaseContainerFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener, BaseFragmentCallbacks {

    /**
     * Serves as both the root's fragment tag and its back stack entry name, which goToRoot relies
     * on.
     */
    private static final String FRAGMENT_TAG_ROOT = "rootFragment";
    private static final String ARG_ROOT_FRAGMENT_CLASS_NAME = "rootFragmentClassName";

    protected CallbackFragment<? extends BaseFragmentCallbacks> rootFragment;
    private String rootFragmentClassName;
    private Fragment currentFragment;

    private int enterAnimation = AppResources.ANIMATION.fragment_enter;
    private int exitAnimation = AppResources.ANIMATION.fragment_exit;
    private int enterPopAnimation = AppResources.ANIMATION.fragment_pop_enter;
    private int exitPopAnimation = AppResources.ANIMATION.fragment_pop_exit;

    public static Bundle getBaseFragmentArguments(
            Class<? extends CallbackFragment> rootFragmentClass) {
        Bundle args = new Bundle();
        // Only the class name is stored; instantiateRootFragment later builds the root through
        // Fragment.instantiate.
        args.putString(ARG_ROOT_FRAGMENT_CLASS_NAME, rootFragmentClass.getName());

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null
                && getArguments().containsKey(ARG_ROOT_FRAGMENT_CLASS_NAME)) {
            rootFragmentClassName = getArguments().getString(
                    ARG_ROOT_FRAGMENT_CLASS_NAME);
        }

        // Keeps currentFragment in step with the back stack; the listener is removed again in
        // onDestroy.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    protected int getLayoutResId() {
        return AppResources.LAYOUT.container_fragment;
    }

    public CallbackFragment<? extends BaseFragmentCallbacks> instantiateRootFragment() {
        if (rootFragmentClassName == null) {
            // Reached when the arguments had no root class name.
            throw new IllegalStateException("You must provide a root fragment!");
        } else {
            return (CallbackFragment<? extends BaseFragmentCallbacks>) Fragment.instantiate(getActivity(),
                    rootFragmentClassName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);

        // Only on first creation; after a restore the FragmentManager recreates the children
        // itself, so adding the root again would duplicate it.
        if (savedInstanceState == null) {
            rootFragment = instantiateRootFragment();
            setFragment(rootFragment, FRAGMENT_TAG_ROOT, false);
        } else {
            rootFragment = (CallbackFragment<? extends BaseFragmentCallbacks>) getChildFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG_ROOT);
            // currentFragment is a plain field and is not restored, so it is rebuilt from the
            // restored back stack.
            updateFragmentInternal();
        }

        return v;
    }

    @Override
    public void setTitle(int title) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setEnterAnimation(int enterAnimation) {
        this.enterAnimation = enterAnimation;
    }

    public void setExitAnimation(int exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    public void setPopEnterAnimation(int enterPopAnimation) {
        this.enterPopAnimation = enterPopAnimation;
    }

    public void setPopExitAnimation(int exitPopAnimation) {
        this.exitPopAnimation = exitPopAnimation;
    }

    public void setFragment(CallbackFragment<? extends BaseFragmentCallbacks> fragment) {
        // The fragment's hash code string is used as both tag and back stack name, so
        // updateFragmentInternal can find it by entry name.
        setFragment(fragment, String.valueOf(fragment.hashCode()), true);
    }

    private void setFragment(CallbackFragment<? extends BaseFragmentCallbacks> fragment, String tag, boolean waitingForResult) {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();

        // The root is on the back stack too, so a count of 1 means only the root is showing.
        transaction.addToBackStack(tag);

        // Only non-root pushes animate; the root appears without custom animations.
        if (waitingForResult) {
            transaction.setCustomAnimations(enterAnimation, exitAnimation,
                    enterPopAnimation, exitPopAnimation);
        }

        transaction.replace(AppResources.ID.fragment_container, fragment, tag);

        // Without an activity, or while it is finishing, the transaction is dropped.
        // commitAllowingStateLoss avoids the exception a normal commit throws after state is
        // saved.
        if (getActivity() != null && !getActivity().isFinishing()) {
            transaction.commitAllowingStateLoss();
        }
    }

    public void goToRoot() {
        // Flags 0 pop every entry above the one named rootFragment and keep the root itself.
        getChildFragmentManager().popBackStack(FRAGMENT_TAG_ROOT, 0);
    }

    public void popBackStack() {
        getChildFragmentManager().popBackStack();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private final void updateFragmentInternal() {
        FragmentManager fm = getChildFragmentManager();
        // The top entry's name equals the tag passed in setFragment, so it leads to the visible
        // child; an empty stack gives null.
        int index = fm.getBackStackEntryCount() - 1;
        if (index >= 0) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index);
            String tag = backEntry.getName();
            currentFragment = fm.findFragmentByTag(tag);
        } else {
            currentFragment = null;
        }
    }

    public boolean onBackPressed() {
        // At the root it returns false, letting the caller handle back itself.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackStackChanged() {
        updateFragmentInternal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the child that is on top of the back stack.
        Fragment innerFragment = getCurrentFragment();
        if (innerFragment != null) {
            innerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
