/*
 * Settings screen for a logged-in user: it binds its rows in initViews, measures cache size on a
 * background thread and hands the result to a main-thread Handler, and sends each row click
 * through one shared listener. Phone-binding state is re-read from preferences on every onResume,
 * and the account and logout actions use that state. A version check sends request 113 and handles
 * the answer in onDataResult, which may open an update dialog. Rapid clicks on the title show the
 * channel. Rapid clicks on the root layout count down into a developer mode that reveals hidden
 * rows.
 */
package com.garnovan.eotvcsb.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.OtherUtilities;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.UpdateInfo;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.config.VersionConfig;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.module.base.activity.EmbedHtmlActivity;
import com.garnovan.eotvcsb.module.base.view.UpdateDialog;
import com.garnovan.eotvcsb.module.exchange.activity.CashSetActivity;
import com.garnovan.eotvcsb.module.user.activity.BlackListActivity;
import com.garnovan.eotvcsb.module.user.activity.PhoneBoundActivity;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import frame.net.http.HttpResponse;
import frame.util.CacheUtils;
import frame.prefs.PrefUtils;

import java.io.File;

import org.json.JSONObject;

public class SettingMainActivity extends BaseActivity {
	
    private ImageView backImg;
    private TextView titleTv,versionSmTv,versionTv,versionpTv,versionNewsTv,cacheSizeTv,phoneBoundTv,businessCooperationTv,buildTimeTv,pluginVersionTv;
    private RelativeLayout cleaningRl,accountSettingsRl,feedbackRl,versionRl,pluginVersionRl,outLoginRl,blackRl,agreementRl,privacyRl;
	private UpdateDialog updateDialog;
    private ImageView phoneBoundImg;
    private LinearLayout rootLl;
    private View showChannelView,serverSwitchRl,buildTimeRl;
    /**
     * Clicks counted since the first click of the current three-second title window; only that
     * first click's time is stored in lastTitleClickTime, so the window does not slide.
     */
    int titleClickCount;
    long lastTitleClickTime;
	private String boundPhoneNumber;
	private Boolean isPhoneBound = false;
	/**
	 * Starts at 10 because the static threshold is initialised before instance fields; it counts
	 * down toward developer mode.
	 */
	private int devClickRemaining = devClickThreshold;
	private long lastDevClickTime = 0L;
	/**
	 * Once true, every later quick click goes straight back to the developer-mode branch.
	 */
	private boolean devModeEnabled = false;
	private static int devClickThreshold = 10;
	private static long devClickIntervalMs = 1000L;


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound only on the else branch, inside initViews, and onResume and the
        // click handlers use those fields.
        if (MyApplication.user == null){
            ActivityJumper.jump(getContext(), SettingMainActivity.class);
            finish();
        }else{
            setContentView(R.layout.yh_setting_mian);
            initViews();
        }
     }
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Re-read on each resume, so returning from the phone-binding screen updates the label and
		// the account row's target without restarting this screen.
		if (!TextUtils.isEmpty(PrefUtils.getString("bound_phone_number"))) {
			isPhoneBound = true;
			boundPhoneNumber = PrefUtils.getString("bound_phone_number");
			phoneBoundTv.setText("账号设置");
			phoneBoundImg.setImageResource(R.drawable.setting_icon_account);
		}else {
			phoneBoundTv.setText("绑定登录手机号");
			phoneBoundImg.setImageResource(R.drawable.setting_icon_bind_phone);
			isPhoneBound = false;
		}
    }

    /**
     * Must run once only, because it starts cacheThread and a Thread cannot be started twice.
     */
    void initViews() {
        phoneBoundTv = (TextView) findViewById(R.id.setting_mian_phone_bound_tx);
        phoneBoundImg = (ImageView) findViewById(R.id.setting_mian_phone_bound_img);
        cacheSizeTv = (TextView) findViewById(R.id.setting_main_cacheSize);
        versionNewsTv = (TextView) findViewById(R.id.setting_main_version_news_tx);
        blackRl = (RelativeLayout) findViewById(R.id.setting_mian_black);
        titleTv = (TextView) findViewById(R.id.title);
        blackRl.setOnClickListener(clickListener);
        backImg = (ImageView) findViewById(R.id.setting_back_img);
        backImg.setOnClickListener(clickListener);
        cleaningRl = (RelativeLayout) findViewById(R.id.setting_mian_cleaning_rl);
        cleaningRl.setOnClickListener(clickListener);
         accountSettingsRl = (RelativeLayout) findViewById(R.id.setting_mian_accountsettings_rl);
		accountSettingsRl.setOnClickListener(clickListener);
        feedbackRl = (RelativeLayout) findViewById(R.id.setting_main_feedback_rl);
        feedbackRl.setOnClickListener(clickListener);
        versionSmTv=(TextView) findViewById(R.id.setting_main_version_sm_tx);
        versionTv=(TextView) findViewById(R.id.setting_main_version_tx);
        pluginVersionTv = findViewById(R.id.setting_plugin_version_tx);
		serverSwitchRl = findViewById(R.id.setting_server_switch_rl);
		serverSwitchRl.setOnClickListener(clickListener);
		((TextView) findViewById(R.id.setting_server_show_tv)).setText("当前服务器：" + HostCommUtils.getInstance().getmServerHost());

        showChannelView = findViewById(R.id.setting_main_show_channel_v);
        showChannelView.setOnClickListener(clickListener);
        rootLl = (LinearLayout) findViewById(R.id.setting_root_ll);
        rootLl.setOnClickListener(clickListener);

        agreementRl = findViewById(R.id.setting_main_agreement_rl);
        agreementRl.setOnClickListener(clickListener);
        privacyRl = findViewById(R.id.setting_main_privacy_rl);
        privacyRl.setOnClickListener(clickListener);
        outLoginRl = (RelativeLayout) findViewById(R.id.setting_mian_out_login);
        outLoginRl.setOnClickListener(clickListener);
        // The logout row is shown only when a config is loaded and both of its flags allow logout.
        if(MyApplication.dataConfig!=null && MyApplication.dataConfig.isLoginOutEnabled() && MyApplication.dataConfig.isPhoneBindRequired()) {
            outLoginRl.setVisibility(View.VISIBLE);
        }else {
            outLoginRl.setVisibility(View.GONE);
        }
        // The size string arrives later through the handler; until then the size label keeps its
        // layout value.
        cacheThread.start();
        versionTv.setText(""+MyApplication.getInstance().getVersionName());
        pluginVersionTv.setText(PluginHostManager.getInstance().getPluginVersion());
        versionpTv=(TextView) findViewById(R.id.setting_mian_versionp_tx);
        versionRl = (RelativeLayout) findViewById(R.id.setting_main_version_rl);
        versionRl.setOnClickListener(clickListener);
        pluginVersionRl = findViewById(R.id.setting_plubin_version_rl);
        pluginVersionRl.setOnClickListener(clickListener);
        // Shows the result of the last version check saved by onDataResult, so the badge appears
        // before any new check runs.
        String s = PrefUtils.getString("versionInfo", "");
        versionpTv.setText(s);
        if (s.equals("有最新版本")) {
            versionNewsTv.setVisibility(View.VISIBLE);
        }else {
            versionNewsTv.setVisibility(View.GONE);
        }
        buildTimeTv = findViewById(R.id.setting_build_time_tv);
        buildTimeRl = findViewById(R.id.setting_build_time_rl);
        if(!CheckUtils.stringIsEmpty("20-4-20 下午12:17@11eae9f0")) {
            buildTimeTv.setText("20-4-20 下午12:17@11eae9f0");
        }
		// A non-numeric version code is caught and leaves cooperationQq null, so the row stays
		// hidden. A code outside the four ranges also hides it; for example, 3061060 falls in the
		// first range and gets the first text.
		if(!MyApplication.isActualVip()){
			String cooperationQq = null;
			try{
				int vc = Integer.parseInt(VersionConfig.versionCode);
				if(vc >= 3061051 && vc <= 3061070 || vc >= 3061121 && vc <= 3061140){
					cooperationQq =  "商务合作QQ：100000001";
				}else if(vc >= 3061031 && vc <= 3061050 || vc >= 3061081 && vc <= 3061100){
					cooperationQq =  "商务合作QQ：100000002";
				}
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(cooperationQq)) {
				businessCooperationTv = (TextView) findViewById(R.id.setting_main_business_cooperation_tv);
				businessCooperationTv.setVisibility(View.VISIBLE);
				businessCooperationTv.setText(cooperationQq);
			}
		}

        // 3秒内连续点击标题，第10次时显示渠道号
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                // A click more than 3000 ms after the window start opens a new window with the
                // count at 0. The tenth click after that, all within three seconds of the first,
                // is the eleventh click in all and shows the toast exactly once, since the count
                // keeps rising past 10.
                if (time - lastTitleClickTime > 3000){
                    lastTitleClickTime = time;
                    titleClickCount = 0;
                } else {
                    titleClickCount++;
                    if (titleClickCount == 10){
                        Toast.makeText(getContext(), MyApplication.getUMENG_CHANNEL() + "", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    
    /**
     * Built with no looper argument while the activity is constructed, so it runs on the main
     * thread and may touch views. what 0 reports a failed measurement and what 1 carries the size
     * string in obj.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0: {
                    dismissLoading();
                    cacheSizeTv.setText("");
                    break;
                }
                case 1: {
                    dismissLoading();
                    String cacheSize = (String) msg.obj;
                    if (cacheSize == null) { cacheSizeTv.setText(""); } else { cacheSizeTv.setText(cacheSize); }
                    break;
                }
                default: break;
            }
        };
    };

    /**
     * Measures cache size off the main thread and always posts exactly one message. The cleaning
     * click also calls its run() directly on another thread to re-measure after clearing.
     */
    private Thread cacheThread = new Thread(){
        public void run() {
            try {
                String cacheSize = CacheUtils.getCacheSize(SettingMainActivity.this);
                handler.obtainMessage(1, cacheSize ).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(0).sendToTarget();
            }
        }
    };

    /**
     * Overrides the Context method. It removes only the direct children of a directory and then
     * the path itself, and returns true whatever the delete calls report.
     */
    @Override
	public boolean deleteFile(String path) {
	    File file = new File(path);
	    if (!file.exists()) {
            return true;
        } else if (file.isDirectory()) {
	        // Entries are not walked recursively, so a child that is a non-empty directory is not
	        // removed by its delete call.
	        for (String s : file.list()) {
	            File myFile = new File(file, s);
	            myFile.delete();
	        }
        }
	    // 删除最后的空文件夹或文件
	    file.delete();
        return true;
	}
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.setting_back_img:
                    finish();
                    break;
                case R.id.setting_mian_black:
                    openActivityAlt(BlackListActivity.class);
                    break;
                case R.id.setting_main_agreement_rl:
                    openActivityWithExtras(EmbedHtmlActivity.class,"html","http://dl.app.example/app_privacypolicy/agreement.html","title","用户注册协议");
                    break;
                case R.id.setting_mian_cleaning_rl:
                    showProgress("正在清理");
                    // Clearing and re-measuring run in order on one worker thread. The re-measure
                    // posts to the handler, which dismisses the loading indicator and shows the
                    // new size.
                    new Thread(){
                        @Override
                        public void run() {
                            CacheUtils.clearCache(SettingMainActivity.this);
                            // A direct run() call, not start(): cacheThread has already been
                            // started once in initViews.
                            cacheThread.run();
                        }
                    }.start();
                    break;
                case R.id.setting_mian_out_login:
                {
                    // A bound phone only changes the wording. Both confirming paths log out,
                    // relaunch the app's launch activity with CLEAR_TOP, reset the registration
                    // flag, remove the stored phone and finish this screen.
                    if(PrefUtils.contains("bound_phone_number")) {
                        new AlertDialog.Builder(SettingMainActivity.this)
                                .setTitle("注销当前账号")
                                .setMessage("确认注销当前账号吗？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MyApplication.loginOut();
                                        Intent i = getBaseContext().getPackageManager()
                                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        PrefUtils.putBoolean("is_regist_new", false);
                                        PrefUtils.remove("bound_phone_number");
                                        finish();
                                    }
                                }).show();
                    }else{
                        new AlertDialog.Builder(SettingMainActivity.this)
                                .setMessage("退出登录需要绑定手机号哦~")
                                .setNegativeButton("确定退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MyApplication.loginOut();
                                        Intent i = getBaseContext().getPackageManager()
                                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        PrefUtils.putBoolean("is_regist_new", false);
                                        PrefUtils.remove("bound_phone_number");
                                        finish();
                                    }
                                }).setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openActivity(PhoneBoundActivity.class);
                            }
                        }).show();
                    }
                }
                    break;
                case R.id.setting_main_feedback_rl:
	                openActivity(FeedBackActivity.class);
                    break;
				case R.id.setting_mian_accountsettings_rl:
					// isPhoneBound and boundPhoneNumber come from the last onResume; the bound
					// number is passed on to the cash settings screen.
					if(isPhoneBound){
						openActivity(CashSetActivity.class, "newBindPhone", boundPhoneNumber);
					}else{
						openActivity(PhoneBoundActivity.class);
					}
					break;
                case R.id.setting_main_privacy_rl:
                    openActivityWithExtras(EmbedHtmlActivity.class,"html","http://dl.app.example/app_privacypolicy/privacy.html","title","用户隐私协议");
                    break;
                case R.id.setting_main_show_channel_v:
                    new ChannelDialog(SettingMainActivity.this).show();
                    break;
                case R.id.setting_main_version_rl:
                    showLoading("updateVersions");
                    // The id 113 is what onDataResult matches to recognise the reply to this
                    // request.
                    ApiClient.forPlatform("android").request(getContext(), 113, "updateVersions");
                    break;
				case R.id.setting_plubin_version_rl:
					// Non-VIP users get no action from this row.
					if(MyApplication.isActualVip()){
						PluginHostManager.getInstance().installPlugin(SettingMainActivity.this, false);
					}
					break;
                case R.id.setting_root_ll:
                    handleDevModeClick();
                    break;
                default:
                    break;
            }
        }
    };

	private UpdateInfo info;
	@Override
	public void onDataResult(HttpResponse response, int id) {
		JSONObject json = response.getJson();
		// Only the reply to the version request is handled; a ret other than 0 shows the server's
		// msg.
		if (id == 113) {
			dismissLoading();
			if (json.optInt("ret") == 0) {
				info = ResponseParser.parseUpdateInfo(response.getJson());
				LogUtils.debug("xxx", info.getVersion() + "   当前" + MyApplication.getInstance().getVersionCode());
				// The server version is parsed as an integer and compared with the installed code.
				// For example, "3061060" against 3061050 counts as newer: it saves the
				// newer-version text and opens the dialog. An equal or lower value saves the
				// up-to-date text.
				if (Integer.valueOf(info.getVersion()) > MyApplication.getInstance().getVersionCode()) {
					PrefUtils.putString("versionInfo", "有最新版本");
					showUpdateDialog();
				} else {
					PrefUtils.putString("versionInfo", "已是最新版本");
				}
				// The saved text drives both the label and the red badge, in the same way as
				// initViews.
				String s = PrefUtils.getString("versionInfo", "");
				versionpTv.setText(s);
				if (s.equals("有最新版本")) {
					versionNewsTv.setVisibility(View.VISIBLE);
				}else {
					versionNewsTv.setVisibility(View.GONE);
				}
			} else {
				showToast(json.optString("msg"));
			}
		}
	}

	/**
	 * Needs info to be set first, which onDataResult does before calling this.
	 */
	void showUpdateDialog() {
		updateDialog = new UpdateDialog(getContext(), R.style.Dialog);
		updateDialog.contentText.setText(info.getContent());
		updateDialog.titleText.setText("版本更新");
		updateDialog.cancelButton.setOnClickListener(SettingMainActivity.this::onUpdateCancelClick);
		updateDialog.downloadButton.setOnClickListener(SettingMainActivity.this::onUpdateDownloadClick);
		updateDialog.setOnKeyListener(SettingMainActivity.this::onUpdateDialogKey);
		updateDialog.show();
	}

	private void onUpdateCancelClick(View v) {
		// For a forced update, cancelling closes the app through doClose instead of simply hiding
		// the dialog.
		if (info.isForceUpdate()) {
			MyApplication.doClose(getContext());
			updateDialog.dismiss();
		} else {
			updateDialog.dismiss();
		}
	}

	/**
	 * The dialog is dismissed only after an activity has been started for the download link.
	 */
	private void onUpdateDownloadClick(View v) {
		try {
			Uri uri = Uri.parse(info.getDownloadUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			// Nothing opens the link: say so and keep the dialog, so a forced update is not skipped.
			showToast("无法打开下载链接");
			return;
		}
		updateDialog.dismiss();
	}

	/**
	 * Returning true consumes every key, Back included, so a forced-update dialog cannot be closed
	 * by keys. A non-forced one returns false and keeps the default key handling.
	 */
	private boolean onUpdateDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return info.isForceUpdate();
	}

	// 快速连续点击根布局进入开发者模式
	private void handleDevModeClick() {
		// With a 1000 ms interval, a slow click resets the count to 10 without counting itself.
		// Ten quick clicks after it bring the count down 9, 8, 7, 6 silently, then 5 to 1 with a
		// hint, and 0 enables developer mode, which is eleven clicks in all.
		long now = System.currentTimeMillis();
		if (now - lastDevClickTime > devClickIntervalMs) {
			devClickRemaining = devClickThreshold;
		} else {
			if (devModeEnabled) {
				// In developer mode a quick click sets the count to 0 and the decrement makes it
				// -1. That is below 6 and not above 0, so the reveal branch runs again.
				devClickRemaining = 0;
			}
			devClickRemaining--;
			if(devClickRemaining < 6) {
				showDevModeHint();
			}
		}
		// Stored after each click, so the interval is measured between consecutive clicks rather
		// than from the first click.
		lastDevClickTime = now;
	}

	private void showDevModeHint() {
		// A positive count means more clicks are still needed. Zero or less reveals the plugin,
		// build-time and server rows, then resets the count to 10 for the next cycle.
		if (devClickRemaining > 0) {
			OtherUtilities.showToastText(SettingMainActivity.this, "还需点击" + devClickRemaining + "次，进入开发者模式");
		} else {
			pluginVersionRl.setVisibility(View.VISIBLE);
			buildTimeRl.setVisibility(View.VISIBLE);
			serverSwitchRl.setVisibility(View.VISIBLE);
			OtherUtilities.showToastText(this, "您已处于开发者模式");
			devModeEnabled = true;
			devClickRemaining = devClickThreshold;
		}
	}

}
