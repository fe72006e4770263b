package net.galvalor.brecher_hyperspace_rifts.registry;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1865;
import net.minecraft.class_2248;
import net.minecraft.class_2591;
import net.minecraft.class_3917;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;

/**
 * Static registry holders for all mod content.
 * <p>
 * Each holder's supplier may be assigned only once via {@code Holder.set(Supplier)}.
 * A second call throws {@link IllegalStateException}; {@link Holder#get()} before
 * initialization also throws.
 */
public final class ModRegistries {

    /**
     * Only static holders live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ModRegistries() {
        // no instances
    }

    /**
     * A registry-style holder whose value is assigned exactly once by
     * {@link #set(Supplier)} and retrieved by {@link #get()}.
     *
     * @param <T> the registered object type
     */
    public static final class Holder<T> {

        /**
         * The name is used only in exception messages, so a failing set or get names the holder it
         * hit.
         */
        private final String name;
        /**
         * Volatile, so a supplier assigned on one thread is seen by get on another thread.
         */
        private volatile Supplier<T> supplier;

        /**
         * Package-private, so holders are created only inside this package. Each one starts unset.
         */
        Holder(String name) {
            this.name = name;
        }

        /**
         * Assigns the supplier that produces this holder's value.
         * <p>
         * May be called only once.
         *
         * @param s the supplier that produces this holder's value
         * @throws IllegalStateException if {@code set} has already been called
         */
        public void set(Supplier<T> s) {
            // Any non-null supplier blocks reassignment. Passing null leaves the holder unset, so
            // a later set still succeeds and get keeps throwing until then.
            if (supplier != null) {
                throw new IllegalStateException("Holder " + name + " already set");
            }
            supplier = s;
        }

        /**
         * Returns the registered value by invoking the earlier assigned supplier.
         *
         * @return the supplied value
         * @throws IllegalStateException if {@code set} was not called first
         */
        public T get() {
            // The volatile field is read once, so the null check and the call below use the same
            // supplier.
            Supplier<T> s = supplier;
            if (s == null) {
                throw new IllegalStateException("Holder " + name + " accessed before initialization");
            }
            // Nothing is cached: every get invokes the supplier again. Whether callers see one
            // instance depends on that supplier.
            return s.get();
        }
    }

    /** The legendary crystal item. */
    public static final Holder<class_1792> LEGENDARY_CRYSTAL = new Holder<>("LEGENDARY_CRYSTAL");

    /** The resonator item. */
    public static final Holder<class_1792> RESONATOR = new Holder<>("RESONATOR");

    /** The Apex token item. */
    public static final Holder<class_1792> APEX_TOKEN = new Holder<>("APEX_TOKEN");

    /** The rift dust item. */
    public static final Holder<class_1792> RIFT_DUST = new Holder<>("RIFT_DUST");

    /** The rift dust shard item. */
    public static final Holder<class_1792> RIFT_DUST_SHARD = new Holder<>("RIFT_DUST_SHARD");

    /** The rift trophy item. */
    public static final Holder<class_1792> RIFT_TROPHY = new Holder<>("RIFT_TROPHY");

    /** The rift block. */
    public static final Holder<class_2248> RIFT_BLOCK = new Holder<>("RIFT_BLOCK");

    /** The rift block entity type. */
    public static final Holder<class_2591<net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity>> RIFT_BLOCK_ENTITY_TYPE =
            new Holder<>("RIFT_BLOCK_ENTITY_TYPE");

    /** The remnant block. */
    public static final Holder<class_2248> REMNANT_BLOCK = new Holder<>("REMNANT_BLOCK");

    /** The remnant block entity type. */
    public static final Holder<class_2591<net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity>> REMNANT_BLOCK_ENTITY_TYPE =
            new Holder<>("REMNANT_BLOCK_ENTITY_TYPE");

    /** The altar block. */
    public static final Holder<class_2248> ALTAR_BLOCK = new Holder<>("ALTAR_BLOCK");

    /** The altar block entity type. */
    public static final Holder<class_2591<net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity>> ALTAR_BLOCK_ENTITY_TYPE =
            new Holder<>("ALTAR_BLOCK_ENTITY_TYPE");

    /** The rift exit block. */
    public static final Holder<class_2248> RIFT_EXIT_BLOCK = new Holder<>("RIFT_EXIT_BLOCK");

    /** The rift exit block entity type. */
    public static final Holder<class_2591<net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftExitBlockEntity>> RIFT_EXIT_BLOCK_ENTITY_TYPE =
            new Holder<>("RIFT_EXIT_BLOCK_ENTITY_TYPE");

    /** The weakened legendary entity type. */
    public static final Holder<class_1299<WeakenedLegendaryEntity>> WEAKENED_LEGENDARY_ENTITY_TYPE =
            new Holder<>("WEAKENED_LEGENDARY_ENTITY_TYPE");

    // ── Omen items ────────────────────────────────────────────────────────────────────
    /** The fading omen item. */
    public static final Holder<class_1792> OMEN_FADING = new Holder<>("OMEN_FADING");

    /** The stable omen item. */
    public static final Holder<class_1792> OMEN_STABLE = new Holder<>("OMEN_STABLE");

    /** The unstable omen item. */
    public static final Holder<class_1792> OMEN_UNSTABLE = new Holder<>("OMEN_UNSTABLE");

    /** The volatile omen item. */
    public static final Holder<class_1792> OMEN_VOLATILE = new Holder<>("OMEN_VOLATILE");

    /** The chaotic omen item. */
    public static final Holder<class_1792> OMEN_CHAOTIC = new Holder<>("OMEN_CHAOTIC");

    // ── Crystal pouch ─────────────────────────────────────────────────────────────────
    /** The Crystal Pouch item. */
    public static final Holder<class_1792> CRYSTAL_POUCH = new Holder<>("CRYSTAL_POUCH");

    /** The Crystal Pouch menu type. */
    public static final Holder<class_3917<net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu>> CRYSTAL_POUCH_MENU = new Holder<>("CRYSTAL_POUCH_MENU");

    // ── Depleted crystal + reconstitution ────────────────────────────────────────────
    /** The depleted crystal item. */
    public static final Holder<class_1792> DEPLETED_CRYSTAL = new Holder<>("DEPLETED_CRYSTAL");

    /** The Reconstitute recipe serializer. */
    public static final Holder<class_1865<?>> RECONSTITUTE_RECIPE_SERIALIZER =
            new Holder<>("RECONSTITUTE_RECIPE_SERIALIZER");

    // ── Cheer items ───────────────────────────────────────────────────────────────────
    /** The cheer attack item. */
    public static final Holder<class_1792> CHEER_ATTACK = new Holder<>("CHEER_ATTACK");

    /** The cheer defense item. */
    public static final Holder<class_1792> CHEER_DEFENSE = new Holder<>("CHEER_DEFENSE");

    /** The cheer heal item. */
    public static final Holder<class_1792> CHEER_HEAL = new Holder<>("CHEER_HEAL");
}
