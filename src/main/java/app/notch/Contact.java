/*
 * Holds a contact's key, display name, phone number and icon in final fields; construction fails
 * on a blank key, name or phone, checked in that order, while the icon is not checked.
 */
package app.notch;

import android.graphics.drawable.Drawable;

public final class Contact {
  public final String key;
  public final String name;
  public final String phone;
  public final Drawable icon;

  public Contact(String key, String name, String phone, Drawable icon) {
    SectionedListAdapter.requireNonBlank(key, "contact key");
    this.key = key;
    SectionedListAdapter.requireNonBlank(name, "contact name");
    this.name = name;
    SectionedListAdapter.requireNonBlank(phone, "contact phone");
    this.phone = phone;
    this.icon = icon;
  }
}
