package app.notch;

/**
 * Every field starts as null. A getter returns null unless the JSON key named in its annotation
 * was filled in.
 */
public final class LiveConfig {
    @JsonKey("livecribaseurl")
    private String livecribaseurl = null;
    @JsonKey("livecriscoremodule")
    private String livecriscoremodule = null;
    @JsonKey("livecricountries")
    private String livecricountries = null;
    @JsonKey("livefootbaseurl")
    private String livefootbaseurl = null;
    @JsonKey("removedLegacyConfig37")
    private String removedLegacyConfig37 = null;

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
}
