package app.notch;

/**
 * Supplies the key a protected asset is sealed with (AppSupport.decryptAsset wipes it after use).
 */
public interface AssetKeySource {
    byte[] getKey() throws Exception;
}
