/*
 * Supplies the end icon of a text field that shows or hides a password. The click listener is a
 * dispatcher created once. The icon is the default eye drawable unless the constructor receives a
 * non-zero resource. Visibility is read from the attached EditText: text counts as visible unless
 * a password transformation is set. setEditText and onAttach both refresh the icon state so that
 * it matches the field.
 */
package app.notch;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.telrevia.cook.R;

public final class PasswordToggleEndIconDelegate extends EndIconDelegate {
  public EditText editText;
  public int iconRes;
  public final ClickDispatcher5 clickListener;

  public PasswordToggleEndIconDelegate(AccessibilityHost accessibilityHost, int customIconRes) {
    super(accessibilityHost);
    iconRes = R.drawable.design_password_eye;
    clickListener = new ClickDispatcher5(this, 28);
    // Zero means no custom icon, so the default is kept.
    if (customIconRes != 0) {
      iconRes = customIconRes;
    }
  }

  @Override
  public final void onAttach() {
    refreshIconState();
  }

  @Override
  public final int getContentDescriptionRes() {
    return R.string.password_toggle_content_description;
  }

  @Override
  public final int getIconRes() {
    return iconRes;
  }

  @Override
  public final View.OnClickListener getClickListener() {
    return clickListener;
  }

  @Override
  public final boolean shouldShowIcon() {
    return true;
  }

  @Override
  public final boolean isPasswordVisible() {
    EditText editText = this.editText;
    // With no EditText attached, this reports the password as visible.
    return !(editText != null && (editText.getTransformationMethod() instanceof PasswordTransformationMethod));
  }

  @Override
  public final void setEditText(EditText editText) {
    this.editText = editText;
    refreshIconState();
  }

  @Override
  public final void maskPasswordIfNeeded() {
    EditText editText = this.editText;
    if (editText != null) {
      // Only these four input type values get masked; other fields keep their current
      // transformation.
      if (editText.getInputType() == 16
          || editText.getInputType() == 128
          || editText.getInputType() == 144
          || editText.getInputType() == 224) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }
    }
  }

  @Override
  public final void hidePassword() {
    EditText editText = this.editText;
    if (editText != null) {
      // Masks the text regardless of input type, unlike maskPasswordIfNeeded.
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
  }
}
