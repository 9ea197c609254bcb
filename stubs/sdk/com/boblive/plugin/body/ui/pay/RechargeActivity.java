// Stand-in for the video plugin's recharge screen class (com.boblive.plugin.body.ui.pay.RechargeActivity):
// the plugin is another program; the app only compares its class name with the top activity's.
package com.boblive.plugin.body.ui.pay;

public class RechargeActivity {
}
