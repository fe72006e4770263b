/*
 * Declares the blocks, block entity types, entity type, items, data components, menu, recipe
 * serializer and creative tab of the brecher_hyperspace_rifts namespace, and connects them to
 * NeoForge. The static fields first create one DeferredRegister per registry, then hold a deferred
 * handle for each entry. Each entry's supplier runs only when NeoForge fires the event for that
 * registry. register must be called once with the mod event bus while the mod is being
 * constructed: it attaches every register to the bus, then hands the still-unbound handles to
 * ModRegistries and ModComponents, so other code reaches them through those classes.
 */
package net.galvalor.brecher_hyperspace_rifts.registry;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.galvalor.brecher_hyperspace_rifts.blocks.AltarBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RemnantBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftExitBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftExitBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalPouchItem;
import net.galvalor.brecher_hyperspace_rifts.item.DepletedCrystalItem;
import net.galvalor.brecher_hyperspace_rifts.item.LegendaryCrystalItem;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorItem;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorTarget;
import net.galvalor.brecher_hyperspace_rifts.item.RiftTrophyItem;
import net.galvalor.brecher_hyperspace_rifts.recipe.ReconstituteCrystalRecipeSerializer;

/**
 * Holds only static state, and its field initializers run when the class first loads, normally on
 * the call to register. At that point every handle below exists but is not yet bound to a
 * registered value.
 */
public final class NeoForgeRegistration {

    /**
     * DeferredRegister.Items returns DeferredItem handles, which every item field below uses; all
     * registers share the same namespace, so ids read brecher_hyperspace_rifts:<name>.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("brecher_hyperspace_rifts");
    /**
     * Data component types from this register are attached to item stacks; each one below pairs a
     * disk codec with a network codec.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "brecher_hyperspace_rifts");
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "brecher_hyperspace_rifts");
    /**
     * Blocks are filled before block entity types and items, which is what lets later suppliers
     * call block handles' get().
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "brecher_hyperspace_rifts");
    /**
     * Entries here reuse block names such as rift and altar without clashing, because each
     * registry has its own id space.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "brecher_hyperspace_rifts");

    // Menus — crystal pouch UI
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "brecher_hyperspace_rifts");

    // Recipe serializers — brecher_hyperspace_rifts:reconstitute_legendary_crystal
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "brecher_hyperspace_rifts");
    /**
     * The supplier hands back the serializer's shared INSTANCE instead of building a new object,
     * so the registered serializer and ReconstituteCrystalRecipeSerializer.INSTANCE are one
     * object.
     */
    private static final DeferredHolder<RecipeSerializer<?>, ReconstituteCrystalRecipeSerializer> RECONSTITUTE_SER =
            RECIPE_SERIALIZERS.register("reconstitute_legendary_crystal", () ->
                    ReconstituteCrystalRecipeSerializer.INSTANCE);

