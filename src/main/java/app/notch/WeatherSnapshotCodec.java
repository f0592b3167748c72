/*
 * Decodes a stored weather snapshot into a CurrentWeather and its timestamp. It checks a trailing
 * SHA-256 digest, a format constant, the version and the scope id before trusting any field. parse
 * reads fields in a fixed order with DataInputStream and checks ranges as it goes. A malformed
 * field, a leftover byte or a failed date parse all raise the same IOException, while a
 * well-formed snapshot for another id returns null. The optional-value helpers use a presence
 * boolean followed by the value, and each writer mirrors its reader.
 */
package app.notch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

public final class WeatherSnapshotCodec {
    public final CurrentWeather snapshot;
    /**
     * Holds the startTime field read right after the id, kept apart from the CurrentWeather.
     */
    public final long timestamp;

    public WeatherSnapshotCodec(CurrentWeather value, long targetId) {
        snapshot = value;
        timestamp = targetId;
    }

    public static WeatherSnapshotCodec parse(String argument, byte[] target) throws IOException {
        // The expected id must be exactly 64 lowercase hex characters; a null argument throws
        // NullPointerException here, outside the try.
        if (!(argument.matches("[a-f0-9]{64}")) ) {
            throw invalidFormat();
        }
        // At least 32 bytes, which is the digest alone with an empty payload, and at most 65536.
        if (target == null || target.length < 32 || target.length > 65536) {
            throw invalidFormat();
        }
        // The payload is followed by its 32-byte SHA-256 digest.
        int payloadLength = target.length - 32;
        // Example: a 100-byte input gives a 68-byte payload, and bytes 68 to 99 must equal its
        // digest.
        byte[] payload = Arrays.copyOf(target, payloadLength);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(payload);
        }
        catch (NoSuchAlgorithmException exception) {
            throw new IOException("Weather snapshot checksum unavailable");
        }
        // MessageDigest.isEqual compares the full arrays rather than stopping at the first
        // differing byte.
        if (!(MessageDigest.isEqual(digest, Arrays.copyOfRange(target, payloadLength,
                target.length)))) {
            throw invalidFormat();
        }
        // The stream covers only the payload, so the digest bytes are never read as fields.
        try (DataInputStream input = new DataInputStream(
                new ByteArrayInputStream(target, 0, payloadLength))) {
            // Format magic number.
            if (input.readInt() != 1129797425) {
                throw invalidFormat();
            }
            int segmentVersion = input.readInt();
            // Versions 1 and 2 differ only in the hourly and daily limits checked below: 24 and 3
            // for version 1, 72 and 4 for version 2.
            if (segmentVersion != 1 && segmentVersion != 2) {
                throw invalidFormat();
            }
            String id = input.readUTF();
            if (id == null || !(id.matches("[a-f0-9]{64}"))) {
                throw invalidFormat();
            }
            // A valid snapshot stored for a different id is treated as absent rather than as
            // corrupt.
            if (!(argument.equals(id))) {
                return null;
            }
            long startTime = input.readLong();
            // Each limit is the longest string, in UTF-16 characters, that a field may hold.
            String summary = readOptionalString(input,
                    256);
            String statusText = readOptionalString(input, 2048);
            Double wind = readOptionalDouble(input);
            Double humidity = readOptionalDouble(input);
            double uv = input.readDouble();
            Integer feelsLike;
            if (input.readBoolean()) {
                feelsLike = Integer.valueOf(input.readInt());
            } else {
                feelsLike = null;
            }
            // Tri-state byte: -1 means null, 0 false and 1 true; any other value is rejected.
            byte temp = input.readByte();
            Boolean main;
            if (temp == -1) {
                main = null;
            } else {
                if (temp == 0 || temp == 1) {
                    main = Boolean.valueOf(temp == 1);
                } else {
                    throw invalidFormat();
                }
            }
            boolean inputText = input.readBoolean();
            String sourceName = input.readUTF();
            if (sourceName == null) {
                throw new NullPointerException("Name is null");
            }
            int nameParts;
            // XIAOMI_PROVIDER maps to 1 and OPEN_METEO to 2; any other name throws
            // IllegalArgumentException, which the catch turns into invalidFormat.
            if (sourceName.equals("XIAOMI_PROVIDER")) {
                nameParts = 1;
            } else {
                if (!sourceName.equals("OPEN_METEO")) {
                    throw new IllegalArgumentException("No enum constant cook.weather.CookCurrentWeather.Source."
                            .concat(sourceName));
                }
                nameParts = 2;
            }
            int locationPart = ResourceUtils.parseLocationOrigin(input.readUTF());
            long restTime = input.readLong();
            String optionalName = readOptionalString(
                    input, 64);
            String optionalPart = readOptionalString(
                    input, 128);
            Long longer;
            if (input.readBoolean()) {
                longer = Long.valueOf(input.readLong());
            } else {
                longer = null;
            }
            Double weight = readOptionalDouble(input);
            String calendar = readOptionalString(
                    input, 32);
            // Example: a snapshot naming XIAOMI_PROVIDER reads without error but is rejected here,
            // because only source 2 passes. Times must be positive, uv finite, feelsLike within
            // 0..99, and weight and longer non-negative.
            if (startTime <= 0L || restTime <= 0L || nameParts != 2 || !Double.isFinite(uv)
                    || feelsLike != null && (feelsLike.intValue() < 0 || feelsLike.intValue() > 99)
                    || weight != null && weight < 0.0 || longer != null && longer < 0L) {
                throw invalidFormat();
            }
            WeatherForecast position;
            // The forecast is optional; a false presence flag leaves it null and skips both lists.
            if (input.readBoolean()) {
                int interval = input.readInt();
                String cookCalendar = readOptionalString(
                        input, 128);
                int count = input.readInt();
                // The hourly count is bounded before any entries are read, so the loop never runs
                // past 24 or 72 entries.
                if (interval < 0 || interval > 1000000 || count < 0
                        || count > (segmentVersion == 1 ? 24 : 72)) {
                    throw invalidFormat();
                }
                ArrayList<PresentationSpec> step = new ArrayList<>();
                for (int index = 0; index < count; ++index) {
                    // Entries must be consecutive from interval: with interval 10 and count 3, the
                    // stored ids must be 10, 11 and 12.
                    int currentIndex = interval + index;
                    int sourceId = input.readInt();
                    String position2 = readOptionalString(
                            input, 64);
                    Double zoom = readOptionalDouble(input);
                    Integer count2;
                    if (input.readBoolean()) {
                        count2 = Integer.valueOf(input.readInt());
                    } else {
                        count2 = null;
                    }
                    byte value = input.readByte();
                    Boolean end;
                    if (value == -1) {
                        end = null;
                    } else {
                        if (value == 0 || value == 1) {
                            end = Boolean.valueOf(value == 1);
                        } else {
                            throw invalidFormat();
                        }
                    }
                    Double anotherZoom = readOptionalDouble(input);
                    String cookPosition = readOptionalString(
                            input, 32);
                    Double cookSource = readOptionalDouble(input);
                    String domainName = input.readUTF();
                    if (domainName == null) {
                        throw new NullPointerException("Name is null");
                    }
                    int domainId;
                    // WMO maps to 1 and XIAOMI to 2; only domain 1 passes the check below.
                    if (domainName.equals("WMO")) {
                        domainId = 1;
                    } else {
                        if (!domainName.equals("XIAOMI")) {
                            throw new IllegalArgumentException("No enum constant cook.weather.CookWeatherForecast.CodeDomain."
                                    .concat(domainName));
                        }
                        domainId = 2;
                    }
                    if (sourceId != currentIndex || position2 == null
                            || domainId != 1) {
                        throw invalidFormat();
                    }
                    if (count2 != null) {
                        if (count2.intValue() < 0) {
                            throw invalidFormat();
                        }
                        if (count2.intValue() > 99) {
                            throw invalidFormat();
                        }
                    }
                    if (anotherZoom != null && anotherZoom < 0.0) {
                        throw invalidFormat();
                    }
                    if (!(cookSource == null || cookSource >= 0.0)) {
                        throw invalidFormat();
                    }
                    if (!(cookSource == null || cookSource <= 100.0)) {
                        throw invalidFormat();
                    }
                    // Parsed only to validate ISO date-time form; the result is discarded, and a
                    // parse failure reaches the catch as a DateTimeException.
                    LocalDateTime.parse(position2);
                    step.add(new PresentationSpec(currentIndex, position2,
                            zoom, count2, end, anotherZoom, cookPosition, cookSource,
                            domainId));
                }
                int insets = input.readInt();
                // Daily entries are limited to 3 in version 1 and 4 in version 2.
                if (insets < 0 || insets > (segmentVersion == 1 ? 3 : 4)) {
                    throw invalidFormat();
                }
                ArrayList<DailyEntry> events = new ArrayList<>();
                for (int sum = 0; sum < insets; ++sum) {
                    int totalMinutes = input.readInt();
                    String zoomedText = readOptionalString(input,
                            32);
                    String padding = readOptionalString(input,
                            64);
                    String cargo = readOptionalString(input, 64);
                    if (totalMinutes < 0 || totalMinutes > 1000000 || zoomedText == null) {
                        throw invalidFormat();
                    }
                    // The date must be in ISO form, because the checks below compare it with
                    // LocalDate.toString output.
                    LocalDate.parse(zoomedText);
                    // padding and cargo, when present, must be date-times that fall on this
                    // entry's own date.
                    if (!(padding == null || LocalDateTime.parse(padding).toLocalDate()
                            .toString().equals(zoomedText))) {
                        throw invalidFormat();
                    }
                    if (!(cargo == null || LocalDateTime.parse(cargo).toLocalDate()
                            .toString().equals(zoomedText))) {
                        throw invalidFormat();
                    }
                    events.add(new DailyEntry(totalMinutes, zoomedText,
                            padding, cargo));
                }
                position = new WeatherForecast(interval, cookCalendar,
                        step, events);
            } else {
                position = null;
            }
            // The payload must end exactly after the last field; even one trailing byte is
            // rejected.
            if (input.read() != -1) {
                throw invalidFormat();
            }
            // inputText is read early but passed last; the startTime becomes the separate
            // timestamp.
            return new WeatherSnapshotCodec(new CurrentWeather(summary,
                    statusText, wind, humidity, uv, feelsLike, main,
                    nameParts, locationPart, restTime, optionalName,
                    optionalPart, longer, weight, calendar,
                    position, inputText), startTime);
        }
        catch (IllegalArgumentException | NullPointerException | DateTimeException exception) {
            // Runtime errors from name mapping and date parsing become the common format error. An
            // EOFException from a truncated payload is already an IOException and passes through
            // unchanged.
            throw invalidFormat();
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw invalidFormat().
     */
    public static IOException invalidFormat() {
        return new IOException("Invalid scoped weather snapshot");
    }

    /**
     * An absent value gives null; NaN and infinities are rejected, so a present value is always
     * finite.
     */
    public static Double readOptionalDouble(DataInputStream input) throws IOException {
        if (!input.readBoolean()) {
            return null;
        }
        double value = input.readDouble();
        if (!Double.isFinite(value)) {
            throw invalidFormat();
        }
        return value;
    }

    /**
     * Non-finite values are rejected before any byte is written, so the output never holds a value
     * the reader would refuse.
     */
    public static void writeOptionalDouble(DataOutputStream output, Double value) throws IOException {
        if (value != null && !Double.isFinite(value)) {
            throw invalidFormat();
        }
        output.writeBoolean(value != null);
        if (value != null) {
            output.writeDouble(value);
        }
    }

    /**
     * maxLength counts characters of the decoded string; readUTF itself also caps the encoded
     * length at 65535 bytes.
     */
    public static String readOptionalString(DataInputStream input, int maxLength) throws IOException {
        String value;
        if (input.readBoolean()) {
            value = input.readUTF();
        } else {
            value = null;
        }
        if (value != null && value.length() > maxLength) {
            throw invalidFormat();
        }
        return value;
    }

    /**
     * Applies the same length limit as the reader before writing, so a string too long for a field
     * is rejected here rather than on reading.
     */
    public static void writeOptionalString(DataOutputStream output, String value, int maxLength) throws IOException {
        if (value != null && value.length() > maxLength) {
            throw invalidFormat();
        }
        output.writeBoolean(value != null);
        if (value != null) {
            output.writeUTF(value);
        }
    }
}
