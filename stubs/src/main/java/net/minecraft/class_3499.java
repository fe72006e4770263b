// Stand-in for Minecraft's net.minecraft.structure.StructureTemplate (intermediary class_3499): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A saved box of blocks: each block's position inside the box, its state and its block-entity data.
 * Saved as the game's structure NBT: "size", "palette" (Name/Properties), "blocks" (pos/state/nbt), "entities".
 */
public class class_3499 {
    private final List<class_3501> blocks = new ArrayList<>();
    private class_2382 size = new class_2382(0, 0, 0);

    /** getSize */
    public class_2382 method_15160() {
        return size;
    }

    /**
     * saveFromWorld: records the box at start of the given size. Blocks of ignoredBlock are left out.
     * Order: full cubes, then other blocks, then blocks with a block entity, each by y, x, z.
     */
    public void method_15174(class_1937 world, class_2338 start, class_2382 size, boolean includeEntities, class_2248 ignoredBlock) {
        // The includeEntities argument is never read in this stub, so no entities are recorded.
        // Minecraft's StructureTemplate records the entities in the box when includeEntities is
        // true.
        if (size.method_10263() < 1 || size.method_10264() < 1 || size.method_10260() < 1) return;
        List<class_3501> full = new ArrayList<>();
        List<class_3501> other = new ArrayList<>();
        List<class_3501> withNbt = new ArrayList<>();
        for (int x = 0; x < size.method_10263(); x++) {
            for (int y = 0; y < size.method_10264(); y++) {
                for (int z = 0; z < size.method_10260(); z++) {
                    class_2338 worldPos = new class_2338(start.method_10263() + x, start.method_10264() + y, start.method_10260() + z);
                    class_2680 state = world.method_8320(worldPos);
                    if (ignoredBlock != null && state.method_27852(ignoredBlock)) continue;
                    class_2338 rel = new class_2338(x, y, z);
                    class_2586 be = world.method_8321(worldPos);
                    if (be != null) {
                        class_2487 nbt = be.method_38242(world.method_30349());
                        nbt.method_10551("x");
                        nbt.method_10551("y");
                        nbt.method_10551("z");
                        withNbt.add(new class_3501(rel, state, nbt));
                    } else if (isFullCube(state, world, worldPos)) {
                        full.add(new class_3501(rel, state, null));
                    } else {
                        other.add(new class_3501(rel, state, null));
                    }
                }
            }
        }
        Comparator<class_3501> order = Comparator.<class_3501>comparingInt(i -> i.comp_1341().method_10264())
                .thenComparingInt(i -> i.comp_1341().method_10263())
                .thenComparingInt(i -> i.comp_1341().method_10260());
        full.sort(order);
        other.sort(order);
        withNbt.sort(order);
        blocks.clear();
        blocks.addAll(full);
        blocks.addAll(other);
        blocks.addAll(withNbt);
        this.size = size;
    }

    private static boolean isFullCube(class_2680 state, class_1937 world, class_2338 pos) {
        class_265 shape = state.method_26220(world, pos);
        if (shape.method_1110()) return false;
        class_238 b = shape.method_1107();
        return b.field_1323 <= 0 && b.field_1322 <= 0 && b.field_1321 <= 0 && b.field_1320 >= 1 && b.field_1325 >= 1 && b.field_1324 >= 1;
    }

    /**
     * place: writes the template with its corner at pos (mirrored and rotated about the data's pivot,
     * run through its processors) with the given setBlockState flags; block entities get their saved data.
     * False when the template has no blocks.
     */
    public boolean method_15172(class_1937 world, class_2338 pos, class_2338 pivot, class_3492 data, class_5819 random, int flags) {
        // This stub only writes blocks and block-entity data. Minecraft also handles fluids and
        // waterlogging, updates neighbours and spawns the template's entities unless the placement
        // data ignores them.
        if (blocks.isEmpty()) return false;
        for (class_3501 info : blocks) {
            class_2338 at = transform(data, info.comp_1341()).method_10081(pos);
            class_3501 current = new class_3501(at, info.comp_1342(), info.comp_1343());
            for (class_3491 p : data.method_16182()) {
                current = p.method_15110(world, pos, pivot, info, current, data);
                if (current == null) break;
            }
            if (current == null) continue;
            // Here only direction-valued properties are mirrored and turned. Minecraft calls the
            // block's own mirror and rotate, so properties such as axes or sign rotations also
            // change there.
            class_2680 state = rotate(mirror(current.comp_1342(), data.method_15114()), data.method_15113());
            // This stub still applies the saved block-entity data when setBlockState fails but the
            // cell already holds that state. Minecraft applies the data only when setBlockState
            // succeeds.
            if (!world.method_8652(current.comp_1341(), state, flags) && !world.method_8320(current.comp_1341()).equals(state)) continue;
            if (current.comp_1343() != null) {
                class_2586 be = world.method_8321(current.comp_1341());
                if (be != null) {
                    class_2487 nbt = current.comp_1343().copy();
                    nbt.method_10569("x", current.comp_1341().method_10263());
                    nbt.method_10569("y", current.comp_1341().method_10264());
                    nbt.method_10569("z", current.comp_1341().method_10260());
                    be.method_58690(nbt, world.method_30349());
                }
            }
        }
        return true;
    }

