package app.lanvalio;

/**
 * Gets the patch information from where the caller has it and hands it to the listener
 * (InstantPatchManager.fetchPatchInfo).
 */
public interface PatchInfoFetcher {
    void fetch(ConfigFetchListener listener);
}
