// Stand-in for Minecraft's net.minecraft.loot.LootTable (intermediary class_52): not the real game; only what the mod calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;

/**
 * A loot table read from its datapack JSON (data/&lt;ns&gt;/loot_table/...). The part of the format read here:
 * pools with "rolls" / "bonus_rolls" (a number or a {"type":"minecraft:uniform"|"minecraft:constant"|
 * "minecraft:binomial"} provider) and "conditions"; entries "minecraft:item" (name, weight, quality,
 * conditions, functions) and "minecraft:empty"; functions "minecraft:set_count" (count, add) and
 * "minecraft:copy_components" (source "block_entity", include/exclude); conditions
 * "minecraft:random_chance" (chance) and "minecraft:survives_explosion". Anything else is refused when read.
 */
public class class_52 {
    /** EMPTY */
    public static final class_52 field_50021 = new class_52(List.of(), List.of());

    private final List<Pool> pools;
    private final List<Function> functions;

    private class_52(List<Pool> pools, List<Function> functions) {
        this.pools = pools;
        this.functions = functions;
    }

    /** generateLoot: every pool rolled with a random seeded by seed; stacks over max count are split. */
    public List<class_1799> method_51879(class_8567 params, long seed) {
        // The same seed does not give the game's rolls: the game draws from its own seeded random
        // generator, not SplittableRandom.
        SplittableRandom random = new SplittableRandom(seed);
        List<class_1799> raw = new ArrayList<>();
        for (Pool pool : pools) pool.roll(params, random, raw);
        List<class_1799> out = new ArrayList<>();
        for (class_1799 s : raw) {
            for (Function f : functions) s = f.apply(s, params, random);
            while (s.method_7947() > s.method_7914()) out.add(s.method_7971(s.method_7914()));
            if (!s.method_7960()) out.add(s);
        }
        return out;
    }

    /** The server's table of that id, or null when the datapack has none. */
    static class_52 lookup(net.minecraft.server.MinecraftServer server, class_2960 id) {
        if (server == null) return null;
        class_52 t = server.method_58576().method_58295(class_5321.method_29179(class_7924.field_50079, id));
        return t == null || t == field_50021 ? null : t;
    }

    // ---- reading -------------------------------------------------------------------------

    /** Reads a table from its JSON; throws IllegalArgumentException on anything not understood. */
    public static class_52 fromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        List<Pool> pools = new ArrayList<>();
        for (JsonElement p : array(o, "pools")) pools.add(Pool.read(p.getAsJsonObject()));
        return new class_52(List.copyOf(pools), readFunctions(o));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String type(JsonObject o, String key) {
        String t = o.get(key).getAsString();
        return t.contains(":") ? t : "minecraft:" + t;
    }

    private static List<Function> readFunctions(JsonObject o) {
        List<Function> fs = new ArrayList<>();
        for (JsonElement f : array(o, "functions")) fs.add(Function.read(f.getAsJsonObject()));
        return List.copyOf(fs);
    }

    private static List<Condition> readConditions(JsonObject o) {
        List<Condition> cs = new ArrayList<>();
        for (JsonElement c : array(o, "conditions")) cs.add(Condition.read(c.getAsJsonObject()));
        return List.copyOf(cs);
    }

    private static boolean test(List<Condition> cs, class_8567 params, SplittableRandom random) {
        for (Condition c : cs) if (!c.test(params, random)) return false;
        return true;
    }

    /** A number provider: constant, uniform or binomial. */
    private interface Number {
        float get(SplittableRandom random);

        static Number read(JsonElement e) {
            if (e.isJsonPrimitive()) {
                float v = e.getAsFloat();
                return r -> v;
            }
            JsonObject o = e.getAsJsonObject();
            String t = o.has("type") ? type(o, "type") : (o.has("n") ? "minecraft:binomial" : "minecraft:uniform");
            switch (t) {
                case "minecraft:constant": {
                    float v = o.get("value").getAsFloat();
                    return r -> v;
                }
                case "minecraft:uniform": {
                    Number min = read(o.get("min"));
                    Number max = read(o.get("max"));
                    return new Number() {
                        @Override
                        public float get(SplittableRandom r) {
                            float lo = min.get(r), hi = max.get(r);
                            return hi <= lo ? lo : lo + (float) r.nextDouble() * (hi - lo);
                        }

                        @Override
                        public int getInt(SplittableRandom r) {
                            int lo = min.getInt(r), hi = max.getInt(r);
                            return hi <= lo ? lo : lo + r.nextInt(hi - lo + 1);
                        }
                    };
                }
                case "minecraft:binomial": {
                    Number n = read(o.get("n"));
                    Number p = read(o.get("p"));
                    return r -> {
                        int trials = Math.round(n.get(r));
                        float chance = p.get(r);
                        int hits = 0;
                        for (int i = 0; i < trials; i++) if (r.nextDouble() < chance) hits++;
                        return hits;
                    };
                }
                default:
                    throw new IllegalArgumentException("unsupported number provider " + t);
            }
        }

        default int getInt(SplittableRandom random) {
            return Math.round(get(random));
        }
    }

    private interface Condition {
        boolean test(class_8567 params, SplittableRandom random);

        static Condition read(JsonObject o) {
            String t = type(o, "condition");
            switch (t) {
                case "minecraft:random_chance": {
                    Number chance = Number.read(o.get("chance"));
                    return (p, r) -> r.nextDouble() < chance.get(r);
                }
                case "minecraft:survives_explosion":
                    // This always passes here; in the game, when the context holds an explosion
                    // radius, it passes only with chance 1 divided by that radius.
                    return (p, r) -> true;
                default:
                    throw new IllegalArgumentException("unsupported loot condition " + t);
            }
        }
    }

