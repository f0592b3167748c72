/*
 * Drives a settings screen over an already inflated content view. The constructor looks up every
 * child view by resource name through SiriSettings.findXiaomiView, attaches click listeners, and
 * finally binds the first NotificationModel. bindModel can be called again to refresh the
 * switches, the charge row, the status text and the rebuilt item list, and it stores the model in
 * currentModel for the item rows. Confirmation dialogs go through showConfirm, which is gated by
 * dialogAllowed and closed. close() dismisses any open dialog and turns later bindModel and
 * showConfirm calls into no-ops.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Implements AutoCloseable so owners can release the panel with close(), which is idempotent.
 */
public final class IslandSettingsPanel implements AutoCloseable {
  public final Activity activity;
  public final IslandHider listener;
  public final LinearLayout itemContainer;
  public final TextView statusText;
  public final ImageView masterSwitch;
  public final View chargeRow;
  public final ImageView chargeSwitch;
  public final TextView chargeLabel;
  public final TextView chargeStatus;
  public final View rememberRow;
  public final ImageView rememberSwitch;
  /**
   * Last model passed to bindModel; it is assigned before the rows are built and read when each
   * row's enabled state is computed.
   */
  public NotificationModel currentModel;
  /**
   * At most one dialog is tracked: showConfirm overwrites it after dismissing the old one, and
   * updateDialogAllowed(false) dismisses and clears it.
   */
  public Dialog confirmDialog;
  public boolean dialogAllowed = true;
  /**
   * Once set by close() it is never reset here, so the panel cannot be reopened.
   */
  public boolean closed;

  public IslandSettingsPanel(
      Activity activity, View contentView, NotificationModel model, IslandHider listener) {
    this.activity = activity;
    this.listener = listener;
    // Each lookup is cast directly, so a view of another type under that name throws
    // ClassCastException while the panel is being built.
    itemContainer = (LinearLayout)SiriSettings.findXiaomiView(contentView, "cook_system_island_list");
    statusText = (TextView)SiriSettings.findXiaomiView(contentView, "cook_system_island_status");
    masterSwitch = (ImageView)SiriSettings.findXiaomiView(contentView, "cook_system_island_master_switch");
    chargeRow = SiriSettings.findXiaomiView(contentView, "cook_native_charge_island_row");
    chargeSwitch = (ImageView)SiriSettings.findXiaomiView(contentView, "cook_native_charge_island_switch");
    chargeLabel = (TextView)SiriSettings.findXiaomiView(contentView, "cook_native_charge_system_label");
    chargeStatus = (TextView)SiriSettings.findXiaomiView(
        contentView, "cook_native_charge_island_status");
    rememberRow = SiriSettings.findXiaomiView(contentView, "cook_system_island_remember_row");
    rememberSwitch = (ImageView)SiriSettings.findXiaomiView(
        contentView, "cook_system_island_remember_switch");

    // One listener instance serves both the row and its switch, so tapping either has the same
    // effect.
    ToggleClickListener2 rememberClick = new ToggleClickListener2(this, listener, 0);
    rememberRow.setOnClickListener(rememberClick);
    rememberSwitch.setOnClickListener(rememberClick);
    SiriSettings.findXiaomiView(contentView, "cook_system_island_back")
        .setOnClickListener(new ActionClickListener5(listener, 0));
    SiriSettings.findXiaomiView(contentView, "cook_system_island_access")
        .setOnClickListener(new ActionClickListener5(listener, 1));
    SiriSettings.findXiaomiView(contentView, "cook_system_island_refresh")
        .setOnClickListener(new ActionClickListener5(listener, 2));
    SiriSettings.findXiaomiView(contentView, "cook_system_island_restore_all")
        .setOnClickListener(new ToggleClickListener2(this, listener, 1));

    // The master row and the master switch share one ClickDispatcher5 built with this panel and
    // 20.
    ClickDispatcher5 masterClick = new ClickDispatcher5(this, 20);
    SiriSettings.findXiaomiView(contentView, "cook_system_island_master_row")
        .setOnClickListener(masterClick);
    masterSwitch.setOnClickListener(masterClick);

    ToggleClickListener2 chargeClick = new ToggleClickListener2(this, listener, 2);
    chargeRow.setOnClickListener(chargeClick);
    chargeSwitch.setOnClickListener(chargeClick);
    // Runs last because it reads every view field assigned above; closed is still false here, so
    // the first bind always happens.
    bindModel(model);
  }

