/*
 * Adapter that converts numbers for G80 by type: 0 as doubles, 1 as floats, and any other type as
 * always null. A null value is written with r(). When reading, if E() reports 9, A() is called and
 * null is returned instead of a number.
 */
package app.notch;

import java.io.IOException;

import app.notch.CQ;
import app.notch.G80;
import app.notch.NV;
import app.notch.VS;
import app.notch.ZS;

public final class NullableNumberAdapter extends G80 {

    public final int typeId;

    public NullableNumberAdapter(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public Object b(VS in) throws NV {
        switch (this.typeId) {
            case 0: {
                if (in.E() == 9) {
                    in.A();
                    return null;
                }
                return Double.valueOf(in.v());
            }
            case 1: {
                if (in.E() == 9) {
                    in.A();
                    return null;
                }
                // v() is read as a double and narrowed, so values beyond float range become
                // infinity.
                return Float.valueOf((float) in.v());
            }
            default: {
                in.K();
                return null;
            }
        }
    }

    @Override
    public void c(ZS out, Object nr) throws IOException {
        switch (this.typeId) {
            case 0: {
                Number nr2 = (Number) nr;
                if (nr2 == null) {
                    out.r();
                    return;
                }
                double asDouble = nr2.doubleValue();
                CQ.a(asDouble);
                out.w(asDouble);
                return;
            }
            case 1: {
                Number nr2 = (Number) nr;
                if (nr2 == null) {
                    out.r();
                    return;
                }
                float asFloat = nr2.floatValue();
                CQ.a(asFloat);
                // An existing Float is passed on as is; any other Number is boxed from its
                // narrowed value, e.g. Double 1.5 becomes Float 1.5.
                out.y(nr2 instanceof Float ? nr2 : Float.valueOf(asFloat));
                return;
            }
            default: {
                out.r();
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.typeId) {
            // Only type 2 gives a name of its own; types 0 and 1 use the inherited text.
            case 2: {
                return "AnonymousOrNonStaticLocalClassAdapter";
            }
            default: {
                return super.toString();
            }
        }
    }
}