    // Entities
    private static final DeferredRegister<net.minecraft.world.entity.EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "brecher_hyperspace_rifts");
    /**
     * One constant feeds both the registry name and the id given to build, so the two always agree
     * on brecher_hyperspace_rifts:weakened_legendary.
     */
    private static final String WEAKENED_LEGENDARY_PATH = "weakened_legendary";
    /**
     * The hitbox is 1.0 block wide and 2.0 blocks tall. The tracking range counts chunks, so
     * clients within 10 chunks (160 blocks) get this entity's updates. The id string passed to
     * build is the full namespaced form.
     */
    private static final DeferredHolder<net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity>> WEAKENED_REG =
            ENTITIES.register(WEAKENED_LEGENDARY_PATH, () ->
                    net.minecraft.world.entity.EntityType.Builder.of(
                                    net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(1.0f, 2.0f)
                            .clientTrackingRange(10)
                            .build(net.minecraft.resources.ResourceLocation
                                    .fromNamespaceAndPath("brecher_hyperspace_rifts", WEAKENED_LEGENDARY_PATH)
                                    .toString()));

    // Items
    private static final DeferredItem<Item> LEGENDARY_CRYSTAL = ITEMS.register("legendary_crystal", LegendaryCrystalItem::new);
    /**
     * Like LEGENDARY_CRYSTAL, the item class supplies its own properties through its no-argument
     * constructor.
     */
    private static final DeferredItem<Item> DEPLETED_CRYSTAL = ITEMS.register("depleted_crystal", DepletedCrystalItem::new);
    private static final DeferredItem<Item> RESONATOR = ITEMS.register("resonator", ResonatorItem::new);

    /**
     * A plain Item with no behaviour of its own; 64 matches the default maximum stack size and is
     * only stated explicitly.
     */
    private static final DeferredItem<Item> APEX_TOKEN = ITEMS.register("apex_token",
            () -> new Item(new Item.Properties().stacksTo(64)));

    // Economy items: rift dust, its compressed shard, and the rift trophy.
    private static final DeferredItem<Item> RIFT_DUST = ITEMS.register("rift_dust",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * The shard is also a plain Item, so any link between dust and shard lives in recipes or other
     * code rather than here.
     */
    private static final DeferredItem<Item> RIFT_DUST_SHARD = ITEMS.register("rift_dust_shard",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * The trophy's species and received date travel on the stack through the two trophy components
     * registered further down.
     */
    private static final DeferredItem<Item> RIFT_TROPHY = ITEMS.register("rift_trophy",
            RiftTrophyItem::new);

    // Resonator data components, persistent and network-synchronized.
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> RESONATOR_FILTER_TYPE =
            COMPONENTS.register("resonator_filter", () -> DataComponentType.<String>builder()
                    .persistent(ModComponents.RESONATOR_FILTER_CODEC)
                    .networkSynchronized(ModComponents.RESONATOR_FILTER_STREAM_CODEC)
                    .build());

    /**
     * The value type is ResonatorTarget, so the codec pair from ModComponents has to encode that
     * type. Those codec fields are read when this supplier runs, not when the class loads.
     */
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<ResonatorTarget>> RESONATOR_TARGET_TYPE =
            COMPONENTS.register("resonator_target", () -> DataComponentType.<ResonatorTarget>builder()
                    .persistent(ModComponents.RESONATOR_TARGET_CODEC)
                    .networkSynchronized(ModComponents.RESONATOR_TARGET_STREAM_CODEC)
                    .build());

    // Blocks and their block entity types.
    private static final DeferredHolder<Block, RiftBlock> RIFT_BLOCK_REG = BLOCKS.register("rift", () ->
            new RiftBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3_600_000.0F)
                    .noLootTable()
                    .lightLevel(s -> 7)
                    .noOcclusion()));

    /**
     * The supplier calls RIFT_BLOCK_REG.get(), which resolves only because the block registry is
     * filled before block entity types. build(null) passes no data fixer type.
     */
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftBlockEntity>> RIFT_BE_REG = BLOCK_ENTITIES.register("rift", () ->
            BlockEntityType.Builder.of(RiftBlockEntity::new, RIFT_BLOCK_REG.get()).build(null));

    /**
     * Hardness -1 makes the block unbreakable by mining, and resistance 3,600,000 keeps explosions
     * from removing it. noLootTable means it drops nothing, light level 7 is the same for every
     * block state, and noOcclusion stops it hiding neighbouring faces. The rift and rift exit
     * blocks use the same settings.
     */
    private static final DeferredHolder<Block, RemnantBlock> REMNANT_BLOCK_REG = BLOCKS.register("remnant", () ->
            new RemnantBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3_600_000.0F)
                    .noLootTable()
                    .lightLevel(s -> 7)
                    .noOcclusion()));

    /**
     * The remnant block entity is bound to the remnant block alone, so placing it on any other
     * block has no valid type.
     */
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RemnantBlockEntity>> REMNANT_BE_REG = BLOCK_ENTITIES.register("remnant", () ->
            BlockEntityType.Builder.of(RemnantBlockEntity::new, REMNANT_BLOCK_REG.get()).build(null));

    // Altar
    private static final DeferredHolder<Block, AltarBlock> ALTAR_BLOCK_REG = BLOCKS.register("altar", () ->
            new AltarBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 7)
                    .strength(5.0F, 1200.0F)));

    /**
     * Unlike the three rift-like blocks, the altar can be mined: hardness 5 and resistance 1200.
     * It drops only when harvested with the correct tool, and it keeps a loot table.
     */
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AltarBlockEntity>> ALTAR_BE_REG = BLOCK_ENTITIES.register("altar", () ->
            BlockEntityType.Builder.of(AltarBlockEntity::new, ALTAR_BLOCK_REG.get()).build(null));

    /**
     * Of the four blocks, only the altar gets a BlockItem in this class, so only it can be held
     * and placed from an inventory. Items are registered after blocks, so ALTAR_BLOCK_REG.get()
     * resolves here.
     */
    private static final DeferredItem<Item> ALTAR_ITEM = ITEMS.register("altar", () ->
            new BlockItem(ALTAR_BLOCK_REG.get(), new Item.Properties()));

    // Rift exit, built like the rift and remnant blocks.
    private static final DeferredHolder<Block, RiftExitBlock> RIFT_EXIT_BLOCK_REG = BLOCKS.register("rift_exit", () ->
            new RiftExitBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3_600_000.0F)
                    .noLootTable()
                    .lightLevel(s -> 7)
                    .noOcclusion()));

    /**
     * Binds the rift exit block entity to RIFT_EXIT_BLOCK_REG only; it follows the same
     * block-before-entity-type ordering as the rift.
     */
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftExitBlockEntity>> RIFT_EXIT_BE_REG = BLOCK_ENTITIES.register("rift_exit", () ->
            BlockEntityType.Builder.of(RiftExitBlockEntity::new, RIFT_EXIT_BLOCK_REG.get()).build(null));

    /**
     * The value is a boxed Integer, so a stack without this component yields null from
     * ItemStack.get rather than 0. Readers must tell "no charge component" apart from a charge of
     * 0.
     */
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CHARGE_TYPE =
            COMPONENTS.register("charge", () -> DataComponentType.<Integer>builder()
                    .persistent(ModComponents.CHARGE_CODEC)
                    .networkSynchronized(ModComponents.CHARGE_STREAM_CODEC)
                    .build());

    // Crystal attunement, stored as a ResourceLocation.
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> ATTUNEMENT_TYPE =
            COMPONENTS.register("attunement", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ModComponents.ATTUNEMENT_CODEC)
                    .networkSynchronized(ModComponents.ATTUNEMENT_STREAM_CODEC)
                    .build());

    // Trophy data components, persistent and network-synchronized.
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> TROPHY_SPECIES_TYPE =
            COMPONENTS.register("trophy_species", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ModComponents.TROPHY_SPECIES_CODEC)
                    .networkSynchronized(ModComponents.TROPHY_SPECIES_STREAM_CODEC)
                    .build());

    /**
     * The received date is kept as a plain String value, so whatever text the writer stores is
     * saved and synced unchanged.
     */
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TROPHY_RECEIVED_DATE_TYPE =
            COMPONENTS.register("trophy_received_date", () -> DataComponentType.<String>builder()
                    .persistent(ModComponents.TROPHY_RECEIVED_DATE_CODEC)
                    .networkSynchronized(ModComponents.TROPHY_RECEIVED_DATE_STREAM_CODEC)
                    .build());

    // Altar cooldown expiry, stored as a Long.
    private static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> ALTAR_COOLDOWN_EXPIRY_TYPE =
            COMPONENTS.register("altar_cooldown_expiry", () -> DataComponentType.<Long>builder()
                    .persistent(ModComponents.ALTAR_COOLDOWN_EXPIRY_CODEC)
                    .networkSynchronized(ModComponents.ALTAR_COOLDOWN_EXPIRY_STREAM_CODEC)
                    .build());

    // Tier omens, one registered item per tier.
    private static final DeferredItem<Item> OMEN_FADING = ITEMS.register("omen_fading",
            () -> new Item(new Item.Properties().stacksTo(16)));
    /**
     * TierOmenItem takes the stack properties plus a RiftTier, and each omen caps stacks at 16,
     * matching the plain fading omen above.
     */
    private static final DeferredItem<Item> OMEN_STABLE = ITEMS.register("omen_stable",
            () -> new net.galvalor.brecher_hyperspace_rifts.item.omen.TierOmenItem(
                    new Item.Properties().stacksTo(16),
                    net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier.FADING));
    private static final DeferredItem<Item> OMEN_UNSTABLE = ITEMS.register("omen_unstable",
            () -> new net.galvalor.brecher_hyperspace_rifts.item.omen.TierOmenItem(
                    new Item.Properties().stacksTo(16),
                    net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier.STABLE));
    private static final DeferredItem<Item> OMEN_VOLATILE = ITEMS.register("omen_volatile",
            () -> new net.galvalor.brecher_hyperspace_rifts.item.omen.TierOmenItem(
                    new Item.Properties().stacksTo(16),
                    net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier.UNSTABLE));
    private static final DeferredItem<Item> OMEN_CHAOTIC = ITEMS.register("omen_chaotic",
            () -> new net.galvalor.brecher_hyperspace_rifts.item.omen.TierOmenItem(
                    new Item.Properties().stacksTo(16),
                    net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier.VOLATILE));

    // Crystal pouch
    private static final DeferredItem<Item> CRYSTAL_POUCH_ITEM =
            ITEMS.register("crystal_pouch", CrystalPouchItem::new);

    // Cheer items
    private static final DeferredItem<Item> CHEER_ATTACK =
            ITEMS.register("cheer_attack", () -> new net.galvalor.brecher_hyperspace_rifts.item.CheerItem(
                    net.galvalor.brecher_hyperspace_rifts.item.CheerItem.CheerType.ATTACK));
    /**
     * All three cheer items share the CheerItem class and differ only in the CheerType passed to
     * its constructor.
     */
    private static final DeferredItem<Item> CHEER_DEFENSE =
            ITEMS.register("cheer_defense", () -> new net.galvalor.brecher_hyperspace_rifts.item.CheerItem(
                    net.galvalor.brecher_hyperspace_rifts.item.CheerItem.CheerType.DEFENSE));
    /**
     * The heal variant completes the three CheerType values used here: ATTACK, DEFENSE and HEAL.
     */
    private static final DeferredItem<Item> CHEER_HEAL =
            ITEMS.register("cheer_heal", () -> new net.galvalor.brecher_hyperspace_rifts.item.CheerItem(
                    net.galvalor.brecher_hyperspace_rifts.item.CheerItem.CheerType.HEAL));

    // Crystal pouch menu
    private static final DeferredHolder<MenuType<?>,
            MenuType<net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu>> CRYSTAL_POUCH_MENU_REG =
            MENUS.register("crystal_pouch", () ->
                    new MenuType<>(
                            (id, inv) -> new net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu(id, inv),
                            FeatureFlags.DEFAULT_FLAGS));

    // Creative tab
    private static final Supplier<CreativeModeTab> MAIN_TAB = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemgroup.brecher_hyperspace_rifts.main"))
                    .icon(() -> new ItemStack(LEGENDARY_CRYSTAL.get()))
                    .displayItems((params, output) -> {
                        // Tab order follows these accept calls. Each of the 17 items registered
                        // through ITEMS is listed exactly once, so a new item needs a line here to
                        // appear in the tab.
                        output.accept(LEGENDARY_CRYSTAL.get());
                        output.accept(DEPLETED_CRYSTAL.get());
                        output.accept(RESONATOR.get());
                        output.accept(ALTAR_ITEM.get());
                        output.accept(APEX_TOKEN.get());
                        output.accept(RIFT_DUST.get());
                        output.accept(RIFT_DUST_SHARD.get());
                        output.accept(RIFT_TROPHY.get());
                        // Omens
                        output.accept(OMEN_FADING.get());
                        // Omens are listed in the same order as their fields, fading through
                        // chaotic.
                        output.accept(OMEN_STABLE.get());
                        output.accept(OMEN_UNSTABLE.get());
                        output.accept(OMEN_VOLATILE.get());
                        output.accept(OMEN_CHAOTIC.get());
                        // Crystal pouch
                        output.accept(CRYSTAL_POUCH_ITEM.get());
                        // Cheer items
                        output.accept(CHEER_ATTACK.get());
                        // Cheer items come last in the tab.
                        output.accept(CHEER_DEFENSE.get());
                        output.accept(CHEER_HEAL.get());
                    })
                    .build());

    /** Registers the DeferredRegisters on the given bus and publishes handles to {@link ModRegistries} and {@link ModComponents}. */
    public static void register(IEventBus modEventBus) {
        // Attaching to the bus has to happen before NeoForge fires its registry events, because
        // those events run the suppliers above. The order of these eight calls does not decide
        // which registry fills first; NeoForge sets that order.
        ITEMS.register(modEventBus);
        COMPONENTS.register(modEventBus);
        TABS.register(modEventBus);
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        // The serializer register is attached last, yet its single entry still resolves to the
        // shared INSTANCE once its event runs.
        RECIPE_SERIALIZERS.register(modEventBus);

        // What is handed over is the handle, not the registered value, which does not exist yet.
        // Code reading through ModRegistries or ModComponents must call get only after
        // registration has run.
        ModRegistries.LEGENDARY_CRYSTAL.set(LEGENDARY_CRYSTAL);
        ModComponents.CHARGE.set(CHARGE_TYPE);
        ModComponents.ATTUNEMENT.set(ATTUNEMENT_TYPE);
        ModComponents.TROPHY_SPECIES.set(TROPHY_SPECIES_TYPE);
        ModComponents.TROPHY_RECEIVED_DATE.set(TROPHY_RECEIVED_DATE_TYPE);
        ModComponents.ALTAR_COOLDOWN_EXPIRY.set(ALTAR_COOLDOWN_EXPIRY_TYPE);
        ModRegistries.RESONATOR.set(RESONATOR);
        ModComponents.RESONATOR_FILTER.set(RESONATOR_FILTER_TYPE);
        ModComponents.RESONATOR_TARGET.set(RESONATOR_TARGET_TYPE);
        // A method reference such as RIFT_BLOCK_REG::get wraps the holder in a Supplier, so the
        // lookup runs on each call and only after the block is registered.
        ModRegistries.RIFT_BLOCK.set(RIFT_BLOCK_REG::get);
        ModRegistries.RIFT_BLOCK_ENTITY_TYPE.set(RIFT_BE_REG::get);
        ModRegistries.REMNANT_BLOCK.set(REMNANT_BLOCK_REG::get);
        ModRegistries.REMNANT_BLOCK_ENTITY_TYPE.set(REMNANT_BE_REG::get);
        ModRegistries.ALTAR_BLOCK.set(ALTAR_BLOCK_REG::get);
        ModRegistries.ALTAR_BLOCK_ENTITY_TYPE.set(ALTAR_BE_REG::get);
        ModRegistries.RIFT_EXIT_BLOCK.set(RIFT_EXIT_BLOCK_REG::get);
        ModRegistries.RIFT_EXIT_BLOCK_ENTITY_TYPE.set(RIFT_EXIT_BE_REG::get);
        // Passing WEAKENED_REG::get defers building the entity type until its registry event has
        // run.
        ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.set(WEAKENED_REG::get);

        // APEX_TOKEN and the economy items below are handed over as DeferredItem handles, not
        // method references.
        ModRegistries.APEX_TOKEN.set(APEX_TOKEN);

        // Economy handles
        ModRegistries.RIFT_DUST.set(RIFT_DUST);
        ModRegistries.RIFT_DUST_SHARD.set(RIFT_DUST_SHARD);
        ModRegistries.RIFT_TROPHY.set(RIFT_TROPHY);

        // Omen handles
        ModRegistries.OMEN_FADING.set(OMEN_FADING);
        ModRegistries.OMEN_STABLE.set(OMEN_STABLE);
        ModRegistries.OMEN_UNSTABLE.set(OMEN_UNSTABLE);
        ModRegistries.OMEN_VOLATILE.set(OMEN_VOLATILE);
        ModRegistries.OMEN_CHAOTIC.set(OMEN_CHAOTIC);

        // Crystal pouch
        ModRegistries.CRYSTAL_POUCH.set(CRYSTAL_POUCH_ITEM);
        // The menu type is exposed lazily, like the block entity types, through a method reference
        // to its holder.
        ModRegistries.CRYSTAL_POUCH_MENU.set(CRYSTAL_POUCH_MENU_REG::get);

        // Depleted crystal
        ModRegistries.DEPLETED_CRYSTAL.set(DEPLETED_CRYSTAL);
        // Resolving this supplier yields ReconstituteCrystalRecipeSerializer.INSTANCE once the
        // serializer registry is filled.
        ModRegistries.RECONSTITUTE_RECIPE_SERIALIZER.set(RECONSTITUTE_SER::get);

        // Cheer items
        ModRegistries.CHEER_ATTACK.set(CHEER_ATTACK);
        ModRegistries.CHEER_DEFENSE.set(CHEER_DEFENSE);
        ModRegistries.CHEER_HEAL.set(CHEER_HEAL);
    }

    /**
     * A private constructor prevents instances, since every member is static.
     */
    private NeoForgeRegistration() {}
}