    /** getInfosForBlock: the template's blocks of that kind, positioned as place would put them. */
    public List<class_3501> method_16445(class_2338 pos, class_3492 data, class_2248 block) {
        List<class_3501> out = new ArrayList<>();
        for (class_3501 info : blocks) {
            if (!info.comp_1342().method_27852(block)) continue;
            out.add(new class_3501(transform(data, info.comp_1341()).method_10081(pos), info.comp_1342(), info.comp_1343()));
        }
        return out;
    }

    /** calculateBoundingBox: the world box place would write with that data at pos. */
    public class_3341 method_16187(class_3492 data, class_2338 pos) {
        class_2338 a = transform(data, class_2338.field_10980);
        class_2338 b = transform(data, new class_2338(size.method_10263() - 1, size.method_10264() - 1, size.method_10260() - 1));
        return new class_3341(
                Math.min(a.method_10263(), b.method_10263()) + pos.method_10263(),
                Math.min(a.method_10264(), b.method_10264()) + pos.method_10264(),
                Math.min(a.method_10260(), b.method_10260()) + pos.method_10260(),
                Math.max(a.method_10263(), b.method_10263()) + pos.method_10263(),
                Math.max(a.method_10264(), b.method_10264()) + pos.method_10264(),
                Math.max(a.method_10260(), b.method_10260()) + pos.method_10260());
    }

    private static class_2338 transform(class_3492 data, class_2338 pos) {
        return method_15168(pos, data.method_15114(), data.method_15113(), data.method_15134());
    }

