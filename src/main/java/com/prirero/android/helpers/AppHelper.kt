/*
 * Holds app-wide state and UI timing helpers. Lifecycle callbacks registered at init, together
 * with setActivityExists and notifyPostResume called from elsewhere, track whether an activity
 * exists and has reached post-resume. onActivityVisible uses that state to run a callback on the
 * UI thread now or queue it until notifyPostResume drains the queue. Other helpers defer work to a
 * view's layout or next draw, check permissions and route Runnables to the main thread.
 */
package com.prirero.android.helpers

import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.UiThread
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewTreeObserver
import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.PrireRoLog
import java.util.LinkedList
import java8.util.J8Arrays

object AppHelper {

    /**
     * Resolved once when the object first loads, so the application instance must exist before any
     * AppHelper access.
     */
    private val app: PrireRoApplication = PrireRoApplication.getInstance()

    /**
     * True between a post-resume notice and the next stop or state save of any activity; decides
     * whether visibility callbacks run now or wait.
     */
    private var postResumed: Boolean = false
    private var activityExists = false
    private val appVisibleListeners = LinkedList<OnAppVisibleCallBack>()
    // Created lazily on first use, bound to the main looper
    private var uiHandler: Handler? = null
        get() {
            if (field == null) {
                field = Handler(Looper.getMainLooper())
            }
            return field
        }

    internal val TAG = CouchTyper::class.java.simpleName

    val appId: String
        get() = app.packageName
    val appVersionName: String
        get() = "1.34.9+1"
    val appVersion: String
        get() = "1.34.9+1"

    val isVisible: Boolean
        get() = app.isVisible

    /**
     * Registered once for the whole application, so lifecycle events from every activity reset
     * this shared state.
     */
    init {
        println("Calling init in AppHelper")
        app.registerActivityLifecycleCallbacks(object: ActivityVisibleListener() {
            override fun onActivityStopped(activity: Activity) {
                postResumed = false
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                postResumed = false
            }
            override fun onActivityDestroyed(activity: Activity) {
                activityExists = false
                appVisibleListeners.clear()
            }
        })
    }

    interface OnViewCreatedCallBack {
        fun onViewCreated(listenedView: View?)
    }

    interface OnHeightCalculatedCallBack {
        fun onHeightCalculated(viewHeight: Int)
    }

    interface OnAppVisibleCallBack {
        fun onAppVisible(currentFragmentManager: FragmentManager?)
    }

    private val isUiThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()


    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermission(permissionToCheck: String): Boolean = (app.checkSelfPermission(permissionToCheck) == PackageManager.PERMISSION_GRANTED)

    /**
     * True only if every permission is granted; an empty argument list yields true, since allMatch
     * on an empty stream matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermissions(vararg permissionsToCheck: String): Boolean = J8Arrays.stream(permissionsToCheck).allMatch { hasPermission(it) }

    /**
     * Compares against the height at registration: a view at 0 that lays out to 480 fires once and
     * unregisters, while an unchanged height leaves the listener attached forever.
     */
    fun schedule(view: View?, callBack: OnViewCreatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }

        val oldViewHeight = view.height
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val newViewHeight = view.height
                if (newViewHeight != oldViewHeight) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callBack.onViewCreated(view)
                }
            }
        })
    }

    fun waitViewHeight(view: View?, callBack: OnHeightCalculatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }

        // One-shot: removes itself on the first pre-draw and reports the height measured by then.
        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val newViewHeight = view.height
                view.viewTreeObserver.removeOnPreDrawListener(this)
                callBack.onHeightCalculated(newViewHeight)
                // Cancels the current drawing pass
                return false
            }
        }
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    /**
     * With no existing activity the callback is dropped; once post-resumed it runs via
     * runOnUiThread, otherwise it waits in the queue for notifyPostResume.
     */
    @UiThread
    fun onActivityVisible(callBack: OnAppVisibleCallBack) {
        if (activityExists) {
            if (postResumed) {
                runOnUiThread(Runnable { callBack.onAppVisible(app.jsFragmentManager) })
            } else {
                appVisibleListeners.add(callBack)
            }
        }
    }

    /**
     * Runs inline on the main thread, otherwise posts to the lazily created main-looper handler,
     * so the action runs later.
     */
    fun runOnUiThread(action: Runnable) {
        if (isUiThread) {
            action.run()
        } else {
            uiHandler!!.post(action)
        }
    }

    fun setActivityExists(activityExists: Boolean) {
        this.activityExists = activityExists
    }

    @UiThread
    fun notifyPostResume(supportFragmentManager: FragmentManager) {
        // Set before draining so a callback that calls onActivityVisible runs directly instead of
        // being added to the list under iteration.
        postResumed = true

        // Calls queued callbacks in insertion order, removing each after it returns, so the queue
        // ends empty.
        val it = appVisibleListeners.iterator()
        while (it.hasNext()) {
            val appVisibleListener = it.next()
            appVisibleListener.onAppVisible(supportFragmentManager)
            it.remove()
        }
    }

    /**
     * Empty defaults let subclasses override only the lifecycle events they need.
     */
    abstract class ActivityVisibleListener : android.app.Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}

    }

}