    private interface Function {
        class_1799 apply(class_1799 stack, class_8567 params, SplittableRandom random);

        static Function read(JsonObject o) {
            String t = type(o, "function");
            List<Condition> conditions = readConditions(o);
            Function f;
            switch (t) {
                case "minecraft:set_count": {
                    Number count = Number.read(o.get("count"));
                    boolean add = o.has("add") && o.get("add").getAsBoolean();
                    f = (s, p, r) -> {
                        int n = count.getInt(r);
                        s.method_7939(Math.max(0, add ? s.method_7947() + n : n));
                        return s;
                    };
                    break;
                }
                case "minecraft:copy_components": {
                    String source = o.get("source").getAsString();
                    if (!source.equals("block_entity")) throw new IllegalArgumentException("unsupported copy_components source " + source);
                    List<String> include = new ArrayList<>();
                    for (JsonElement e : array(o, "include")) include.add(id(e.getAsString()));
                    List<String> exclude = new ArrayList<>();
                    for (JsonElement e : array(o, "exclude")) exclude.add(id(e.getAsString()));
                    boolean all = !o.has("include");
                    f = (s, p, r) -> {
                        class_2586 be = p.method_51868(class_181.field_1228);
                        if (be == null) return s;
                        for (Map.Entry<class_9331<?>, Object> e : be.createComponents().entrySet()) {
                            class_2960 cid = class_7923.field_49658.method_10221(e.getKey());
                            String key = String.valueOf(cid);
                            if ((all || include.contains(key)) && !exclude.contains(key)) {
                                setRaw(s, e.getKey(), e.getValue());
                            }
                        }
                        return s;
                    };
                    break;
                }
                default:
                    // Functions the game accepts, such as enchant_randomly, set_name or
                    // explosion_decay, are refused here rather than applied.
                    throw new IllegalArgumentException("unsupported loot function " + t);
            }
            Function inner = f;
            return (s, p, r) -> test(conditions, p, r) ? inner.apply(s, p, r) : s;
        }

        private static String id(String s) {
            return s.contains(":") ? s : "minecraft:" + s;
        }

        @SuppressWarnings("unchecked")
        private static <T> void setRaw(class_1799 stack, class_9331<T> type, Object value) {
            stack.method_57379(type, (T) value);
        }
    }

    private record Entry(String kind, class_1792 item, int weight, int quality, List<Condition> conditions, List<Function> functions) {
        static Entry read(JsonObject o) {
            String t = type(o, "type");
            int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
            int quality = o.has("quality") ? o.get("quality").getAsInt() : 0;
            class_1792 item = null;
            if (t.equals("minecraft:item")) {
                class_2960 id = class_2960.method_12829(o.get("name").getAsString());
                item = id == null ? null : class_7923.field_41178.method_10223(id);
                if (item == null || item == class_1802.field_8162) throw new IllegalArgumentException("unknown item " + o.get("name"));
            } else if (!t.equals("minecraft:empty")) {
                // Entry types the game accepts, such as tag, alternatives, group, sequence and
                // loot_table, are refused here. A table that uses them fails to read.
                throw new IllegalArgumentException("unsupported loot entry " + t);
            }
            return new Entry(t, item, weight, quality, readConditions(o), readFunctions(o));
        }

        int weight(float luck) {
            return Math.max(0, (int) Math.floor(weight + quality * luck));
        }
    }

    private record Pool(Number rolls, Number bonusRolls, List<Condition> conditions, List<Entry> entries, List<Function> functions) {
        static Pool read(JsonObject o) {
            Number rolls = Number.read(o.has("rolls") ? o.get("rolls") : new com.google.gson.JsonPrimitive(1));
            Number bonus = o.has("bonus_rolls") ? Number.read(o.get("bonus_rolls")) : r -> 0;
            List<Entry> entries = new ArrayList<>();
            for (JsonElement e : array(o, "entries")) entries.add(Entry.read(e.getAsJsonObject()));
            return new Pool(rolls, bonus, readConditions(o), List.copyOf(entries), readFunctions(o));
        }

        void roll(class_8567 params, SplittableRandom random, List<class_1799> out) {
            if (!test(conditions, params, random)) return;
            int n = rolls.getInt(random) + (int) Math.floor(bonusRolls.get(random) * params.getLuck());
            for (int i = 0; i < n; i++) {
                List<Entry> usable = new ArrayList<>();
                int total = 0;
                for (Entry e : entries) {
                    if (test(e.conditions(), params, random) && e.weight(params.getLuck()) > 0) {
                        usable.add(e);
                        total += e.weight(params.getLuck());
                    }
                }
                if (usable.isEmpty()) continue;
                Entry chosen = usable.get(0);
                if (usable.size() > 1) {
                    int pick = random.nextInt(total);
                    for (Entry e : usable) {
                        pick -= e.weight(params.getLuck());
                        if (pick < 0) { chosen = e; break; }
                    }
                }
                if (chosen.item() == null) continue;
                class_1799 stack = new class_1799(chosen.item());
                for (Function f : chosen.functions()) stack = f.apply(stack, params, random);
                for (Function f : functions) stack = f.apply(stack, params, random);
                if (!stack.method_7960()) out.add(stack);
            }
        }
    }
}
