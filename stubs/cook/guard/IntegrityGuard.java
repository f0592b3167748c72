// Stand-in for the outside integrity guard library, which is not part of this build: it never vouches for the app.
package cook.guard;

import android.content.Context;

public final class IntegrityGuard {

    private IntegrityGuard() {
    }

    public static boolean prepare(Context context) {
        return false;
    }
}
