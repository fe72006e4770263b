/*
 * Indexes bindings of type T by pinned entity UUID and, once a battle is attached, also by battle
 * UUID, and separately keeps a set of captured pokemon UUIDs. A binding must be added with
 * registerPinned before bindBattle can map a battle to it. removePinned drops the pinned entry
 * together with the battle entries that refer to that binding. Every public method runs
 * threadCheck first.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public final class SealBattleRegistry<T> {
    private final Runnable threadCheck;
    private final Map<UUID, T> byBattle = new HashMap<>();
    private final Map<UUID, T> byPinnedEntity = new HashMap<>();
    private final Set<UUID> capturedPokemon = new HashSet<>();

    public SealBattleRegistry(Runnable threadCheck) {
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    /**
     * A second registration for the same id throws and leaves the first binding in place; a null
     * binding is rejected before the map is touched.
     */
    public void registerPinned(UUID pinnedEntityId, T binding) {
        threadCheck.run();
        Objects.requireNonNull(binding, "binding");
        if (byPinnedEntity.putIfAbsent(pinnedEntityId, binding) != null) {
            throw new IllegalStateException("duplicate Seal pinned entity");
        }
    }

    /**
     * Throws if the pinned id is unknown or the battle id is already mapped; in either case
     * nothing is written. Several battle ids may point at one binding.
     */
    public void bindBattle(UUID battleId, UUID pinnedEntityId) {
        threadCheck.run();
        T binding = byPinnedEntity.get(pinnedEntityId);
        if (binding == null) throw new IllegalStateException("Seal pinned entity is not registered");
        if (byBattle.putIfAbsent(battleId, binding) != null) {
            throw new IllegalStateException("duplicate Seal battle");
        }
    }

    public Optional<T> byBattle(UUID battleId) {
        threadCheck.run();
        return Optional.ofNullable(byBattle.get(battleId));
    }

    public Optional<T> byPinnedEntity(UUID pinnedEntityId) {
        threadCheck.run();
        return Optional.ofNullable(byPinnedEntity.get(pinnedEntityId));
    }

    public Optional<T> removePinned(UUID pinnedEntityId) {
        threadCheck.run();
        T binding = byPinnedEntity.remove(pinnedEntityId);
        // Matches by identity or equals, so every battle entry whose binding equals the removed
        // one is dropped along with it.
        if (binding != null) byBattle.values().removeIf(value -> value == binding || value.equals(binding));
        return Optional.ofNullable(binding);
    }

    /**
     * Immutable copy of the pinned bindings only; since registerPinned rejects null, List.copyOf
     * never meets a null value here.
     */
    public List<T> snapshot() {
        threadCheck.run();
        return List.copyOf(byPinnedEntity.values());
    }

    public boolean containsPinned(UUID pinnedEntityId) {
        threadCheck.run();
        return byPinnedEntity.containsKey(pinnedEntityId);
    }

    public boolean containsBattle(UUID battleId) {
        threadCheck.run();
        return byBattle.containsKey(battleId);
    }

    public boolean hasPinnedEntries() {
        threadCheck.run();
        return !byPinnedEntity.isEmpty();
    }

    public boolean hasBattleEntries() {
        threadCheck.run();
        return !byBattle.isEmpty();
    }

    public void markCaptured(UUID pokemonId) {
        threadCheck.run();
        capturedPokemon.add(pokemonId);
    }

    /**
     * True at most once per markCaptured, because the id is removed; a null id returns false
     * without touching the set.
     */
    public boolean consumeCaptured(UUID pokemonId) {
        threadCheck.run();
        return pokemonId != null && capturedPokemon.remove(pokemonId);
    }

    /**
     * Looks only at pinned bindings; owner maps each binding to a player UUID, which is then
     * tested against playerIds.
     */
    public boolean containsAnyPlayer(Set<UUID> playerIds, Function<T, UUID> owner) {
        threadCheck.run();
        return byPinnedEntity.values().stream()
                .anyMatch(binding -> playerIds.contains(owner.apply(binding)));
    }

    public void clear() {
        threadCheck.run();
        byBattle.clear();
        byPinnedEntity.clear();
        capturedPokemon.clear();
    }

    /**
     * Covers all three collections, unlike hasPinnedEntries and hasBattleEntries, which each check
     * one map.
     */
    public boolean isEmpty() {
        threadCheck.run();
        return byBattle.isEmpty()
                && byPinnedEntity.isEmpty()
                && capturedPokemon.isEmpty();
    }
}
