/*
 * Keeps origination tokens in FIFO queues keyed by effect kind and payload key, so that a
 * fanned-out effect is recognised once in each battle it was sent to. register queues a token with
 * its own set of expected battle ids and an expiry tick. consume takes one battle off the oldest
 * live token for that key, and removeExpectedBattle takes a battle off every token. A token leaves
 * its queue when it expires or has no expected battles left, and an emptied queue leaves the map.
 * Nothing here is synchronized.
 */
package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class OriginationTokenStore {

    private final Map<String, ArrayDeque<OriginationToken>> live = new HashMap<>();

    /**
     * For example, BOSS_BOOST with payload "atk" gives the key "BOSS_BOOST|atk".
     */
    private static String key(EffectKind kind, String payloadKey) {
        return kind.name() + "|" + payloadKey;
    }

    /** Register a new token after pruning expired ones (not synchronized). */
    public void register(EffectKind kind, String payloadKey,
                         Set<UUID> expectedBattleIds, long now, int ttlTicks) {
        pruneExpired(now);
        // The ids are copied into a new HashSet because consume and removeExpectedBattle remove
        // from the token's set, so the caller's set is never changed.
        OriginationToken tok = new OriginationToken(kind, payloadKey,
                new HashSet<>(expectedBattleIds), now + ttlTicks);
        live.computeIfAbsent(key(kind, payloadKey), k -> new ArrayDeque<>()).offer(tok);
    }

    /**
     * @return true if a live token expected this battle; false otherwise. Walks the queue in FIFO
     *         order, drops expired tokens, consumes this battle from the first token expecting it,
     *         and drops that token once no expected battles remain.
     */
    public boolean consume(UUID battleId, EffectKind kind, String payloadKey, long now) {
        String k = key(kind, payloadKey);
        ArrayDeque<OriginationToken> q = live.get(k);
        if (q == null) return false;
        boolean suppressed = false;
        Iterator<OriginationToken> it = q.iterator();
        while (it.hasNext()) {
            OriginationToken tok = it.next();
            // Expiry is strict: a token expiring at tick 100 is still live at now 100 and is
            // dropped at 101.
            if (tok.expiresAtTick() < now) { it.remove(); continue; }
            if (tok.expectedBattleIds().remove(battleId)) {
                if (tok.expectedBattleIds().isEmpty()) it.remove();
                suppressed = true;
                // Only the first matching token is consumed, so a second token expecting the same
                // battle waits for a later call.
                break;
            }
        }
        if (q.isEmpty()) live.remove(k);
        return suppressed;
    }

    public void pruneExpired(long now) {
        var mit = live.entrySet().iterator();
        while (mit.hasNext()) {
            var e = mit.next();
            e.getValue().removeIf(tok -> tok.expiresAtTick() < now);
            if (e.getValue().isEmpty()) mit.remove();
        }
    }

    public void removeExpectedBattle(UUID battleId) {
        var mit = live.entrySet().iterator();
        while (mit.hasNext()) {
            var e = mit.next();
            var q = e.getValue();
            var it = q.iterator();
            while (it.hasNext()) {
                var tok = it.next();
                tok.expectedBattleIds().remove(battleId);
                if (tok.expectedBattleIds().isEmpty()) it.remove();
            }
            if (q.isEmpty()) mit.remove();
        }
    }

    public void clear() { live.clear(); }
    public boolean isEmpty() { return live.isEmpty(); }
}
