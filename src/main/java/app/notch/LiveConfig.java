package app.notch;

import com.google.gson.annotations.SerializedName;

/**
 * Every field starts as null. A getter returns null unless the JSON key named in its annotation
 * was filled in.
 */
public final class LiveConfig {
    @SerializedName("livecribaseurl")
    private String livecribaseurl = null;
    @SerializedName("livecriscoremodule")
    private String livecriscoremodule = null;
    @SerializedName("livecricountries")
    private String livecricountries = null;
    @SerializedName("livefootbaseurl")
    private String livefootbaseurl = null;
    @SerializedName("removedLegacyConfig37")
    private String removedLegacyConfig37 = null;
    @SerializedName("status")
    private String status = null;

    public String getCriBaseUrl() {
        return livecribaseurl;
    }

    public String getFootBaseUrl() {
        return livefootbaseurl;
    }

    public String getCriCountries() {
        return livecricountries;
    }

    public String getRemovedLegacyConfig37() {
        return removedLegacyConfig37;
    }

    public String getCriScoreModule() {
        return livecriscoremodule;
    }

    /** "1" sends a first start through the feature guide. */
    public String getStatus() {
        return status;
    }
}
