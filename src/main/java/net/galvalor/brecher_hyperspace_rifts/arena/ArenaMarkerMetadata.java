/*
 * Parses and writes the marker strings that tag arena spawn and exit points, in the form kind or
 * kind:direction. Input is trimmed and lower-cased before it is matched against each Kind id, and
 * parse reports a Status instead of throwing, while format throws on combinations parse would not
 * call valid. Only the two spawn kinds accept a facing, and that facing must be horizontal; rotate
 * and nearestCardinal derive such facings from a rotation or a yaw.
 */
package net.galvalor.brecher_hyperspace_rifts.arena;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.class_2350;
import net.minecraft.class_2470;

import org.jetbrains.annotations.Nullable;

/** Strict grammar for arena-local return and spawn marker metadata. */
public final class ArenaMarkerMetadata {

    public enum Kind {
        PLAYER_SPAWN("player_spawn", true),
        BOSS_SPAWN("boss_spawn", true),
        EXIT("exit", false);

        private final String id;
        private final boolean supportsFacing;

        Kind(String id, boolean supportsFacing) {
            this.id = id;
            this.supportsFacing = supportsFacing;
        }

        public String id() {
            return id;
        }

        public boolean supportsFacing() {
            return supportsFacing;
        }

        /**
         * Uses the same normalization as parse, so " Boss_Spawn " finds BOSS_SPAWN; anything else,
         * including null, gives null.
         */
        @Nullable
        public static Kind fromCommandType(String value) {
            String normalized = normalize(value);
            return Arrays.stream(values())
                    .filter(kind -> kind.id.equals(normalized))
                    .findFirst()
                    .orElse(null);
        }
    }

    public enum Status { VALID, MALFORMED, UNKNOWN }

    public record ParseResult(Status status, @Nullable Kind kind,
            @Nullable class_2350 facing, String normalizedMetadata) {
        public boolean isValid() {
            return status == Status.VALID;
        }

        /**
         * A spawn marker written without a facing, such as plain player_spawn, counts as legacy;
         * exit never does because it has no facing support.
         */
        public boolean isLegacySpawn() {
            return isValid() && kind != null && kind.supportsFacing() && facing == null;
        }

        public String diagnosticMetadata() {
            return normalizedMetadata.isEmpty() ? "<empty>" : normalizedMetadata;
        }

        @Nullable
        public Kind kind() { return kind; }

        @Nullable
        public class_2350 facing() { return facing; }
    }

    public static ParseResult parse(@Nullable String rawMetadata) {
        String metadata = normalize(rawMetadata);
        // The exact match is tried before the prefix check for each kind; for "exit:north" the
        // prefix matches EXIT, which has no facing support, so the result is MALFORMED rather than
        // UNKNOWN.
        for (Kind kind : Kind.values()) {
            if (metadata.equals(kind.id())) {
                return new ParseResult(Status.VALID, kind, null, metadata);
            }
            if (metadata.startsWith(kind.id() + ":")) {
                if (!kind.supportsFacing()) {
                    return new ParseResult(Status.MALFORMED, kind, null, metadata);
                }
                // For "player_spawn:east" the suffix is "east"; an unknown or vertical name such
                // as "up" yields MALFORMED.
                String suffix = metadata.substring(kind.id().length() + 1);
                class_2350 facing = horizontalDirection(suffix);
                return facing != null
                        ? new ParseResult(Status.VALID, kind, facing, metadata)
                        : new ParseResult(Status.MALFORMED, kind, null, metadata);
            }
        }
        return new ParseResult(Status.UNKNOWN, null, null, metadata);
    }

    public static String format(Kind kind, @Nullable class_2350 facing) {
        if (!kind.supportsFacing()) {
            if (facing != null) {
                throw new IllegalArgumentException(kind.id() + " does not support a facing");
            }
            return kind.id();
        }
        // Spawn kinds must carry a facing here, so null throws even though parse accepts a bare
        // spawn id as valid.
        if (facing == null || facing.method_10166().method_10178()) {
            throw new IllegalArgumentException(kind.id() + " requires a horizontal facing");
        }
        return kind.id() + ":" + facing.method_10151();
    }

    public static class_2350 nearestCardinal(float yaw) {
        return class_2350.method_10150(yaw);
    }

    public static class_2350 rotate(class_2350 facing, class_2470 rotation) {
        if (facing.method_10166().method_10178()) {
            throw new IllegalArgumentException("arena marker facing must be horizontal: " + facing);
        }
        return rotation.method_10503(facing);
    }

    public static String validGrammar() {
        return "player_spawn[:north|east|south|west], boss_spawn[:north|east|south|west], exit";
    }

    @Nullable
    private static class_2350 horizontalDirection(String name) {
        // Looks the direction up by name and drops a match unless its axis passes the horizontal
        // check.
        class_2350 direction = class_2350.method_10168(name);
        return direction != null && direction.method_10166().method_10179() ? direction : null;
    }

    private static String normalize(@Nullable String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private ArenaMarkerMetadata() {}
}
