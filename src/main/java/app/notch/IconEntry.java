/*
 * Immutable holder pairing a drawable icon with a label and subtitle. Note that the constructor
 * takes the icon first, before the two strings.
 */
package app.notch;

import android.graphics.drawable.Drawable;

public final class IconEntry {
	
	public final String label;
	public final Drawable icon;
	public final String subtitle;
	
	public IconEntry(Drawable icon, String label, String subtitle) {
		this.label = label;
		this.icon = icon;
		this.subtitle = subtitle;
	}

}
