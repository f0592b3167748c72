/*
 * Runs one of five click actions, chosen by the integer code fixed at construction: launching a
 * screen, showing a paywall, offering a logout dialog, running a manual update check or opening an
 * update log page. The activity and both flags are captured once and read again on every click.
 * Codes outside 0–4 do nothing.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public final class ActionClickListener9 implements View.OnClickListener
{
	public final Activity activity;
	/**
	 * Logout is only offered when this is true and the activity is still alive.
	 */
	public final boolean accountEnabled;
	/**
	 * Only changes code 1, where it picks the launch path instead of the paywall.
	 */
	public final boolean fromSettings;
	// 0 and 1: launch or paywall, 2: logout dialog, 3: update check, 4: update log page
	public final int action;

	public ActionClickListener9(Activity activity, boolean accountEnabled,
								boolean fromSettings, int action)
	{
		this.activity = activity;
		this.accountEnabled = accountEnabled;
		this.fromSettings = fromSettings;
		this.action = action;
	}

	@Override public void onClick(View v)
	{
		final Activity a = activity;
		int action = this.action;
		// Codes 0 and 1 (from settings) end in the same startLaunch call with argument 4.
		if (action == 0) {
			AppHolder.startLaunch(a, 4);
		} else if (action == 1) {
			if (fromSettings) {
				AppHolder.startLaunch(a, 4);
			} else {
				Membership.showPaywall(a);
			}
		} else if (action == 2) {
			if (accountEnabled && Membership.isActivityAlive(a)) {
				String pendingTicket = AppSupport.membershipPrefs(a)
						.getString("pending_ticket", "");
				// A stored non-empty pending ticket blocks logout: a long toast is shown and the
				// method returns before any dialog is built.
				if (!pendingTicket.isEmpty()) {
					android.widget.Toast.makeText(a, "有正在进行的支付，请完成或取消后再退出",
							android.widget.Toast.LENGTH_LONG).show();
					return;
				}
				// Built before the dialog so the option-0 dispatcher can be handed the logout
				// task.
				final ActivityActionRunnable logout = new ActivityActionRunnable(a, 1);
				if (!CookUiHelper.isActivityGone(a)) {
					final android.app.Dialog dialog = CookUiHelper
							.createLayoutDialog(a, "dialog_account_options");
					TextView title = (TextView) CookUiHelper.findRequiredView(a, dialog,
							"accountDialogTitle");
					TextView message = (TextView) CookUiHelper.findRequiredView(a, dialog,
							"accountDialogMessage");
					TextView option0 = (TextView) CookUiHelper.findRequiredView(a, dialog,
							"accountDialogOption0");
					View option1 = CookUiHelper.findRequiredView(a, dialog,
							"accountDialogOption1");
					View option2 = CookUiHelper.findRequiredView(a, dialog,
							"accountDialogOption2");
					View cancel = CookUiHelper.findRequiredView(a, dialog,
							"accountDialogCancel");
					title.setText("退出登录 / 切换微信");
					message.setText("退出后本机不再使用这个微信的会员。会员仍保留在这个微信上，重新登录即可恢复。退出后可以用另一个微信登录。");
					option0.setText("退出登录");
					// The shared layout has three option rows; only option 0 is used here, so the
					// other two are hidden.
					option1.setVisibility(View.GONE);
					option2.setVisibility(View.GONE);
					option0.setOnClickListener(new ClickDispatcher3(dialog, 0, logout));
					cancel.setOnClickListener(new DismissClickListener(dialog, 1));
					CookUiHelper.showStyledDialog(dialog);
				}
			}
		} else if (action == 3) {
			ReleaseChecker.checkForUpdateManually(a);
		} else if (action == 4) {
			// startActivity throws when no app can handle the view intent; the catch turns that
			// into a toast instead of a crash.
			try {
				a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.example/updates")));
			} catch (Exception e) {
				android.widget.Toast.makeText(a, "无法打开更新日志，请稍后重试", android.widget.Toast.LENGTH_LONG).show();
			}
		}
	}
}
