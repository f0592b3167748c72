/*
 * Holds an id, a text and a trimmed raw value together with SHA-256 hex digests of them, all
 * computed once in the constructor. Equality through matches compares only the id and the two
 * strings, never the digests.
 */
package app.notch;

import java.nio.charset.StandardCharsets;

public final class DigestedValue {
  public final long id;
  public final String text;
  public final String trimmedText;
  public final String textHash;
  public final String trimmedHash;
  public final String keyedHash;

  public DigestedValue(final long id, final String text, final String raw) {
    this.id = id;
    this.text = text;
    this.trimmedText = raw.trim();
    this.textHash = PackageIntegrityChecker.sha256Hex(text.getBytes(StandardCharsets.UTF_8));
    // Digest of trimmedText, a newline and text; it is empty whenever text is empty, even if the
    // trimmed raw value is not.
    this.keyedHash = text.isEmpty() ? "" : PackageIntegrityChecker.sha256Hex((trimmedText + "\n" + text).getBytes(StandardCharsets.UTF_8));
    // Empty when raw is blank, for example "  " trims to "" and gets no digest; textHash by
    // contrast is computed even for empty text.
    this.trimmedHash = trimmedText.isEmpty() ? "" : PackageIntegrityChecker.sha256Hex(trimmedText.getBytes(StandardCharsets.UTF_8));
  }

  public final boolean matches(final DigestedValue value) {
    return value != null && id == value.id && text.equals(value.text) && trimmedText.equals(value.trimmedText);
  }
}
