// Stand-in for Cobblemon's com.cobblemon.mod.common.Cobblemon: not the real mod; only what the mod calls.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

/** Kotlin object: {@code Cobblemon.INSTANCE.getStorage()}; the config is a static field ({@code Cobblemon.config}). */
public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    public static CobblemonConfig config = new CobblemonConfig();
    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() { return storage; }
}
