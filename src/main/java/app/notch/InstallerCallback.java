/*
 * Implements many small callback interfaces in one class, with the int type chosen at construction
 * deciding what the branching methods do: profile-install logging, the value getValue creates and
 * the Uri loader build returns. Several interface methods do nothing or return true, false or
 * this. Static helpers sit alongside: a binary search of newline-separated rule bytes against
 * dot-joined labels, protocol list encoding, a two-point Path, byte-array wrapping and a Dalvik
 * check.
 */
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

public class InstallerCallback implements ValueProvider2, ProfileDiagnostics, Renderer, DigestUpdater, ResourceLoader2, MenuBuilder.Callback {
    /**
     * Type 10 silences both logging callbacks, 2 makes getValue return a PoolItem, and 22 and 23
     * pick the descriptor type build requests; the View constructor sets 21 and the
     * navigation-view one sets 5.
     */
    public final int type;

    public InstallerCallback(int type) {
        this.type = type;
    }

    /**
     * Depending on whether the platform is API 30 or newer, constructs one of two view controllers
     * for the view with 17; neither object is stored in this instance.
     */
    public InstallerCallback(View view) {
        this.type = 21;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new ViewControllerApi30(view, 17).view = view;
        } else {
            new ViewControllerCompat(view, 17);
        }
    }

    public InstallerCallback(MyThemeNavigationView view) {
        this.type = 5;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return true;
    }

    @Override
    public void onResultReceived(int resultCode, Serializable info) {
        if (this.type == 10) {
            return;
        }
        // Codes with no case, such as 0 or 9, leave the name empty but are still logged at debug
        // level.
        String resultName = "";
        switch (resultCode) {
            case 1:
                resultName = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultName = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultName = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultName = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultName = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultName = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with info cast to Throwable, so for them info must
        // be a Throwable or null or the cast throws ClassCastException; other codes ignore info.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultName, (Throwable) info);
        } else {
            Log.d("ProfileInstaller", resultName);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    @Override
    public Renderer setAlpha(int alpha) {
        return this;
    }

    @Override
    public Renderer setShadowEnabled(boolean enabled) {
        return this;
    }

    @Override
    public void updateDigest(byte[] keyBytes, Object value, MessageDigest messageDigest) {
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
        // Type 2 yields a fresh PoolItem; every other type wraps a new SHA-256 MessageDigest,
        // which every Java platform must support, so the checked exception is only rethrown
        // unchecked.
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
        // Asks the settings for a Uri loader producing AssetFileDescriptor for type 22,
        // ParcelFileDescriptor for 23 and InputStream otherwise, then wraps it in a StringLoader
        // with 0.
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
        if (this.type == 10) {
            return;
        }
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    // Binary search over newline-separated, sorted rules; labels are compared joined by '.'
    public static final String binarySearchDomain(byte[] rules, byte[][] labels, int labelIndex) {
        // rules must end with '\n', and every rule needs at least one byte, or the forward scan
        // runs past the array. Labels from labelIndex onward form the key. For "com\nnet\norg\n" with
        // labels {"net"} and labelIndex 0, the result is "net".
        int high = rules.length;
        int low = 0;
        // low and high are byte offsets bounding the rules still in play; each pass drops the
        // probed rule and everything on one side of it, and null is returned once the range is
        // empty.
        while (low < high) {
            int newlineIndex = (low + high) / 2;
            // Walks back from the midpoint to the preceding '\n' (10), or to -1 at the array
            // start, so ruleStart is the first byte of the rule holding the midpoint.
            while (newlineIndex > -1 && rules[newlineIndex] != 10) {
                newlineIndex--;
            }
            int ruleStart = newlineIndex + 1;
            int endOffset = 1;
            int ruleEnd;
            // Scans forward from one byte past ruleStart to the rule's terminating newline;
            // ruleLength excludes that newline.
            while (true) {
                ruleEnd = ruleStart + endOffset;
                if (rules[ruleEnd] == 10) {
                    break;
                }
                endOffset++;
            }
            int ruleLength = ruleEnd - ruleStart;
            int currentLabel = labelIndex;
            int ruleByteIndex = 0;
            boolean expectDot = false;
            int labelByteIndex = 0;
            int compareResult;
            // The loop stops at the first differing byte, when the rule runs out, or after the
            // last label's last byte.
            while (true) {
                int labelByte;
                if (expectDot) {
                    // Between two labels a '.' (46) is compared, and labelByteIndex is set to -1 so the next
                    // label starts at byte 0.
                    labelByte = 46;
                    expectDot = false;
                } else {
                    labelByte = labels[currentLabel][labelByteIndex] & 255;
                }
                // Both bytes are masked to 0..255, so the rules must be sorted by unsigned byte
                // value.
                compareResult = labelByte - (rules[ruleStart + ruleByteIndex] & 255);
                if (compareResult != 0) {
                    break;
                }
                ruleByteIndex++;
                labelByteIndex++;
                if (ruleByteIndex == ruleLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByteIndex) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                expectDot = true;
                labelByteIndex = -1;
            }
            // A positive difference means the key sorts after this rule, so low moves past its
            // newline; a negative one falls through to keep only the rules before it.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = ruleEnd + 1;
                    continue;
                }
                // On an equal prefix the remaining lengths decide, with the joining dots not
                // counted: more key bytes sort after the rule, fewer sort before it, equal counts
                // return the rule text. Example: labels {"com","x"} against rule "com" leave 1 key
                // byte against 0 rule bytes, so low moves past "com".
                int ruleBytesLeft = ruleLength - ruleByteIndex;
                int labelBytesLeft = labels[currentLabel].length - labelByteIndex;
                for (int i = currentLabel + 1; i < labels.length; i++) {
                    labelBytesLeft += labels[i].length;
                }
                if (labelBytesLeft >= ruleBytesLeft) {
                    if (labelBytesLeft <= ruleBytesLeft) {
                        return new String(rules, ruleStart, ruleLength, StandardCharsets.UTF_8);
                    }
                    low = ruleEnd + 1;
                    continue;
                }
            }
            high = newlineIndex;
        }
        return null;
    }

    public static ArrayList toProtocolStrings(List list) {
        int index = 0;
        Preconditions.checkParameterNonNull(list, "protocols");
        // Drops HTTP_1_0 and keeps the other protocols in list order; every element must be a
        // Protocol or the cast throws.
        ArrayList arrayList = new ArrayList();
        for (Object next : list) {
            Protocol protocol = (Protocol) next;
            if (protocol != Protocol.HTTP_1_0) {
                arrayList.add(next);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
        int size = arrayList.size();
        while (index < size) {
            arrayList2.add(arrayList.get(index).toString());
            index++;
        }
        return arrayList2;
    }

    public static byte[] encodeProtocols(List list) throws EOFException {
        Preconditions.checkParameterNonNull(list, "protocols");
        Buffer buffer = new Buffer();
        for (Object next : toProtocolStrings(list)) {
            String name = (String) next;
            // Each name becomes one length byte followed by its UTF-8 bytes, so ["h2", "http/1.1"]
            // encodes as 2,'h','2',8 and then the eight bytes of "http/1.1".
            buffer.writeByte(name.length());
            buffer.writeUtf8(name);
        }
        return buffer.readByteArray(buffer.size());
    }

    public static Path createLine(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    /**
     * Bit 0 of flags forces mediaType to null whatever was passed in. The whole array, from offset 0
     * to its full length, is wrapped.
     */
    public static ComplexColor toRequestBody(byte[] bytes, MediaType mediaType, int flags) {
        if ((flags & 1) != 0) {
            mediaType = null;
        }
        int length = bytes.length;
        Preconditions.checkParameterNonNull(bytes, "<this>");
        long arraySize = (long) bytes.length;
        long offset = 0;
        long byteCount = (long) length;
        byte[] digitBytes = HexDigits.DIGIT_BYTES;
        if ((offset | byteCount) < 0 || offset > arraySize || arraySize - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new ComplexColor(mediaType, length, bytes, 1);
    }

    /**
     * An exact, case-sensitive comparison, so a missing property yields false.
     */
    public static boolean isDalvikVm() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }
}