  public void updateDialogAllowed(boolean allowed) {
    // Allowed is ANDed with !closed, so updateDialogAllowed(true) after close() still leaves
    // dialogs disabled.
    dialogAllowed = allowed && !closed;
    if (!dialogAllowed && confirmDialog != null) {
      confirmDialog.dismiss();
      confirmDialog = null;
    }
  }

  @Override
  public void close() {
    if (closed) {
      return;
    }
    // Disables dialogs before marking closed; a second close() returns at the guard above.
    updateDialogAllowed(false);
    closed = true;
  }

  public void bindModel(NotificationModel model) {
    if (closed) {
      return;
    }
    currentModel = model;
    setSwitchState(masterSwitch, model.masterEnabled, model.masterEnabled ? "已开启" : "已关闭");
    // The remember row is only dimmed to 0.62 alpha when master is off; its click listener stays
    // attached.
    rememberRow.setAlpha(model.masterEnabled ? 1.0F : 0.62F);
    setSwitchState(rememberSwitch, model.rememberEnabled, model.rememberEnabled ? "已开启" : "已关闭");
    chargeLabel.setText(model.chargeText);
    // GONE also removes the row from layout, not just from sight.
    chargeRow.setVisibility(model.chargeRowVisible ? View.VISIBLE : View.GONE);
    chargeRow.setAlpha(model.masterEnabled ? 1.0F : 0.62F);
    setSwitchState(
        chargeSwitch,
        model.autoHidden,
        model.autoHidden ? "已自动隐藏" : "未自动隐藏");
    // The wording depends on autoHidden, and on accessibilityConnected only when autoHidden is
    // true.
    chargeStatus.setText(
        model.autoHidden
            ? StringFormatter.concat(
                "已启用 · ",
                model.accessibilityConnected ? "无障碍已连接" : "等待无障碍服务连接",
                " · 接电时自动横向消除")
            : "SystemUI 内部事件 · 不改变充电状态");
    // Missing notification access takes priority over the master state: with access false and
    // master true, the first message is shown.
    statusText.setText(
        !model.notificationAccessGranted
            ? "系统充电岛由无障碍处理；通知型系统岛仍需开启“通知使用权”。"
            : model.masterEnabled
            ? "兼容性工具已开启，可按具体系统通知逐项强制隐藏。"
            : "请优先使用系统设置；仅在系统开关无法覆盖时启用本工具。");
    LinearLayout container = itemContainer;
    // The list is rebuilt from scratch on every bind, so old item views and their ClickAction
    // listeners are dropped.
    container.removeAllViews();
    // An empty list gets a single placeholder whose text depends on notificationAccessGranted, and
    // the return skips the item loop.
    if (model.items.isEmpty()) {
      // Inflates with attachToRoot false so the container's layout params apply, while the view is
      // still added explicitly afterwards.
      View emptyView = LayoutInflater.from(activity)
          .inflate(
              SiriSettings.getXiaomiResId(
                  activity, "layout", "item_cook_system_island_empty"),
              container, false);
      ((TextView)SiriSettings.findXiaomiView(
              emptyView, "cook_system_island_empty_text"))
          .setText(
              model.notificationAccessGranted
                  ? "暂未检测到可处理的系统通知\n请先触发静音、热点、音乐或设备连接状态，再返回刷新"
                  : "连接通知监听服务后再刷新");
      container.addView(emptyView);
      return;
    }
    for (NotificationRecord3 item : (List<NotificationRecord3>)model.items) {
      View itemView = LayoutInflater.from(activity)
          .inflate(
              SiriSettings.getXiaomiResId(
                  activity, "layout", "item_cook_system_island_notification"),
              container, false);
      ImageView icon = (ImageView)SiriSettings.findXiaomiView(
          itemView, "cook_system_island_item_icon");
      TextView appName = (TextView)SiriSettings.findXiaomiView(
          itemView, "cook_system_island_item_app");
      TextView title = (TextView)SiriSettings.findXiaomiView(
          itemView, "cook_system_island_item_title");
      TextView detail = (TextView)SiriSettings.findXiaomiView(
          itemView, "cook_system_island_item_detail");
      View tag = SiriSettings.findXiaomiView(
          itemView, "cook_system_island_item_hidden");
      ImageView statusSwitch = (ImageView)SiriSettings.findXiaomiView(
          itemView, "cook_system_island_item_switch");
      appName.setText(item.text);
      title.setText(item.subText);
      // With an empty channelId only the title is shown; channelId "c1" and title "t" give
      // "c1\nt". channelId must be non-null for isEmpty.
      detail.setText(
          item.channelId.isEmpty() ? item.title : item.channelId + "\n" + item.title);
      tag.setVisibility(item.ongoing ? View.VISIBLE : View.GONE);
      // Falls back to a named drawable when the record carries no icon.
      if (item.icon != null) {
        icon.setImageDrawable(item.icon);
      } else {
        icon.setImageResource(
            SiriSettings.getXiaomiResId(
                activity, "drawable", "icon_new_home_notification"));
      }
      // Same object as model, since the field was set at the top of this call.
      NotificationModel currentModel = this.currentModel;
      // Hidden items stay togglable even when the master switch is off.
      boolean enabled = currentModel.notificationAccessGranted
          && (item.ongoing || currentModel.masterEnabled);
      // The switch shows item.ongoing as its on state. With access granted and master off, an
      // ongoing item stays enabled, while a non-ongoing one gets a 0.35 switch and a 0.62 row.
      setSwitchState(statusSwitch, item.ongoing, item.ongoing ? "已隐藏" : "未隐藏");
      statusSwitch.setAlpha(enabled ? 1.0F : 0.35F);
      itemView.setAlpha(enabled ? 1.0F : 0.62F);
      itemView.setEnabled(enabled);
      // One ClickAction, carrying the computed enabled flag and the item, serves both the row and
      // its switch.
      ClickAction clickAction = new ClickAction(this, enabled, item, 3);
      itemView.setOnClickListener(clickAction);
      statusSwitch.setOnClickListener(clickAction);
      container.addView(itemView);
    }
  }

  /**
   * Resolves the on or off drawable by name at run time and sets the accessibility description.
   */
  public void setSwitchState(ImageView switchView, boolean on, String description) {
    switchView.setImageResource(
        SiriSettings.getXiaomiResId(
            activity, "drawable", on ? "switch_on_new" : "switch_off_new"));
    switchView.setContentDescription(description);
  }

  public void showConfirm(
      String title, String message, String confirmLabel, Runnable cancelled, Runnable confirmed) {
    // Returns silently when dialogs are disallowed or the panel is closed, so neither runnable
    // ever runs in that case.
    if (!dialogAllowed || closed) {
      return;
    }
    if (confirmDialog != null) {
      confirmDialog.dismiss();
    }
    // Both callbacks are wrapped in GuardedTask2 with this panel, index 0 for confirm and 1 for
    // cancel.
    GuardedTask2 confirmAction = new GuardedTask2(this, confirmed, 0);
    GuardedTask2 cancelAction = new GuardedTask2(this, cancelled, 1);
    // The cancel label and cancel action are passed before the confirm label and confirm action.
    confirmDialog = Preconditions.showConfirmDialog(
        activity,
        title,
        message,
        "取消",
        confirmLabel,
        cancelAction,
        confirmAction);
  }
}
