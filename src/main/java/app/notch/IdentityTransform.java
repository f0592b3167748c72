/*
 * Shared stateless m80 whose a adds nothing to the digest and whose b returns the given y20
 * unchanged, ignoring the width and height.
 */
package app.notch;

import android.content.Context;

import java.security.MessageDigest;

import app.notch.m80;
import app.notch.y20;

public final class IdentityTransform implements m80 {

    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override
    public final void a(MessageDigest digest) {
    }

    @Override
    public final y20 b(Context context, y20 provider, int outWidth, int outHeight) {
        return provider;
    }
}
