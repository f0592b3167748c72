package app.notch;

public final class CallRecord2 {
    public long lastUpdated;
    public boolean seen;
    public boolean pinned;
    public boolean muted;
    public String summary = "";
    public String status = "";
    public String note = "";
    public String tag = "";
    public final long recordId;
    public final DigestedValue source;
    public final long sourceId;
    public final String sourceName;
    public final String sourceDetail;
    public final String key;
    public final long startedAt;
    public long expiresAt;
    public final String sourceCategory;
    public final String title;
    public final String subtitle;
    public final long eventTime;
    public final String extra;
    public final String[] values;

    /**
     * A null source or values array throws here. Source fields are copied once and do not follow
     * later changes.
     */
    public CallRecord2(long recordId, long startedAt, DigestedValue source, String key, String title, String subtitle, long eventTime, String extra, String[] values) {
        this.recordId = recordId;
        this.source = source;
        this.sourceId = source.id;
        this.sourceName = source.name;
        this.sourceDetail = source.detail;
        this.key = key;
        this.startedAt = startedAt;
        // Records expire ten minutes after they start.
        this.expiresAt = startedAt + 600000L;
        this.sourceCategory = source.category;
        this.title = title;
        this.subtitle = subtitle;
        this.eventTime = eventTime;
        this.extra = extra;
        // A copy of values is stored, so later changes to the caller's array do not reach this
        // record.
        this.values = (String[]) values.clone();
    }
}
