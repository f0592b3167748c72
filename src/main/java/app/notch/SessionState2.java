/*
 * Captures a snapshot so later code can tell whether state moved on. The CallStore constructor
 * records the store, its call owner, a parsed record and three counters, which isValid compares
 * with live values and the service state. The PreferenceStores constructors copy selected
 * preferences between two counter reads, and matchesState or matchesSnapshot compare two such
 * snapshots. Field types depend on the constructor: extraPrefs is the CallStore in one case and a
 * HashMap in the others, so isValid fits only CallStore snapshots and the match methods fit only
 * preference snapshots.
 */
package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SessionState2 {
    public final long sequence;
    public final long epochB;
    public final Object callState;
    public final Object activeCall;
    public final Object extraPrefs;
    public final long generation;

    public SessionState2(CallStore callStore, ParsedRecord record) {
        extraPrefs = callStore;
        NativeScene scene = callStore.scene;
        activeCall = scene.callOwner;
        generation = EditorCommit.COMMIT_COUNTER.get();
        epochB = SettingsHelper.counters.get(2);
        sequence = callStore.revision;
        callState = record;
    }

    /**
     * The counters are read before and after the copy, so a commit that lands during the copy is
     * detected.
     */
    public SessionState2(PreferenceStores prefs, boolean dummy) {
        long epoch = EditorCommit.COMMIT_COUNTER.get();
        long gen = SettingsHelper.versionCounter.get();
        Map all1 = prefs.identityPrefs.getAll();
        Map all2 = prefs.keyPrefs.getAll();
        Map all3 = prefs.statePrefs.getAll();
        // Only the listed keys are copied.
        activeCall = SettingsHelper.copyKeys(all1,
                new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
        callState = SettingsHelper.copyKeys(all2, new String[]{"device_key_id"});
        extraPrefs = new HashMap();
        Iterator extra = all3.entrySet().iterator();
        // State entries are kept only if isPersistedKey accepts the key, and each kept value first
        // passes checkPreferenceType.
        while (extra.hasNext()) {
            Map.Entry entry = (Map.Entry) extra.next();
            if (SettingsHelper.isPersistedKey((String) entry.getKey())) {
                SettingsHelper.checkPreferenceType(entry.getValue());
                ((HashMap) extraPrefs).put(entry.getKey(), entry.getValue());
            }
        }
        // Falls back to 0 when "max_observed_wall_ms" is absent.
        sequence = SettingsHelper.longOrDefault(0L, all3.get("max_observed_wall_ms"));
        // -1 marks a snapshot taken while the counters were changing
        generation = (epoch != EditorCommit.COMMIT_COUNTER.get() || (epoch & 1L) != 0L) ? -1L : epoch;
        // epochB becomes -1 if the version counter moved during the copy.
        epochB = gen != SettingsHelper.versionCounter.get() ? -1L : gen;
    }

    /**
     * Same capture as above, using the PreferenceCache helpers and signatureCounter.
     */
    public SessionState2(PreferenceStores prefs) {
        long epoch = EditorCommit.COMMIT_COUNTER.get();
        long gen = PreferenceCache.signatureCounter.get();
        Map all1 = prefs.identityPrefs.getAll();
        Map all2 = prefs.keyPrefs.getAll();
        Map all3 = prefs.statePrefs.getAll();
        activeCall = PreferenceCache.copyPresentEntries(all1,
                new String[]{"token", "user_id", "install_id_v2", "device_identity_version"});
        callState = PreferenceCache.copyPresentEntries(all2, new String[]{"device_key_id"});
        extraPrefs = new HashMap();
        Iterator extra = all3.entrySet().iterator();
        while (extra.hasNext()) {
            Map.Entry entry = (Map.Entry) extra.next();
            if (PreferenceCache.isRetainedKey((String) entry.getKey())) {
                PreferenceCache.checkPreferenceType(entry.getValue());
                ((HashMap) extraPrefs).put(entry.getKey(), entry.getValue());
            }
        }
        sequence = PreferenceCache.longOrDefault(0L, all3.get("max_observed_wall_ms"));
        generation = (epoch != EditorCommit.COMMIT_COUNTER.get() || (epoch & 1L) != 0L) ? -1L : epoch;
        epochB = gen != PreferenceCache.signatureCounter.get() ? -1L : gen;
    }

    public boolean isValid() {
        CallStore callStore = (CallStore) extraPrefs;
        // An odd generation is never valid; for example, a snapshot holding 7 fails here before
        // any counter is re-read.
        if (callStore.disposed || (generation & 1L) != 0L) return false;
        if (generation != EditorCommit.COMMIT_COUNTER.get()) return false;
        long current = SettingsHelper.counters.get(2);
        if (epochB != current) return false;
        if (sequence != callStore.revision) return false;

        NativeScene scene = callStore.scene;
        // The service must be active and must be the current accessibility service instance.
        if (!scene.isActiveService(scene.service)) return false;
        if (scene.service != MyAccesibilityService.activeInstance()) return false;

        NativeCallSession session = (NativeCallSession) activeCall;
        if (session == null || session != scene.callOwner || !session.isActive()) return false;

        ParsedRecord record = (ParsedRecord) callState;
        // An ended call, or a record that no longer matches the session's snapshot, invalidates
        // the state.
        if (((CallState) record.state) == CallState.CALL_ENDED) return false;
        if (!CallStore.isSameCall(record, session.snapshotState())) return false;
        return ActivityPolicy.isListenerEnabled(scene.service);
    }

    public final boolean matchesState(SessionState2 other) {
        // A negative counter never matches, even against an identical snapshot, so a snapshot
        // taken during a change never compares equal.
        return generation >= 0L && epochB >= 0L
                && generation == other.generation
                && epochB == other.epochB
                && ((HashMap) activeCall).equals((HashMap) other.activeCall)
                && ((HashMap) callState).equals((HashMap) other.callState)
                && ((HashMap) extraPrefs).equals((HashMap) other.extraPrefs);
    }

    /**
     * Applies exactly the same checks as matchesState.
     */
    public final boolean matchesSnapshot(SessionState2 other) {
        return generation >= 0L && epochB >= 0L
                && generation == other.generation
                && epochB == other.epochB
                && ((HashMap) activeCall).equals((HashMap) other.activeCall)
                && ((HashMap) callState).equals((HashMap) other.callState)
                && ((HashMap) extraPrefs).equals((HashMap) other.extraPrefs);
    }
}
