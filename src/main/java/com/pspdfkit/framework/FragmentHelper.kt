/*
 * Adds and removes fragments through single-operation transactions on a given FragmentManager, and
 * each call first asserts that it is on the main thread. For adding, the caller picks a
 * synchronous or asynchronous commit, while removal always commits synchronously. The tag-based
 * remove looks up the instance and hands it to the instance-based remove, so both go through one
 * removal path.
 */
package com.pspdfkit.framework

import android.support.annotation.UiThread
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * A common API for managing Fragments.
 * @suppress
 */
object FragmentHelper {

    /**
     * @param fragment The (not added) fragment instance that is to be added to the provided FragmentManager.
     * @param fragmentTag The tag that is used to register the fragment.
     * @param forceCommit Call commitNow on the transaction instead of commit, making it immediately and
     * synchronously committed.
     *
     * @return true if adding the Fragment was successful. If the Fragment is already added to the manager
     * it will return false.
     */
    @JvmStatic
    @UiThread
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, fragmentTag: String, forceCommit: Boolean): Boolean {
        ThreadUtils.assertMainThread("addFragment() may only be called from the main thread.")

        // An instance already in some manager is rejected before any transaction is built, so the
        // same fragment is never added twice.
        if (fragment.isAdded) {
            return false
        }

        val fragmentTransaction = fragmentManager.beginTransaction()
                .add(fragment, fragmentTag)

        // commitNow makes the fragment findable by tag as soon as this returns; commit only
        // schedules the transaction, so a lookup right after it may still miss it.
        if (forceCommit) {
            // Like commit, commitNow throws IllegalStateException once the manager's state has
            // been saved.
            fragmentTransaction.commitNow()
        } else {
            fragmentTransaction.commit()
        }
        return true
    }

    /**
     * Remove a Fragment using a given fragment tag.
     * @param fragmentManager The fragment manager.
     * @param fragmentTag The fragment tag to use to find the fragment.
     * @return true if a Fragment was found and removed.
     */
    @JvmStatic
    @UiThread
    fun removeFragment(fragmentManager: FragmentManager, fragmentTag: String): Boolean {
        ThreadUtils.assertMainThread("removeFragment() may only be called from the main thread.")

        val fragment = fragmentManager.findFragmentByTag(fragmentTag)
        // A missing tag returns false without starting a transaction; otherwise the result is
        // whatever removeFragment for that instance returns.
        return fragment != null && removeFragment(fragmentManager, fragment)
    }

    /**
     * Remove a Fragment instance.
     * @param fragmentManager The fragment manager.
     * @param fragment the Fragment instance to remove.
     * @return true if the fragment was removed.
     */
    @JvmStatic
    @UiThread
    fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment): Boolean {
        ThreadUtils.assertMainThread("removeFragment() may only be called from the main thread.")

        // commitNow runs the removal synchronously, so the fragment is gone from the manager when
        // this returns.
        fragmentManager.beginTransaction()
                .remove(fragment)
                .commitNow()
        // This always returns true once the transaction has run; it does not check whether the
        // fragment was in this manager.
        return true
    }

}
