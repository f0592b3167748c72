/*
 * Bundles several helpers. Glide GIF handling turns a GifDrawable's data into bytes or writes it
 * to a file; the rest covers URL percent-encoding and decoding, query-string parsing, opening an
 * HTTP GET connection and emoji-aware deletion around the cursor. The two percent codecs share a
 * pattern: they scan for the first character that needs work and return a plain substring if there
 * is none, otherwise they rebuild from that point through an okio buffer. Deletion first computes
 * a range in chars or code points with two boundary helpers, then widens it to cover whole
 * EmojiSpans.
 */
package app.notch;

import androidx.emoji2.text.EmojiSpan;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class UrlTextUtils implements FileStore, BitmapSink, ErrorSink, ValueProvider2, TransformOperator, EncodeOptions {
    public final int type;

    public UrlTextUtils(int type) {
        this.type = type;
    }

    public UrlTextUtils(Object initialList, Object params) {
        this.type = 29;
    }

    @Override
    public final void accept(Bitmap bitmap, Options transformation) {}

    @Override
    public final void store(CacheKey slot, AuthorityNode resource) {}

    @Override
    public final File fileFor(CacheKey slot) {
        return null;
    }

    // Copies the GIF's raw data, reusing the backing array when it covers the whole buffer.
    @Override
    public final Resource apply2(Resource resource, Options context) {
        ByteBuffer buffer = ((GifDrawable) resource.get()).getBuffer();
        ArraySlice slice;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            slice = new ArraySlice(buffer.array(), buffer.arrayOffset(), buffer.limit());
        } else {
            slice = null;
        }
        byte[] bytes;
        // The array is shared without copying only when the slice starts at 0 and its limit equals
        // the array length, so the bytes are exactly the drawable's data.
        if (slice != null && slice.offset == 0 && slice.limit == ((byte[]) slice.data).length) {
            bytes = buffer.array();
        } else {
            // Otherwise a read-only duplicate is read from position 0 to its limit; the duplicate
            // has its own position, so the drawable's buffer is not moved.
            ByteBuffer copy = buffer.asReadOnlyBuffer();
            bytes = new byte[copy.limit()];
            ((Buffer) copy).position(0);
            copy.get(bytes);
        }
        return new BytesResource(bytes);
    }

    @Override
    public final boolean encode(Object resource, File file, Options context) {
        GifDrawable drawable = (GifDrawable) ((Resource) resource).get();
        // A failed write returns false instead of throwing, and it is logged only when the
        // GifEncoder tag is enabled at warn level (5).
        try {
            FileBuffers.writeToFile(drawable.getBuffer(), file);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public final int getSize(Options context) {
        return 1;
    }

    @Override
    public final Object getValue() {
        // A new empty list is returned on every call, so no two callers share one.
        return new ArrayList<>();
    }

    @Override
    public final void report(BaseActivity activity) {}

    @Override
    public final void reset() {}

    public static volatile UrlTextUtils instance;

    // Set bits in flags restore the defaults of the matching optional arguments.
    public static String percentEncode(String string, int beginIndex, int endIndex, String encodeSet, int flags) {
        // For example, flags 3 ignores the passed indexes and works on the whole string, while
        // flags 0 uses the indexes and keeps every boolean option on.
        if ((flags & 1) != 0) beginIndex = 0;
        if ((flags & 2) != 0) endIndex = string.length();
        // Bits 8, 16, 32 and 64 each turn one option off when set; all four are on by default.
        boolean alreadyEncoded = (flags & 8) == 0;
        boolean checkAlreadyEncoded = (flags & 16) == 0;
        boolean plusIsSpace = (flags & 32) == 0;
        boolean unicode = (flags & 64) == 0;
        Preconditions.checkParameterNonNull(string, "<this>");

        int i = beginIndex;
        while (i < endIndex) {
            int codePoint = string.codePointAt(i);
            // A code point needs work when it is a control character, DEL, non-ASCII with unicode
            // off, in encodeSet, or '+' read as space. A '%' also counts: always when
            // alreadyEncoded is off, and only when it does not start a valid escape when both
            // checks are on. Until such a point is found no buffer is made.
            if (codePoint < 32 || codePoint == 127 || (codePoint >= 128 && !unicode)
                    || StringUtils.containsChar(encodeSet, (char) codePoint)
                    || (codePoint == 37 && (!alreadyEncoded
                            || (checkAlreadyEncoded && !isPercentEncodedAt(string, i, endIndex))))
                    || (codePoint == 43 && plusIsSpace)) {
                // Everything before the first hit is copied unchanged, then the rest is rebuilt
                // one code point at a time.
                okio.Buffer out = new okio.Buffer();
                out.writeUtf8(string, beginIndex, i);
                okio.Buffer encoder = null;
                while (i < endIndex) {
                    int cp = string.codePointAt(i);
                    // With alreadyEncoded on, tab, line feed, form feed and carriage return are
                    // dropped rather than encoded.
                    if (!alreadyEncoded
                            || cp != 9 && cp != 10 && cp != 12 && cp != 13) {
                        if (cp == 43 && plusIsSpace) {
                            // A '+' stays '+' for input taken as already encoded and becomes %2B
                            // otherwise.
                            out.writeUtf8(alreadyEncoded ? "+" : "%2B");
                        } else if (cp < 32 || cp == 127 || (cp >= 128 && !unicode)
                                || StringUtils.containsChar(encodeSet, (char) cp)
                                || (cp == 37 && (!alreadyEncoded
                                        || (checkAlreadyEncoded && !isPercentEncodedAt(string, i, endIndex))))) {
                            // The encoder buffer is made once and reused; a code point goes in as
                            // UTF-8, so U+00E9 yields two escapes, for bytes 0xC3 and 0xA9.
                            if (encoder == null) {
                                encoder = new okio.Buffer();
                            }
                            // Each byte is written as '%' plus two digits from HexDigits.hexChars.
                            // For example, byte 0x3C gives '%', digits[3], digits[12].
                            encoder.writeUtf8CodePoint(cp);
                            while (!encoder.exhausted()) {
                                int b = encoder.readByte() & 0xFF;
                                out.writeByte(37);
                                char[] hex = HexDigits.hexChars;
                                out.writeByte(hex[(b >> 4) & 0xF]);
                                out.writeByte(hex[b & 0xF]);
                            }
                        } else {
                            out.writeUtf8CodePoint(cp);
                        }
                    }
                    // Stepping by charCount keeps surrogate pairs together, so an escaped
                    // supplementary character becomes four escapes.
                    i += Character.charCount(cp);
                }
                return out.readUtf8();
            }
            i += Character.charCount(codePoint);
        }

        String result = string.substring(beginIndex, endIndex);
        Preconditions.requireNotNullLabel(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return result;
    }

    public static boolean isPercentEncodedAt(String string, int index, int limit) {
        // index + 2 must be below limit so both digit positions fall inside the range; for "%41"
        // at index 0 with limit 3, 2 < 3 passes.
        return index + 2 < limit
                && string.charAt(index) == '%'
                && HexDigits.digitValue(string.charAt(index + 1)) != -1
                && HexDigits.digitValue(string.charAt(index + 2)) != -1;
    }

    public static String percentDecode(int beginIndex, int endIndex, int flags, String string) {
        if ((flags & 1) != 0) beginIndex = 0;
        if ((flags & 2) != 0) endIndex = string.length();
        // Bit 4 turns off reading '+' as a space; bits 1 and 2 reset the indexes as in
        // percentEncode.
        boolean plusIsSpace = (flags & 4) == 0;
        Preconditions.checkParameterNonNull(string, "<this>");

        int i = beginIndex;
        while (i < endIndex) {
            char ch = string.charAt(i);
            // The fast path skips characters until the first '%' or space-meaning '+'; with none,
            // the substring is returned as is.
            if (ch != '%' && (ch != '+' || !plusIsSpace)) {
                i++;
                continue;
            }
            okio.Buffer out = new okio.Buffer();
            out.writeUtf8(string, beginIndex, i);

            int cp = i;
            while (cp < endIndex) {
                int c = string.codePointAt(cp);
                // A '%' is decoded only when two hex digits follow it inside endIndex; otherwise
                // it is copied literally.
                if (c == 37 && cp + 2 < endIndex) {
                    int hi = HexDigits.digitValue(string.charAt(cp + 1));
                    int lo = HexDigits.digitValue(string.charAt(cp + 2));
                    if (hi != -1 && lo != -1) {
                        // Each escape becomes one raw byte, (hi << 4) + lo, so digit values 2 and
                        // 11 give byte 43; readUtf8 then joins multi-byte sequences back into
                        // characters.
                        out.writeByte((hi << 4) + lo);
                        cp += Character.charCount(c) + 2;
                        continue;
                    }
                } else if (c == 43 && plusIsSpace) {
                    out.writeByte(32);
                    cp++;
                    continue;
                }
                out.writeUtf8CodePoint(c);
                cp += Character.charCount(c);
            }
            return out.readUtf8();
        }

        String result = string.substring(beginIndex, endIndex);
        Preconditions.requireNotNullLabel(result, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return result;
    }

    private void discard(Object value) {}

    public static HttpErrorReader openGetConnection(String urlString) throws IOException {
        // Opens and connects a GET request, then hands the connection to HttpErrorReader; a
        // malformed URL or a failed connect surfaces as IOException.
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        return new HttpErrorReader(connection);
    }

    public static boolean deleteSurroundingCodePoints(EmojiInputConnection emojiInputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        // Only a valid collapsed cursor is handled; a selection, a missing cursor or a negative
        // length returns false and deletes nothing.
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }

        if (inCodePoints) {
            // In code-point mode the helpers find the range ends; for "ab" plus an emoji held in
            // chars 2 and 3, with the cursor at 4, one code point before gives start 2.
            int start = findDeleteStart(editable, selectionStart, Math.max(beforeLength, 0));
            int end = findDeleteEnd(editable, selectionEnd, Math.max(afterLength, 0));
            if (start == -1 || end == -1) {
                return false;
            }
            beforeLength = start;
            afterLength = end;
        } else {
            // In char mode the range is clamped to the text; for example cursor 1 with
            // beforeLength 5 gives start 0.
            beforeLength = Math.max(selectionStart - beforeLength, 0);
            afterLength = Math.min(selectionEnd + afterLength, editable.length());
        }

        EmojiSpan[] spans = editable.getSpans(beforeLength, afterLength, EmojiSpan.class);
        // Nothing is deleted unless the range touches an EmojiSpan.
        if (spans == null || spans.length <= 0) {
            return false;
        }

        int start = beforeLength;
        int end = afterLength;
        // The range grows to cover every overlapping span completely, so an emoji is never cut in
        // half.
        for (EmojiSpan span : spans) {
            start = Math.min(editable.getSpanStart(span), start);
            end = Math.max(editable.getSpanEnd(span), end);
        }

        start = Math.max(start, 0);
        end = Math.min(end, editable.length());
        // The delete runs inside a batch edit on the input connection.
        emojiInputConnection.beginBatchEdit();
        editable.delete(start, end);
        emojiInputConnection.endBatchEdit();
        return true;
    }

    // Steps back over the given number of code points; -1 on an invalid start or a broken surrogate pair.
    private static int findDeleteStart(CharSequence text, int start, int codePoints) {
        if (start < 0 || text.length() < start) return -1;
        int pos = start;
        boolean sawSurrogate = false;
        for (int count = codePoints; count > 0; ) {
            pos--;
            // Reaching the text start ends the walk early with 0, unless a low surrogate is still
            // waiting for its high half.
            if (pos < 0) return sawSurrogate ? -1 : 0;
            char ch = text.charAt(pos);
            if (sawSurrogate) {
                if (!Character.isHighSurrogate(ch)) return -1;
                count--;
                sawSurrogate = false;
            } else if (!Character.isSurrogate(ch)) {
                count--;
            } else {
                // Walking backwards, a high surrogate met first has no low half after it, so the
                // text is malformed.
                if (Character.isHighSurrogate(ch)) return -1;
                sawSurrogate = true;
            }
        }
        return pos;
    }

    // Steps forward over the given number of code points; -1 on an invalid start or a broken surrogate pair.
    private static int findDeleteEnd(CharSequence text, int start, int codePoints) {
        int pos = start;
        int length = text.length();
        if (start < 0 || length < start) return -1;
        boolean sawSurrogate = false;
        for (int count = codePoints; count > 0; pos++) {
            // Running off the end returns the length, unless a high surrogate is still waiting for
            // its low half.
            if (pos >= length) return sawSurrogate ? -1 : length;
            char ch = text.charAt(pos);
            if (sawSurrogate) {
                if (!Character.isLowSurrogate(ch)) return -1;
                count--;
                sawSurrogate = false;
            } else if (!Character.isSurrogate(ch)) {
                count--;
            } else {
                if (Character.isLowSurrogate(ch)) return -1;
                sawSurrogate = true;
            }
        }
        return pos;
    }

    // Returns names and values in turn; a name without '=' is followed by null.
    public static ArrayList parseQuery(String query) {
        // For example "a=1&b" gives a, 1, b, null, and an empty query gives an empty name followed
        // by null.
        ArrayList result = new ArrayList();
        // i runs up to the length inclusive, so a trailing '&' adds a final empty name; after i =
        // nextAmp the loop's i++ skips the '&'.
        for (int i = 0; i <= query.length(); i++) {
            int nextAmp = StringUtils.indexOfChar(query, '&', i, 4);
            if (nextAmp == -1) {
                nextAmp = query.length();
            }

            int eq = StringUtils.indexOfChar(query, '=', i, 4);
            // An '=' past the next '&' belongs to a later pair, so this name gets no value.
            if (eq == -1 || eq > nextAmp) {
                String key = query.substring(i, nextAmp);
                Preconditions.requireNotNullLabel(key, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                result.add(key);
                result.add(null);
            } else {
                String key = query.substring(i, eq);
                Preconditions.requireNotNullLabel(key, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                result.add(key);
                String value = query.substring(eq + 1, nextAmp);
                Preconditions.requireNotNullLabel(value, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                result.add(value);
            }
            i = nextAmp;
        }
        return result;
    }
}
