/*
 * Static helpers that run fragment transactions and read back stacks, either on an activity's
 * support FragmentManager inside R.id.fragment_container or on a parent fragment's child
 * FragmentManager inside R.id.child_fragment_container. Back stack entries are named with the
 * fragment's class name. Replacing, and adding a child, also tag the fragment with that name,
 * which is how the getActive methods map the top entry back to a fragment. Every commit uses
 * commitAllowingStateLoss, so a transaction made after the host saved its state does not throw,
 * but that change may be lost when state is restored.
 */
package com.galderix.f2d.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.galderix.f2d.R;
import com.galderix.f2d.fragment.F2DBaseFragment;

public class F2DController {


    /**
     * Adds on top of whatever the container already shows, with fade animations. No tag is set, so
     * getActiveFragment can resolve this entry only if some fragment carries the class-name tag.
     */
    public static void addFragment(AppCompatActivity mActivity, Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out);
        fragmentTransaction.add(R.id.fragment_container, fragment);
        if (addToBackStack) {
            String backStateName = fragment.getClass().getName();
            fragmentTransaction.addToBackStack(backStateName);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static void replaceFragment(AppCompatActivity mActivity, Fragment fragment, boolean addToBackStack, String from) {

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_to_left,
                R.anim.left_to_right);
        // The class name serves as both tag and entry name, so two instances of one class share a
        // tag and findFragmentByTag returns just one of them.
        String backStateName = fragment.getClass().getName();
        // Replace removes the fragments now in the container. With addToBackStack, popping the
        // entry restores them.
        fragmentTransaction.replace(R.id.fragment_container, fragment, backStateName);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(backStateName);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static void replaceChildFragment(Fragment superFragment, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = superFragment.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_to_left,
                R.anim.left_to_right);
        String backStateName = fragment.getClass().getName();
        fragmentTransaction.replace(R.id.child_fragment_container, fragment, backStateName);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(backStateName);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Mirrors replaceChildFragment, except the current child fragments stay in the container
     * beneath the new one.
     */
    public static void addChildFragment(Fragment superFragment, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = superFragment.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_to_left,
                R.anim.left_to_right);
        String backStateName = fragment.getClass().getName();
        fragmentTransaction.add(R.id.child_fragment_container, fragment, backStateName);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(backStateName);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Empties the activity back stack. popBackStack is queued and pops whatever entry is on top
     * when it runs, so calling it once per counted entry removes them all. For example, a count of
     * 3 queues 3 pops.
     */
    public static void clearFragments(AppCompatActivity mActivity) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        int backStackCnt = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCnt; i++) {
            String entryName = fragmentManager.getBackStackEntryAt(i).getName();
            F2DBaseFragment frag = (F2DBaseFragment) fragmentManager.findFragmentByTag(entryName);
            fragmentManager.popBackStack();
        }
    }

    /**
     * Empties the child back stack the same way, popping once per entry counted before any pop has
     * run.
     */
    public static void clearChildFragments(F2DBaseFragment superFragment) {
        FragmentManager fragmentManager = superFragment.getChildFragmentManager();
        int backStackCnt = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCnt; i++) {
            fragmentManager.popBackStack();
        }
    }

    // Pops every child entry whose fragment is not the first screen (screen index 0), with the
    // entries above it. Pops by id are queued; one whose entry is already gone does nothing.
    public static void clearOtherChildFragments(F2DBaseFragment superFragment) {
        FragmentManager fragmentManager = superFragment.getChildFragmentManager();
        int backStackCnt = fragmentManager.getBackStackEntryCount();
        // The indices stay valid during the loop because queued pops do not change the stack until
        // they run. For entries [A(0), B(2), C(0)], B's pop also removes C, and C's own check
        // changes nothing.
        for (int i = 0; i < backStackCnt; i++) {
            String entryName = fragmentManager.getBackStackEntryAt(i).getName();
            Fragment frag = fragmentManager.findFragmentByTag(entryName);

            if (frag instanceof F2DBaseFragment) {
                if (((F2DBaseFragment) frag).getScreenIndex() != 0)
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public static void popFragment(AppCompatActivity mActivity) {
        mActivity.getSupportFragmentManager().popBackStack();
    }

    public static void popChildFragment(F2DBaseFragment fragment) {
        fragment.getChildFragmentManager().popBackStack();
    }

    /**
     * Returns null for an empty stack. Otherwise it returns the fragment tagged with the top
     * entry's name, which is also null when no fragment has that tag.
     */
    public static F2DBaseFragment getActiveFragment(AppCompatActivity mActivity) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        int backStackCnt = fragmentManager.getBackStackEntryCount();
        if (backStackCnt == 0)
            return null;
        String entryName = fragmentManager.getBackStackEntryAt(backStackCnt - 1).getName();
        return (F2DBaseFragment) fragmentManager.findFragmentByTag(entryName);
    }

    public static F2DBaseFragment getActiveChildFragment(F2DBaseFragment superFragment) {
        FragmentManager fragmentManager = superFragment.getChildFragmentManager();
        int backStackCnt = fragmentManager.getBackStackEntryCount();
        if (backStackCnt == 0)
            return null;
        String entryName = fragmentManager.getBackStackEntryAt(backStackCnt - 1).getName();
        return (F2DBaseFragment) fragmentManager.findFragmentByTag(entryName);
    }
}
