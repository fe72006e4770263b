/*
 * Supplies a fixed set of five prebuilt Cobblemon boss builds, each giving a cobblemon species, a
 * build id, four moves, an ability, an optional held item, IV and EV spreads, a nature and
 * trailing descriptive strings. The private helpers only shorten construction: cob namespaces ids,
 * ivs fills stat keys by position and evs wraps a map.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * Default Cobblemon boss builds for five species.
 */
public final class DefaultBossBuilds {

    private DefaultBossBuilds() {}

    private static class_2960 cob(String path) {
        return class_2960.method_60655("cobblemon", path);
    }

    /**
     * Argument order is hp, attack, defence, special_attack, special_defence, speed, so kadabra's
     * ivs(24, 6, 18, 31, 22, 31) sets attack to 6 and special_attack and speed to 31.
     */
    private static BossBuild.IvSpec ivs(int hp, int atk, int def, int spa, int spd, int spe) {
        return new BossBuild.IvSpec(Map.of(
                "hp", hp, "attack", atk, "defence", def,
                "special_attack", spa, "special_defence", spd, "speed", spe));
    }

    /**
     * The map is passed through as given; a stat it does not list simply has no entry.
     */
    private static BossBuild.EvSpec evs(Map<String, Integer> perStat) {
        return new BossBuild.EvSpec(perStat);
    }

    /**
     * Returns an unmodifiable List.of each call. Every EV spread puts 252 into two stats and 4
     * into a third, 508 in all, and only growlithe carries a held item while the other four pass
     * null.
     */
    public static List<BossBuild> all() {
        return List.of(
                new BossBuild(cob("growlithe"), "growlithe/blaze_brawler",
                        List.of("flamethrower", "firefang", "crunch", "agility"),
                        "intimidate", "cobblemon:leftovers",
                        ivs(31, 31, 20, 15, 20, 31),
                        evs(Map.of("attack", 252, "speed", 252, "hp", 4)),
                        "adamant", "fire", Set.of("fire", "starter"), "RU", "java-default"),
                new BossBuild(cob("graveler"), "graveler/rock_polish",
                        List.of("rockslide", "earthquake", "brickbreak", "rockpolish"),
                        "sturdy", null,
                        ivs(28, 31, 18, 10, 18, 31),
                        evs(Map.of("attack", 252, "speed", 252, "defence", 4)),
                        "jolly", "rock", Set.of("rock", "ground"), "RU", "java-default"),
                new BossBuild(cob("kadabra"), "kadabra/magic_guard",
                        List.of("psychic", "dazzlinggleam", "shadowball", "recover"),
                        "magicguard", null,
                        ivs(24, 6, 18, 31, 22, 31),
                        evs(Map.of("special_attack", 252, "speed", 252, "hp", 4)),
                        "timid", "psychic", Set.of("psychic"), "NU", "java-default"),
                new BossBuild(cob("pupitar"), "pupitar/dd_setup",
                        List.of("earthquake", "rockslide", "crunch", "dragondance"),
                        "shedskin", null,
                        ivs(30, 31, 20, 12, 20, 24),
                        evs(Map.of("attack", 252, "speed", 252, "hp", 4)),
                        "jolly", "rock", Set.of("rock", "ground"), "RU", "java-default"),
                new BossBuild(cob("haunter"), "haunter/special_ghost",
                        List.of("shadowball", "sludgebomb", "thunderbolt", "dazzlinggleam"),
                        "levitate", null,
                        ivs(24, 6, 18, 31, 18, 31),
                        evs(Map.of("special_attack", 252, "speed", 252, "hp", 4)),
                        "modest", "ghost", Set.of("ghost", "poison"), "RU", "java-default"));
    }
}
