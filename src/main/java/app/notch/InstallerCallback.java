package app.notch;

import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.zentenix.notchscreenview.customthemeviews.MyThemeNavigationView;

import okhttp3.Protocol;

import java.io.EOFException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import androidx.appcompat.view.menu.MenuBuilder;
import okio.Buffer;

/**
 * Behaviour is picked by the int type fixed at construction; each interface method switches on it
 * or ignores it.
 */
public class InstallerCallback implements ValueProvider2, ProfileDiagnostics, Renderer, DigestUpdater, ResourceLoader2, MenuBuilder.Callback {
    public final int type;

    public InstallerCallback(int i) {
        this.type = i;
    }

    /**
     * Always has type 21. The controller built for the SDK level is not kept, so only its
     * constructor's effects remain.
     */
    public InstallerCallback(View view) {
        this.type = 21;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new ViewControllerApi30(view, 17).view = view;
        } else {
            new ViewControllerCompat(view, 17);
        }
    }

    /**
     * Always has type 5; the view argument is not stored.
     */
    public InstallerCallback(MyThemeNavigationView view) {
        this.type = 5;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return true;
    }

    @Override
    public void onResultReceived(int resultCode, Serializable info) {
        // Type 10 reports nothing at all.
        if (this.type == 10) {
            return;
        }
        // Codes not listed below are logged with an empty message.
        String str = "";
        switch (resultCode) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 are failures, and info is cast to Throwable. A non-Throwable info with
        // these codes throws ClassCastException.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", str, (Throwable) info);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    @Override
    public Renderer setAlpha(int i) {
        return this;
    }

    @Override
    public Renderer setShadowEnabled(boolean z) {
        return this;
    }

    @Override
    public void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest) {
    }

    private final void reset2() {
    }

    private final void ignoreResult(int resultCode, Serializable info) {
    }

    @Override
    public Renderer copy() {
        return this;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
    }

    public boolean matchesQuery(CharSequence charSequence) {
        return false;
    }

    @Override
    public Object getValue() {
        // Type 2 yields a PoolItem. Every other type yields a new SHA-256 DigestContainer on each
        // call, and the checked NoSuchAlgorithmException is rethrown unchecked.
        switch (this.type) {
            case 2:
                return new PoolItem();
            default:
                try {
                    return new DigestContainer(MessageDigest.getInstance("SHA-256"));
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                }
        }
    }

    @Override
    public ModelLoader build(NotchSettings notchSettings) {
        // Type 22 wraps a Uri to AssetFileDescriptor loader, type 23 a Uri to ParcelFileDescriptor
        // loader, and any other type a Uri to InputStream loader.
        switch (this.type) {
            case 22:
                return new StringLoader(notchSettings.buildModelLoader(Uri.class, AssetFileDescriptor.class), 0);
            case 23:
                return new StringLoader(notchSettings.buildModelLoader(Uri.class, ParcelFileDescriptor.class), 0);
            default:
                return new StringLoader(notchSettings.buildModelLoader(Uri.class, InputStream.class), 0);
        }
    }

    @Override
    public void onDiagnosticReceived() {
        // Type 10 suppresses this diagnostic as well.
        if (this.type == 10) {
            return;
        }
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    // Binary search over newline-separated, sorted rules; labels are compared joined by '.'
    public static final String binarySearchDomain(byte[] bArr, byte[][] bArr2, int i) {
        // bArr must end with '\n', and every rule needs at least one byte, or the forward scan
        // runs past the array. Labels from index i onward form the key. For "com\nnet\norg\n" with
        // labels {"net"} and i 0, the result is "net".
        int length = bArr.length;
        int i2 = 0;
        while (i2 < length) {
            // The midpoint can fall inside a rule, so step back to the preceding '\n' (or -1) to
            // find the rule's start.
            int i3 = (i2 + length) / 2;
            while (i3 > -1 && bArr[i3] != 10) {
                i3--;
            }
            int i4 = i3 + 1;
            int i5 = 1;
            int i6;
            while (true) {
                i6 = i4 + i5;
                if (bArr[i6] == 10) {
                    break;
                }
                i5++;
            }
            int i7 = i6 - i4;
            int i8 = i;
            int i9 = 0;
            boolean z = false;
            int i10 = 0;
            int i11;
            while (true) {
                int i12;
                if (z) {
                    // Between two labels a '.' (46) is compared, and i10 is set to -1 so the next
                    // label starts at byte 0.
                    i12 = 46;
                    z = false;
                } else {
                    i12 = bArr2[i8][i10] & 255;
                }
                // Bytes are compared unsigned, which is also how the rules must be sorted.
                i11 = i12 - (bArr[i4 + i9] & 255);
                if (i11 != 0) {
                    break;
                }
                i9++;
                i10++;
                if (i9 == i7) {
                    break;
                }
                if (bArr2[i8].length != i10) {
                    continue;
                }
                if (i8 == bArr2.length - 1) {
                    break;
                }
                i8++;
                z = true;
                i10 = -1;
            }
            // A negative difference means the key sorts before this rule, so the search keeps the
            // part that ends at the line start.
            if (i11 >= 0) {
                if (i11 > 0) {
                    i2 = i6 + 1;
                    continue;
                }
                // The common prefix matched, so the shorter remainder sorts first. An equal
                // remainder is an exact match; otherwise search right or left.
                int i12 = i7 - i9;
                int length2 = bArr2[i8].length - i10;
                for (int i13 = i8 + 1; i13 < bArr2.length; i13++) {
                    length2 += bArr2[i13].length;
                }
                if (length2 >= i12) {
                    if (length2 <= i12) {
                        return new String(bArr, i4, i7, StandardCharsets.UTF_8);
                    }
                    i2 = i6 + 1;
                    continue;
                }
            }
            length = i3;
        }
        // Null means no rule equals the joined key.
        return null;
    }

    /**
     * HTTP_1_0 entries are dropped and the rest are mapped to their protocol names. Non-Protocol
     * elements throw ClassCastException.
     */
    public static ArrayList toProtocolStrings(List list) {
        int i2 = 0;
        Preconditions.checkParameterNonNull(list, "protocols");
        ArrayList arrayList = new ArrayList();
        for (Object next : list) {
            Protocol protocol = (Protocol) next;
            if (protocol != Protocol.HTTP_1_0) {
                arrayList.add(next);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
        int size = arrayList.size();
        while (i2 < size) {
            arrayList2.add(arrayList.get(i2).toString());
            i2++;
        }
        return arrayList2;
    }

    /**
     * Each name is written as one length byte followed by its UTF-8 bytes, so "h2" becomes 2, 'h',
     * '2'. The length is a char count, which matches the byte count only for ASCII names.
     */
    public static byte[] encodeProtocols(List list) throws EOFException {
        Preconditions.checkParameterNonNull(list, "protocols");
        Buffer buffer2 = new Buffer();
        for (Object next : toProtocolStrings(list)) {
            String str = (String) next;
            buffer2.writeByte(str.length());
            buffer2.writeUtf8(str);
        }
        return buffer2.readByteArray(buffer2.size());
    }

    public static Path createLine(float f, float f2, float f3, float f4) {
        Path path = new Path();
        path.moveTo(f, f2);
        path.lineTo(f3, f4);
        return path;
    }

    /**
     * Bit 0 of i forces mediaType to null whatever was passed in. The whole array, from offset 0
     * to its full length, is wrapped.
     */
    public static ComplexColor toRequestBody(byte[] bArr, MediaType mediaType, int i) {
        if ((i & 1) != 0) {
            mediaType = null;
        }
        int length = bArr.length;
        Preconditions.checkParameterNonNull(bArr, "<this>");
        long length2 = (long) bArr.length;
        long j = 0;
        long j2 = (long) length;
        byte[] bArr2 = HexDigits.DIGIT_BYTES;
        if ((j | j2) < 0 || j > length2 || length2 - j < j2) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new ComplexColor(mediaType, length, bArr, 1);
    }

    /**
     * False when java.vm.name is absent or is anything other than exactly "Dalvik".
     */
    public static boolean isDalvikVm() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }
}
