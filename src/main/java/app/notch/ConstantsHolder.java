/*
 * Holds one shared InstallerCallback instance built with argument 7.
 */
package app.notch;

public final class ConstantsHolder {

	public static final InstallerCallback defaultSpec = new InstallerCallback(7);

}
