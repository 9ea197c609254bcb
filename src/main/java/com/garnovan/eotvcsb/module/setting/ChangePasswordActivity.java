/*
 * Lets a logged-in user change their password. Without a user, it sends them to login and closes
 * at once. The change button checks that both fields are filled and that the new password passes
 * ImageUrls.isPasswordValid. It then sends request 111, and onDataResult closes the screen on
 * success or shows the server's message. The eye icon switches the new-password field between
 * hidden and plain text, with its tag holding the current state.
 */
package com.garnovan.eotvcsb.module.setting;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.module.user.activity.FindPassActivity;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.json.JSONObject;

import frame.net.http.HttpResponse;

/**
 * 修改密码
 *
 * 修改密码界面
 * 
 */
public class ChangePasswordActivity extends BaseActivity {

	/**
	 * 顶部返回条
	 */
	private LinearLayout backLayout;
	/**
	 * 显示密码按钮
	 */
	private ImageView pswImg;
	/**
	 * 输入新密码框
	 */
	private EditText newPswEt;
	/**
	 * 输入旧密码框
	 */
	private EditText oldPswEt;
	/**
	 * 返回按钮
	 */
	private Button backBtn;
	/**
	 * 修改密码按钮
	 */
	private Button changeBtn;
	/**
	 * 忘记密码
	 */
	private TextView forgetpaw_tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning before setContentView means no views are found and no listeners are attached
		// on this path.
		if (MyApplication.user == null) {

			ActivityJumper.jumpToLogin(getActivity(), ChangePasswordActivity.class);
			finish();

			return;
		}

		setContentView(R.layout.yh_setting_changepassword);
		initViews();
	}

	/**
	 * 初始化页面控件
	 */
	void initViews() {

		backLayout = (LinearLayout) this.findViewById(R.id.setting_changepassword_back_ly);

		backLayout.setOnClickListener(clickListener);
		pswImg = (ImageView) this.findViewById(R.id.change_pass_new_img);
		newPswEt = (EditText) this.findViewById(R.id.change_pass_new_et);
		oldPswEt = (EditText) this.findViewById(R.id.change_pass_old_et);
		pswImg.setOnClickListener(clickListener);

		backBtn = (Button) this.findViewById(R.id.setting_changepassword_back_btn);
		backBtn.setOnClickListener(clickListener);
		changeBtn = (Button) this.findViewById(R.id.setting_changepassword_change_btn);
		changeBtn.setOnClickListener(clickListener);
		forgetpaw_tx = (TextView) this.findViewById(R.id.setting_changepassword_forgetpaw_tx);
		forgetpaw_tx.setOnClickListener(clickListener);
	}

	/*
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		// One listener serves every clickable view. The back bar and the back button share a case
		// and both simply finish the screen.
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.setting_changepassword_back_ly:
			case R.id.setting_changepassword_back_btn:

				finish();
				break;

			case R.id.setting_changepassword_forgetpaw_tx:
				// The current screen is finished after opening the find-password screen, so going
				// back from there does not return here.
				openActivity(FindPassActivity.class);
				finish();
				break;
			case R.id.change_pass_new_img:
				// The tag is null until the first tap, which takes the else branch and masks the
				// field. After that, true means masked, and a tap then shows plain text.
				Boolean masked = (Boolean) pswImg.getTag();
				if (masked != null && masked) {
					pswImg.setTag(false);
					newPswEt.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pswImg.setTag(true);
					newPswEt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Moves the cursor back to the end of the text after the display mode changes.
				newPswEt.setSelection(newPswEt.getText().length());
				break;

			case R.id.setting_changepassword_change_btn:
				String  newpsd = newPswEt.getText().toString().trim();
				// Fields are trimmed before the empty check, so input made only of spaces counts
				// as missing. The old password is checked before the new one.
				if (oldPswEt.getText().toString().trim().equals("")) {
					showToast("输入旧密码");
				} else if (newpsd.equals("")) {
					showToast("输入新密码");
				} else {
					boolean pass = ImageUrls.isPasswordValid(newpsd);
					if (!pass) {
						// The toast gives the rule as 6 to 16 characters of digits, letters and
						// underscore.
						showToast("密码长度6-16位，格式为数字字母下划线，不能有特殊字符");
						// Returns before showLoading, so a rejected password leaves no spinner to
						// dismiss.
						return;
					}
					// The loading tag matches the request tag "ChangePassword".
					showLoading("修改中...", "ChangePassword");
					ApiClient
							.changePassword(oldPswEt.getText().toString().trim(), newPswEt.getText().toString().trim())
							.send(getActivity(), 111, "ChangePassword");
				}
				break;
			}

		}
	};


	@Override
	public void onDataResult(HttpResponse serverResponse, int cmd) {
		// The loading indicator is dismissed for every response, whatever its cmd.
		dismissLoading();

		if (cmd == 111) {
			JSONObject con = serverResponse.getJson();
			// optInt returns 0 when "ret" is absent, so such a response takes the success branch.
			if (con.optInt("ret") == 0) {
				showToast("修改成功");
				finish();
			} else {
				showToast(con.optString("msg"));
			}

		}
	}
}
