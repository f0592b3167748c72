package app.notch;

/** What a ModelLoader built for one model: the key its data is cached under and the fetcher. */
public final class LoadData {
    public final Object sourceKey;
    public final Job fetcher;

    public LoadData(Object sourceKey, Job fetcher) {
        this.sourceKey = sourceKey;
        this.fetcher = fetcher;
    }
}
