// Stand-in for Minecraft's net.minecraft.world.explosion.Explosion (intermediary class_1927): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An explosion: {@link #explode()} collects the blocks it reaches (rays from the centre, weakened by
 * each block's blast resistance) and damages the entities near it; {@link #affectWorld()} then breaks
 * the blocks still in {@link #method_8346()}.
 */
public class class_1927 {
    /** world */
    private final class_1937 field_9187;
    private final class_1297 entity;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final boolean destroysBlocks;
    private final List<class_2338> affectedBlocks = new ArrayList<>();

    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power, boolean destroysBlocks) {
        this.field_9187 = world;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.destroysBlocks = destroysBlocks;
    }

    /** getAffectedBlocks: the live list; removing a position spares that block. */
    public List<class_2338> method_8346() {
        return affectedBlocks;
    }

    /** Collects the affected blocks and damages entities in range. */
    public void explode() {
        class_5819 random = field_9187.method_8409();
        Set<class_2338> reached = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float intensity = power * (0.7F + random.method_43057() * 0.6F);
                    double px = x, py = y, pz = z;
                    while (intensity > 0.0F) {
                        class_2338 pos = new class_2338((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
                        if (field_9187.isOutOfHeightLimit(pos.method_10264())) break;
                        class_2680 state = field_9187.method_8320(pos);
                        if (!state.method_26215()) {
                            intensity -= (state.method_26204().getSettings().getResistance() + 0.3F) * 0.3F;
                        }
                        if (intensity > 0.0F && !state.method_26215()) reached.add(pos);
                        px += dx * 0.3;
                        py += dy * 0.3;
                        pz += dz * 0.3;
                        intensity -= 0.225F;
                    }
                }
            }
        }
        affectedBlocks.addAll(reached);
        damageEntities();
    }

    private void damageEntities() {
        double reach = power * 2.0;
        class_238 box = new class_238(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (class_1297 e : field_9187.method_8390(class_1297.class, box, e -> e != entity)) {
            double ex = e.method_23317() - x, ey = e.method_23318() - y, ez = e.method_23321() - z;
            double dist = Math.sqrt(ex * ex + ey * ey + ez * ez) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            e.method_5643(field_9187.explosionDamage(this, entity), damage);
        }
    }

    /** Breaks the blocks left in the affected list (when this explosion destroys blocks). */
    public void affectWorld() {
        if (!destroysBlocks) return;
        for (class_2338 pos : affectedBlocks) {
            field_9187.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }
}