    /** transformAround: mirrors pos, then turns it about the pivot's column. */
    public static class_2338 method_15168(class_2338 pos, class_2415 mirror, class_2470 rotation, class_2338 pivot) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        switch (mirror) {
            case field_11300 -> z = -z;
            case field_11301 -> x = -x;
            default -> { }
        }
        int px = pivot.method_10263();
        int pz = pivot.method_10260();
        return switch (rotation) {
            case field_11465 -> new class_2338(px - pz + z, y, px + pz - x);
            case field_11463 -> new class_2338(px + pz - z, y, pz - px + x);
            case field_11464 -> new class_2338(px + px - x, y, pz + pz - z);
            default -> new class_2338(x, y, z);
        };
    }

    /** The state with every direction-valued property mirrored. */
    static class_2680 mirror(class_2680 state, class_2415 mirror) {
        if (mirror == class_2415.field_11302) return state;
        for (class_2769<?> p : state.getEntries().keySet()) {
            if (p instanceof class_2753 dp) {
                class_2350 d = state.method_11654(dp);
                class_2350 m = switch (mirror) {
                    case field_11300 -> d == class_2350.field_11043 ? class_2350.field_11035 : d == class_2350.field_11035 ? class_2350.field_11043 : d;
                    case field_11301 -> d == class_2350.field_11039 ? class_2350.field_11034 : d == class_2350.field_11034 ? class_2350.field_11039 : d;
                    default -> d;
                };
                if (dp.getValues().contains(m)) state = state.method_11657(dp, m);
            }
        }
        return state;
    }

    /** The state with every direction-valued property turned. */
    static class_2680 rotate(class_2680 state, class_2470 rotation) {
        if (rotation == class_2470.field_11467) return state;
        for (class_2769<?> p : state.getEntries().keySet()) {
            if (p instanceof class_2753 dp) {
                class_2350 r = rotation.method_10503(state.method_11654(dp));
                if (dp.getValues().contains(r)) state = state.method_11657(dp, r);
            }
        }
        return state;
    }

    // ---- NBT -----------------------------------------------------------------------------

    /** writeNbt */
    public class_2487 method_15175(class_2487 nbt) {
        Map<class_2680, Integer> palette = new LinkedHashMap<>();
        class_2499 blockList = new class_2499();
        for (class_3501 info : blocks) {
            int idx = palette.computeIfAbsent(info.comp_1342(), s -> palette.size());
            class_2487 b = new class_2487();
            b.method_10566("pos", intList(info.comp_1341().method_10263(), info.comp_1341().method_10264(), info.comp_1341().method_10260()));
            b.method_10569("state", idx);
            if (info.comp_1343() != null) b.method_10566("nbt", info.comp_1343().copy());
            blockList.add(b);
        }
        class_2499 paletteList = new class_2499();
        for (class_2680 s : palette.keySet()) paletteList.add(stateToNbt(s));
        nbt.method_10566("size", intList(size.method_10263(), size.method_10264(), size.method_10260()));
        nbt.method_10566("palette", paletteList);
        nbt.method_10566("blocks", blockList);
        // This stub always writes an empty entity list, because it never records entities.
        nbt.method_10566("entities", new class_2499());
        // This stub writes a fixed DataVersion. Minecraft writes the data version of the running
        // game.
        nbt.method_10569("DataVersion", 3955);
        return nbt;
    }

    /** readNbt: replaces this template with the saved one (the first palette of "palettes" if present). */
    public void method_15183(class_2487 nbt) {
        blocks.clear();
        class_2499 s = nbt.method_10554("size", 3);
        this.size = s.size() == 3 ? new class_2382(intAt(s, 0), intAt(s, 1), intAt(s, 2)) : new class_2382(0, 0, 0);
        // This stub keeps only the first palette of "palettes" and ignores "entities". Minecraft
        // keeps every palette and reads the saved entities.
        class_2499 paletteNbt = nbt.method_10573("palettes", 9)
                ? nbt.method_10554("palettes", 9).isEmpty() ? new class_2499() : (class_2499) nbt.method_10554("palettes", 9).get(0)
                : nbt.method_10554("palette", 10);
        List<class_2680> palette = new ArrayList<>();
        for (int i = 0; i < paletteNbt.size(); i++) palette.add(stateFromNbt(paletteNbt.method_10602(i)));
        class_2499 blockList = nbt.method_10554("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            class_2487 b = blockList.method_10602(i);
            class_2499 p = b.method_10554("pos", 3);
            int idx = b.method_10550("state");
            class_2680 state = idx >= 0 && idx < palette.size() ? palette.get(idx) : class_2246.field_10124.method_9564();
            blocks.add(new class_3501(new class_2338(intAt(p, 0), intAt(p, 1), intAt(p, 2)), state,
                    b.method_10545("nbt") ? b.method_10562("nbt") : null));
        }
    }

    private static class_2499 intList(int... values) {
        class_2499 l = new class_2499();
        for (int v : values) l.add(class_2497.of(v));
        return l;
    }

    private static int intAt(class_2499 list, int i) {
        return list.get(i) instanceof class_2514 n ? n.intValue() : 0;
    }

    /** A state as {Name, Properties}. */
    static class_2487 stateToNbt(class_2680 state) {
        class_2487 n = new class_2487();
        n.method_10582("Name", String.valueOf(class_7923.field_41175.method_10221(state.method_26204())));
        if (!state.getEntries().isEmpty()) {
            class_2487 props = new class_2487();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : state.getEntries().entrySet()) {
                props.method_10582(e.getKey().getName(), class_2680.nameOf(e.getKey(), e.getValue()));
            }
            n.method_10566("Properties", props);
        }
        return n;
    }

    /** Reads {Name, Properties}; an unknown block gives air, unknown properties or values are left at the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_2680 stateFromNbt(class_2487 n) {
        class_2960 id = class_2960.method_12829(n.method_10558("Name"));
        class_2248 block = id == null ? null : class_7923.field_41175.method_10223(id);
        if (block == null) return class_2246.field_10124.method_9564();
        class_2680 state = block.method_9564();
        if (n.method_10545("Properties")) {
            class_2487 props = n.method_10562("Properties");
            for (String key : props.method_10541()) {
                class_2769 p = block.method_9595().getProperty(key);
                if (p == null) continue;
                java.util.Optional<Comparable> v = p.parse(props.method_10558(key));
                if (v.isPresent()) state = state.method_11657(p, v.get());
            }
        }
        return state;
    }

    /** StructureTemplate.StructureBlockInfo: position, state, block-entity data (or null). */
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }
}
