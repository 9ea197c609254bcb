/*
 * Hosts the calling module's main screen: onCreate registers a UI handler with the plugin host,
 * positions the download mask, sends the user to HomeActivity when MyApplication.user is null and
 * otherwise builds the bottom tab bar. onResume re-selects the current tab, polling until that bar
 * exists. Back presses go through a double-press-to-exit check, and the plugin host drives logout
 * and private chat by posting messages to messageHandler.
 */
package com.garnovan.eotvcsb.module.calling.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout

import com.boblive.host.utils.HostCommUtils
import com.boblive.host.utils.common.DpSpPxSwitch
import com.garnovan.eotvcsb.R
import com.garnovan.eotvcsb.activity.BaseWithRedActivity
import com.garnovan.eotvcsb.module.base.activity.HomeActivity
import com.garnovan.eotvcsb.module.base.view.BottomBar
import com.garnovan.eotvcsb.utils.ActivityJumper
import com.garnovan.eotvcsb.utils.LogUtils
import com.garnovan.eotvcsb.utils.MyApplication
import com.garnovan.eotvcsb.utils.PluginHostManager

class CallingMainActivity : BaseWithRedActivity() {

    companion object

    private val startOffsetDp = 19
    private val endOffsetDp = 20

    private var designHeight = 1080

    private var lastBackPressTime: Long = 0

    private var jumpTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_calling_main_layout)

        // The handler is registered before the user check, so it is set even when this screen
        // finishes at once; messageHandler already exists because property initializers run during
        // construction, before onCreate.
        PluginHostManager.getInstance().setUiHandler(messageHandler)

        val designHeightPx = DpSpPxSwitch.dp2px(this, 48)
        val navHeightPx = (MyApplication.phoneInfo.screenWidth * 2.437037f).toInt()
        // The mask's bottom margin is screen height minus status bar, 48 dp and a width-scaled
        // height; e.g. a 1000x2800 screen with an 80 px status bar, if 48 dp comes to 144 px,
        // gives 2800 - 80 - 144 - 2437 = 139 px.
        val abovePx = MyApplication.phoneInfo.screenHeight - getStatusBarHeight() - designHeightPx - navHeightPx
        val params = getCachedView(R.id.mask_download)!!.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = abovePx
        getCachedView(R.id.mask_download)!!.layoutParams = params
        if (MyApplication.user == null) {
            ActivityJumper.jumpTo(this, HomeActivity::class.java)
            finish()
            return
        }
        // Both outcomes of this check end in createBottomBar, so every signed-in user gets the
        // bar; a missing or mismatched host user mode only adds the jumpTime record and log line,
        // and the host id is a string, hence userId.toString().
        if (PluginHostManager.getInstance().isPluginInstalled()) {
            if (HostCommUtils.getInstance().getmUserMode() != null
                && HostCommUtils.getInstance().getmUserMode().id == MyApplication.user.userId.toString()
            ) {
                createBottomBar()
                return
            } else {
                jumpTime = System.currentTimeMillis()
                LogUtils.d("info", "calling main activity jump to welcome activity time : $jumpTime")

            }
        }

        createBottomBar()
    }

    // Reads the status bar height through the internal dimen resource; 0 if that fails.
    private fun getStatusBarHeight(): Int {
        try {
            val dimenClass = Class.forName("com.android.internal.R\$dimen")
            val dimens = dimenClass.newInstance()
            val field = dimenClass.getField("status_bar_height")
            val id = Integer.parseInt(field.get(dimens).toString())
            return resources.getDimensionPixelSize(id)
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }


    override fun onResume() {
        super.onResume()
        selectCurrentTab()
    }

    private var viewCache: java.util.HashMap<Int, View?>? = null

    /**
     * Builds the map on first use and memoizes findViewById per id; a null lookup is stored but,
     * being null, is searched again on the next call.
     */
    fun getCachedView(layoutId: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = java.util.HashMap<Int, View?>().also { viewCache = it }
        }
        var view = cache[layoutId]
        if (view == null) {
            view = findViewById<View>(layoutId)
            cache[layoutId] = view
        }
        return view
    }

    /**
     * Re-selects the current tab, retrying every 50 ms until tabBarViews has been created.
     */
    private fun selectCurrentTab() {
        if (tabBarViews != null) {
            tabBarViews!!.selectTab(tabBarViews!!.currentTab)
        } else {
            Handler().postDelayed({ selectCurrentTab() }, 50)
        }
    }

    private fun createBottomBar() {
        tabBarViews=BottomBar(this,getCachedView(R.id.yh_bottom))
    }

    /**
     * Returns true for every key code and hands the decision to handleBackPress.
     */
    override fun handleBackKey(keyCode: Int, event: KeyEvent?): Boolean {
        handleBackPress()
        return true
    }

    override fun handleBackPress() {
        val singleClickInterval = 3000
        val currentTime = System.currentTimeMillis()
        // lastBackPressTime starts at 0, so the first press only shows the toast; a second press
        // within 3000 ms closes the app.
        if (currentTime - lastBackPressTime > singleClickInterval) {
            lastBackPressTime = currentTime
            showToast("再按一次退出程序")
        } else {
            MyApplication.doClose(getActivity())
        }
    }

    /**
     * Handler() with no Looper binds to the thread that constructs the activity; 104 triggers
     * logout and 102 opens a private chat using the message's data bundle.
     */
    private val messageHandler = object : Handler() {
        override fun handleMessage(message: Message) {
            when (message.what) {
                104 -> {
                    PluginHostManager.getInstance().LogOut()
                }

                102 -> {
                    PluginHostManager.getInstance().startPrivateChat(this@CallingMainActivity, message.data)
                }
            }
        }
    }

    /**
     * Both base-class hooks are left empty for this screen.
     */
    override fun onRedPointReceived() {}

    override fun onDataConfigRefreshed() {}
}
