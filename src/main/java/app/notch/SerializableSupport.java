/*
 * Serializable final subclass of PlatformBridge that declares no members of its own.
 */
package app.notch;

import java.io.Serializable;

public final class SerializableSupport extends PlatformBridge implements Serializable {}
