/*
 * Backs the calling screen's data: each method builds an ApiRequest, passes it to
 * BaseModel.request with a callback, and reports the outcome by sending a numbered Message through
 * sendMessage. loadCallingPage fills the hotAnchors list that getCallingList hands out by
 * reference, and meetLogin sets up the host library's user, IM connection and chat identity. The
 * latest request id is kept so release can cancel it.
 */
package com.garnovan.eotvcsb.module.calling.model

import android.net.Uri
import android.os.Handler

import com.boblive.host.utils.HostCommUtils
import com.boblive.host.utils.UserMode
import com.boblive.host.utils.common.MessageUtils
import com.boblive.host.utils.mode.BaseModel
import com.boblive.host.utils.mode.HttpType
import com.boblive.host.utils.mvp.model.IModelCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garnovan.eotvcsb.module.base.request.ApiRequest
import com.garnovan.eotvcsb.module.calling.data.CallingData
import com.garnovan.eotvcsb.utils.MyApplication
import com.garnovan.eotvcsb.utils.PluginHostManager

import io.rong.imlib.model.UserInfo

import org.json.JSONObject

class CallingModelImpl(handler: Handler) : BaseModel(handler), CallingModel {

    companion object {
        /**
         * Sent as pagesize on every page request.
         */
        private const val PAGE_SIZE = 30
    }

    /**
     * getCallingList returns this same instance, so callers see later clears and appends made by
     * loadCallingPage.
     */
    private val hotAnchors = ArrayList<CallingData>()

    private val anchorList = ArrayList<CallingData>()
    /**
     * Overwritten by whichever request started last, so release cancels only that one.
     */
    private var mRequestId: String = ""
    private var preLiveRequestId: String = ""

    override fun getCallingList(): ArrayList<CallingData> {
        return hotAnchors
    }

    /**
     * Page 1 replaces the list and higher pages append to it.
     */
    override fun loadCallingPage(pageNum: Int, lastId: String) {
        // lastId travels as pageId. E.g. page 1 with 30 results empties the list then adds 30; a
        // following page 2 with 12 results makes it 42.
        mRequestId = request(
            ApiRequest().apply {
                setUrl("spectator/plaza/getHotAnchors.do")
                paramsMap["pagenum"] = pageNum.toString()
                paramsMap["pagesize"] = PAGE_SIZE.toString()
                paramsMap["pageId"] = lastId
            },
            object : IModelCallback<ApiRequest> {
                override fun callbackOk(bean: ApiRequest?, state: Int, json: JSONObject?) {
                    if(pageNum==1){
                        hotAnchors.clear()
                    }
                    val anchorArray = json!!.getJSONArray("result")
                    // An empty result array adds nothing but still counts as success.
                    if(anchorArray.length()>0){
                        for (i in 0 until anchorArray.length()){
                            hotAnchors.add(CallingData(anchorArray.getJSONObject(i)))
                        }
                    }
                    // 0 signals a loaded page; each failure callback sends 1 and leaves hotAnchors
                    // untouched.
                    sendMessage(MessageUtils.getMessage(0))
                }

                override fun callbackError(bean: ApiRequest?, state: Int) {
                    sendMessage(MessageUtils.getMessage(1))
                }

                override fun callbackResolveError(bean: ApiRequest?, state: Int) {
                    sendMessage(MessageUtils.getMessage(1))

                }

                override fun callbackHttpSystemError(bean: ApiRequest?, state: Int) {
                    sendMessage(MessageUtils.getMessage(1))

                }

            }
        )
    }

    /**
     * Logs in to the host library (noss/meetLogin.do): it stores the result JSON, sets the user mode,
     * connects IM and sets the chat user. Success sends 4, any failure 5.
     */
    override fun meetLogin() {
        val bean = ApiRequest()
        // Sends no session; MyApplication.user must be set before this is called.
        bean.setIsUseSession(false)
            .setUrl("noss/meetLogin.do")
            .setApiType(HttpType.MEET_LOGIN)
            .put("userId", MyApplication.user.userId.toString())
            .put("token", MyApplication.user.token)
            .put("channel", MyApplication.getUMENG_CHANNEL())
            .put("imei", MyApplication.phoneInfo.imei)
            .put("useStrategy", "1")

        mRequestId = request(bean, object : IModelCallback<ApiRequest> {
            override fun callbackOk(bean: ApiRequest, state: Int, json: JSONObject) {
                val loginInfoJson = json.getJSONObject("result").toString()
                // The raw result JSON is saved to the plugin config before parsing, so it is
                // stored even if the Gson step below fails.
                PluginHostManager.getInstance().getConfig().put("login_info_json", loginInfoJson)
                val gson = Gson()
                val userMode: UserMode = gson.fromJson(loginInfoJson, object : TypeToken<UserMode>() {}.type)
                HostCommUtils.getInstance().setmUserMode(userMode)
                HostCommUtils.getInstance().connectRongIM(PluginHostManager.getInstance().getContext2())
                // The chat identity uses the parsed mode's rcId, nickname and avatar URL, after
                // the mode is handed to HostCommUtils and the IM connection is started.
                val userInfo: UserInfo = UserInfo(userMode.rcId, userMode.nickname, Uri.parse(userMode.avatar))
                HostCommUtils.getInstance().setCurChatUserInfo(userInfo)

                sendMessage(MessageUtils.getMessage(4))
            }

            override fun callbackError(bean: ApiRequest, state: Int) {
                sendMessage(MessageUtils.getMessage(5))
            }

            override fun callbackResolveError(bean: ApiRequest, state: Int) {
                sendMessage(MessageUtils.getMessage(5))
            }

            override fun callbackHttpSystemError(bean: ApiRequest, state: Int) {
                sendMessage(MessageUtils.getMessage(5))
            }

        })
    }

    override fun release() {
        // The qualified super picks CallingModel's release implementation before the tracked
        // requests are cancelled.
        super<CallingModel>.release()
        cancelRequest(mRequestId)
        cancelRequest(preLiveRequestId)
    }
}
