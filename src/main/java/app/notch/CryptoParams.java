/*
 * Holds one set of crypto parameters as strings, a key byte array and a token array, with a
 * context that can be attached later through its mutable field.
 */
package app.notch;

import android.content.Context;

public final class CryptoParams {
   public final String name;
   public final String type;
   public final byte[] key;
   public final String iv;
   public final String tag;
   public final String[] tokens;
   public Context context;

   public CryptoParams(String name, String type, byte[] key, String iv, String tag, String[] tokens) {
      this.name = name;
      this.type = type;
      this.key = key;
      this.iv = iv;
      this.tag = tag;
      this.tokens = tokens;
   }
   
   /**
    * True only for the type values EC_COMPAT, EC_COMPAT2 and EC_COMPAT_SOFT; a null type gives
    * false.
    */
   public final boolean isEcCompat() {
      String value = this.type;
      return "EC_COMPAT".equals(value) || "EC_COMPAT2".equals(value) || "EC_COMPAT_SOFT".equals(value);
   }
}
