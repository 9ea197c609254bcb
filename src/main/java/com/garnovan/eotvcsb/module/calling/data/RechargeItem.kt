/*
 * Parses one recharge option from JSON on construction: diamonds, pay_amount and poid are required
 * and getString throws JSONException when any is absent, copywriting falls back to empty, and
 * selected is left for callers to toggle.
 */
package com.garnovan.eotvcsb.module.calling.data

import org.json.JSONObject

class RechargeItem(obj: JSONObject) {
    var diamonds: String = ""
        private set

    var payAmount: String = "0.00"
        private set

    var poid: String = ""
        private set

    var copywriting: String = ""
        private set

    var selected: Boolean = false

    init {
        parseJson(obj)
    }

    private fun parseJson(obj: JSONObject) {
        diamonds = obj.getString("diamonds")
        payAmount = obj.getString("pay_amount")
        poid = obj.getString("poid")
        copywriting = obj.optString("copywriting")
    }
}
