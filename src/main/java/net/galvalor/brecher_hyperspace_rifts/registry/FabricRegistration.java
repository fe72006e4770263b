/*
 * Registers each item, data component type, the recipe serializer, the blocks, block-entity types,
 * entity type, menu type and creative tab through class_2378.method_10230, one after another in a
 * single pass of init(). Each registration returns the registered object, which is kept in a local
 * and handed to the matching ModRegistries or ModComponents holder as a supplier lambda returning
 * that same instance. The locals also tie later steps to earlier ones: every block-entity type is
 * built from the block registered just before it, the altar item wraps the altar block, and the
 * creative tab's lambdas close over the item locals. The holders are set only here, so init() has
 * to run before code that reads them.
 */
package net.galvalor.brecher_hyperspace_rifts.registry;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1865;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.class_9331;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.AltarBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RemnantBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftExitBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftExitBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.item.CheerItem;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalPouchItem;
import net.galvalor.brecher_hyperspace_rifts.item.DepletedCrystalItem;
import net.galvalor.brecher_hyperspace_rifts.item.LegendaryCrystalItem;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorItem;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorTarget;
import net.galvalor.brecher_hyperspace_rifts.item.RiftTrophyItem;
import net.galvalor.brecher_hyperspace_rifts.item.omen.TierOmenItem;
import net.galvalor.brecher_hyperspace_rifts.recipe.ReconstituteCrystalRecipeSerializer;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Fabric-side registration runner – registers all entries directly into the
 * vanilla registries and fills the common {@link ModRegistries} and
 * {@link ModComponents} holders with the registered objects.
 */
public final class FabricRegistration {
    /**
     * The class holds only the static init() entry point, so no instance is ever created.
     */
    private FabricRegistration() {}

    /**
     * Registers all items, data components, blocks, block entity types, the entity type,
     * the menu type and the creative tab, setting each holder to the registered object.
     */
    public static void init() {
        // ── Crystal item
        class_1792 legendaryCrystal = class_2378.method_10230(
                class_7923.field_41178,
                Constants.id("legendary_crystal"),
                new LegendaryCrystalItem()
        );
        // The supplier returns the instance already stored in the registry, not a new item, so
        // every read of the holder yields the registered object.
        ModRegistries.LEGENDARY_CRYSTAL.set(() -> legendaryCrystal);

        // ── Data components ─
        class_9331<Integer> charge = class_2378.method_10230(
                class_7923.field_49658,
                Constants.id("charge"),
                class_9331.<Integer>method_57873()
                        .method_57881(net.galvalor.brecher_hyperspace_rifts.registry.ModComponents.CHARGE_CODEC)
                        .method_57882(net.galvalor.brecher_hyperspace_rifts.registry.ModComponents.CHARGE_STREAM_CODEC)
                        .method_57880()
        );
        // Each component type is built from the codec pair declared in ModComponents: method_57881
        // takes the Codec and method_57882 the stream codec before method_57880 finishes the
        // builder. The id string here repeats ModComponents.CHARGE_PATH as a literal, so renaming
        // one means renaming the other.
        ModComponents.CHARGE.set(() -> charge);
        class_9331<class_2960> att = class_2378.method_10230(
                class_7923.field_49658,
                Constants.id("attunement"),
                class_9331.<class_2960>method_57873()
                        .method_57881(ModComponents.ATTUNEMENT_CODEC)
                        .method_57882(ModComponents.ATTUNEMENT_STREAM_CODEC)
                        .method_57880()
        );
        // Attunement and trophy species are built from the same two codec fields of class_2960.
        // They are registered under separate ids, so they remain two distinct component types that
        // can sit on one stack without clashing.
        ModComponents.ATTUNEMENT.set(() -> att);
        // Trophy species component (for rift trophies)
        class_9331<class_2960> trophySpecies = class_2378.method_10230(
                class_7923.field_49658,
                Constants.id("trophy_species"),
                class_9331.<class_2960>method_57873()
                        .method_57881(ModComponents.TROPHY_SPECIES_CODEC)
                        .method_57882(ModComponents.TROPHY_SPECIES_STREAM_CODEC)
                        .method_57880()
        );
        ModComponents.TROPHY_SPECIES.set(() -> trophySpecies);
        // Trophy received date component (for rift trophies)
        class_9331<String> trophyReceivedDate = class_2378.method_10230(
                class_7923.field_49658,
                Constants.id("trophy_received_date"),
                class_9331.<String>method_57873()
                        .method_57881(ModComponents.TROPHY_RECEIVED_DATE_CODEC)
                        .method_57882(ModComponents.TROPHY_RECEIVED_DATE_STREAM_CODEC)
                        .method_57880()
        );
        // The received date is stored as a bare String; Codec.STRING accepts any text, so no date
        // format is checked when it is read or written.
        ModComponents.TROPHY_RECEIVED_DATE.set(() -> trophyReceivedDate);
        // Altar cooldown expiry (long)
        class_9331<Long> altarCooldownExpiry = class_2378.method_10230(
                class_7923.field_49658,
                Constants.id("altar_cooldown_expiry"),
                class_9331.<Long>method_57873()
                        .method_57881(ModComponents.ALTAR_COOLDOWN_EXPIRY_CODEC)
                        .method_57882(ModComponents.ALTAR_COOLDOWN_EXPIRY_STREAM_CODEC)
                        .method_57880()
        );
        // The expiry is held as a Long through Codec.LONG, with no range limit on either the saved
        // or the streamed value.
        ModComponents.ALTAR_COOLDOWN_EXPIRY.set(() -> altarCooldownExpiry);

        // ── Resonator Item ───────────────────────────────────────
        class_1792 resonator = class_2378.method_10230(
                class_7923.field_41178,
                Constants.id("resonator"),
                new ResonatorItem()
        );
        ModRegistries.RESONATOR.set(() -> resonator);

        // ── New items ─────────────────────────────────────────────────────
        class_1792 apexToken    = class_2378.method_10230(class_7923.field_41178,
                Constants.id("apex_token"),       new class_1792(new class_1792.class_1793().method_7889(64)));
        // apex_token, rift_dust and rift_dust_shard are plain class_1792 instances with no
        // subclass. Each gets its own settings object with 64 passed to method_7889, so they
        // differ only by id.
        ModRegistries.APEX_TOKEN.set(() -> apexToken);
        class_1792 riftDust     = class_2378.method_10230(class_7923.field_41178,
                Constants.id("rift_dust"),         new class_1792(new class_1792.class_1793().method_7889(64)));
        ModRegistries.RIFT_DUST.set(() -> riftDust);
        class_1792 riftDustShard = class_2378.method_10230(class_7923.field_41178,
                Constants.id("rift_dust_shard"),   new class_1792(new class_1792.class_1793().method_7889(64)));
        ModRegistries.RIFT_DUST_SHARD.set(() -> riftDustShard);
        class_1792 riftTrophy = class_2378.method_10230(class_7923.field_41178,
                Constants.id("rift_trophy"),       new RiftTrophyItem());
        ModRegistries.RIFT_TROPHY.set(() -> riftTrophy);
        class_1792 depleted = class_2378.method_10230(class_7923.field_41178,
                Constants.id("depleted_crystal"),  new DepletedCrystalItem());
        // The depleted crystal is registered after the legendary crystal but sits directly after
        // it in the creative tab below, because tab order follows the output calls rather than
        // registration order.
        ModRegistries.DEPLETED_CRYSTAL.set(() -> depleted);

        // ── Reconstitute recipe serializer ──────────────────────
        class_1865<?> reconstituteSer = class_2378.method_10230(
                class_7923.field_41189,
                Constants.id("reconstitute_legendary_crystal"),
                ReconstituteCrystalRecipeSerializer.INSTANCE
        );
        // The shared ReconstituteCrystalRecipeSerializer.INSTANCE goes into a different registry
        // (field_41189) from the items, so the holder and that registry both refer to the one
        // static object instead of a new one.
        ModRegistries.RECONSTITUTE_RECIPE_SERIALIZER.set(() -> reconstituteSer);

        // Cheer items
        class_1792 cheerAttack = class_2378.method_10230(class_7923.field_41178,
                Constants.id("cheer_attack"),
                new CheerItem(CheerItem.CheerType.ATTACK));
        // The three cheer items are instances of the one CheerItem class that differ only in
        // CheerType. A further type needs its own registration, holder and creative tab line.
        ModRegistries.CHEER_ATTACK.set(() -> cheerAttack);
        class_1792 cheerDefense = class_2378.method_10230(class_7923.field_41178,
                Constants.id("cheer_defense"),
                new CheerItem(CheerItem.CheerType.DEFENSE));
        ModRegistries.CHEER_DEFENSE.set(() -> cheerDefense);
        class_1792 cheerHeal = class_2378.method_10230(class_7923.field_41178,
                Constants.id("cheer_heal"),
                new CheerItem(CheerItem.CheerType.HEAL));
        ModRegistries.CHEER_HEAL.set(() -> cheerHeal);

        // ── Resonator data components ─────────────────────────────────────
        class_9331<String> rfType = class_2378.method_10230(
            class_7923.field_49658,
            Constants.id("resonator_filter"),
            class_9331.<String>method_57873()
                .method_57881(net.galvalor.brecher_hyperspace_rifts.registry.ModComponents.RESONATOR_FILTER_CODEC)
                .method_57882(net.galvalor.brecher_hyperspace_rifts.registry.ModComponents.RESONATOR_FILTER_STREAM_CODEC)
                .method_57880());
        // The filter component repeats ModComponents.RESONATOR_FILTER_PATH as a literal id and is
        // built from Codec.STRING, so any string is accepted as a filter value.
        ModComponents.RESONATOR_FILTER.set(() -> rfType);
        class_9331<ResonatorTarget> rtType = class_2378.method_10230(
            class_7923.field_49658,
            Constants.id("resonator_target"),
            class_9331.<ResonatorTarget>method_57873()
                .method_57881(net.galvalor.brecher_hyperspace_rifts.registry.ModComponents.RESONATOR_TARGET_CODEC)
                .method_57882(net.galvalor.brecher_hyperspace_rifts.registry.ModComponents.RESONATOR_TARGET_STREAM_CODEC)
                .method_57880());
        // This stream codec is typed as accepting any supertype of class_9129 rather than ByteBuf
        // like the others, and the builder takes it as declared in ResonatorTarget.
        ModComponents.RESONATOR_TARGET.set(() -> rtType);

        // ── Blocks & BlockEntityTypes ──
        // 1. rift_block + rift_block_entity_type
        RiftBlock riftBlock = class_2378.method_10230(
            class_7923.field_41175,
            Constants.id("rift"),
            new RiftBlock(class_4970.class_2251.method_9637()
                .method_9629(-1.0F, 3600000.0F)
                .method_42327()
                .method_9631(s -> 7)
                .method_22488())
        );
        // The rift, remnant and rift_exit blocks are built with the same property chain:
        // method_9629(-1.0F, 3600000.0F), method_42327, a method_9631 lambda returning 7 for every
        // state, and method_22488. None of the three gets a block item, so none of them appears in
        // the creative tab.
        ModRegistries.RIFT_BLOCK.set(() -> riftBlock);
        class_2591<RiftBlockEntity> riftBeType = class_2378.method_10230(
            class_7923.field_41181,
            Constants.id("rift"),
            class_2591.class_2592.method_20528(RiftBlockEntity::new, riftBlock).method_11034(null)
        );
        // The id "rift" is used for both the block and its block-entity type, which works because
        // each lives in its own registry. The type is built from the riftBlock local, so the block
        // has to be registered first.
        ModRegistries.RIFT_BLOCK_ENTITY_TYPE.set(() -> riftBeType);

        // 2. remnant_block + remnant_block_entity_type
        RemnantBlock remnantBlock = class_2378.method_10230(
            class_7923.field_41175,
            Constants.id("remnant"),
            new RemnantBlock(class_4970.class_2251.method_9637()
                .method_9629(-1.0F, 3600000.0F)
                .method_42327()
                .method_9631(s -> 7)
                .method_22488())
        );
        ModRegistries.REMNANT_BLOCK.set(() -> remnantBlock);
        class_2591<RemnantBlockEntity> remnantBeType = class_2378.method_10230(
            class_7923.field_41181,
            Constants.id("remnant"),
            class_2591.class_2592.method_20528(RemnantBlockEntity::new, remnantBlock).method_11034(null)
        );
        // The remnant block-entity type is tied to remnantBlock only, so a RemnantBlockEntity is
        // created only for that block.
        ModRegistries.REMNANT_BLOCK_ENTITY_TYPE.set(() -> remnantBeType);

        // 3. altar_block + altar_block_entity_type
        AltarBlock altarBlock = class_2378.method_10230(
            class_7923.field_41175,
            Constants.id("altar"),
            new AltarBlock(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9631(state -> 7)
                .method_9629(5.0f, 1200.0f))
        );
        // Unlike the other three blocks, the altar calls method_29292 with method_9629(5.0f,
        // 1200.0f) and omits method_42327 and method_22488, and it is the only block given a block
        // item.
        ModRegistries.ALTAR_BLOCK.set(() -> altarBlock);
        class_2591<AltarBlockEntity> altarBeType = class_2378.method_10230(
            class_7923.field_41181,
            Constants.id("altar"),
            class_2591.class_2592.method_20528(AltarBlockEntity::new, altarBlock).method_11034(null)
        );
        // The altar block item registered next under the same "altar" id is kept only in the local
        // altarItem. No ModRegistries holder is set for it, so in this code the creative tab
        // lambda is its only reference.
        ModRegistries.ALTAR_BLOCK_ENTITY_TYPE.set(() -> altarBeType);

        // Altar block item
        class_1792 altarItem = class_2378.method_10230(class_7923.field_41178,
            Constants.id("altar"),
            new class_1747(altarBlock, new class_1792.class_1793()));

        // 4. rift_exit_block + rift_exit_block_entity_type
        RiftExitBlock riftExitBlock = class_2378.method_10230(
            class_7923.field_41175,
            Constants.id("rift_exit"),
            new RiftExitBlock(class_4970.class_2251.method_9637()
                .method_9629(-1.0F, 3600000.0F)
                .method_42327()
                .method_9631(s -> 7)
                .method_22488())
        );
        // The rift exit reuses exactly the rift and remnant property chain, so changing one of the
        // three does not change the others.
        ModRegistries.RIFT_EXIT_BLOCK.set(() -> riftExitBlock);
        class_2591<RiftExitBlockEntity> riftExitBeType = class_2378.method_10230(
            class_7923.field_41181,
            Constants.id("rift_exit"),
            class_2591.class_2592.method_20528(RiftExitBlockEntity::new, riftExitBlock).method_11034(null)
        );
        // As with the other blocks, the exit's block-entity type is built from the riftExitBlock
        // local registered just above and passes null to method_11034.
        ModRegistries.RIFT_EXIT_BLOCK_ENTITY_TYPE.set(() -> riftExitBeType);

        // ── WeakenedLegendary EntityType ────
        class_1299<WeakenedLegendaryEntity> weakened = class_2378.method_10230(
                class_7923.field_41177,
                Constants.id("weakened_legendary"),
                class_1299.class_1300.<WeakenedLegendaryEntity>method_5903(WeakenedLegendaryEntity::new, class_1311.field_17715)
                        .method_17687(1.0F, 2.0F)
                        .method_27299(10)
                        .method_5905(null)
        );
        // The entity type is built from WeakenedLegendaryEntity::new with class_1311.field_17715,
        // receives 1.0F, 2.0F through method_17687 and 10 through method_27299, and passes null to
        // method_5905.
        ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.set(() -> weakened);

        // ── Omen dust items ────────────────────────────────────────────────────────────────────
        class_1792 omenFading = class_2378.method_10230(class_7923.field_41178,
                Constants.id("omen_fading"), new class_1792(new class_1792.class_1793().method_7889(16)));
        // omen_fading is a plain class_1792 with no tier attached, unlike the four omen items
        // below, each a TierOmenItem. All five pass 16 to method_7889.
        ModRegistries.OMEN_FADING.set(() -> omenFading);

        // Each TierOmenItem receives the RiftTier one step before its own id: omen_stable gets
        // FADING, omen_unstable gets STABLE, omen_volatile gets UNSTABLE and omen_chaotic gets
        // VOLATILE.
        class_1792 omenStable = class_2378.method_10230(class_7923.field_41178,
                Constants.id("omen_stable"),
                new TierOmenItem(new class_1792.class_1793().method_7889(16), RiftTier.FADING));
        ModRegistries.OMEN_STABLE.set(() -> omenStable);

        class_1792 omenUnstable = class_2378.method_10230(class_7923.field_41178,
                Constants.id("omen_unstable"),
                new TierOmenItem(new class_1792.class_1793().method_7889(16), RiftTier.STABLE));
        ModRegistries.OMEN_UNSTABLE.set(() -> omenUnstable);

        class_1792 omenVolatile = class_2378.method_10230(class_7923.field_41178,
                Constants.id("omen_volatile"),
                new TierOmenItem(new class_1792.class_1793().method_7889(16), RiftTier.UNSTABLE));
        ModRegistries.OMEN_VOLATILE.set(() -> omenVolatile);

        class_1792 omenChaotic = class_2378.method_10230(class_7923.field_41178,
                Constants.id("omen_chaotic"),
                new TierOmenItem(new class_1792.class_1793().method_7889(16), RiftTier.VOLATILE));
        ModRegistries.OMEN_CHAOTIC.set(() -> omenChaotic);

        // Crystal Pouch item
        class_1792 crystalPouch = class_2378.method_10230(class_7923.field_41178,
                Constants.id("crystal_pouch"), new CrystalPouchItem());
        // The pouch item and the menu type below share the id "crystal_pouch"; they sit in
        // separate registries, so the names do not collide.
        ModRegistries.CRYSTAL_POUCH.set(() -> crystalPouch);

        // Crystal Pouch MenuType
        class_3917<CrystalPouchMenu> crystalPouchMenuType =
                class_2378.method_10230(class_7923.field_41187,
                    Constants.id("crystal_pouch"),
                    new class_3917<CrystalPouchMenu>((containerId, inv) ->
                        new CrystalPouchMenu(containerId, inv),
                        class_7701.field_40183));
        // The factory builds each CrystalPouchMenu from only the container id and the player
        // inventory, with class_7701.field_40183 as the flag set.
        ModRegistries.CRYSTAL_POUCH_MENU.set(() -> crystalPouchMenuType);

        // Creative tab
        class_2378.method_10230(
            class_7923.field_44687, Constants.id("main"),
            FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemgroup.brecher_hyperspace_rifts.main"))
                .method_47320(() -> new class_1799(legendaryCrystal))
                .method_47317((params, output) -> {
                    // The tab icon and the entries come from the captured item locals, not from
                    // the holders. The tab lists exactly these seventeen items in call order,
                    // which covers every item registered above, so a new item shows up only if a
                    // line is added here.
                    output.method_45421(legendaryCrystal);
                    output.method_45421(depleted);
                    output.method_45421(resonator);
                    output.method_45421(altarItem);
                    // Apex token and the two rift dust items follow the altar item here even
                    // though they were registered before it.
                    output.method_45421(apexToken);
                    output.method_45421(riftDust);
                    output.method_45421(riftDustShard);
                    output.method_45421(riftTrophy);
                    output.method_45421(omenFading);
                    output.method_45421(omenStable);
                    output.method_45421(omenUnstable);
                    output.method_45421(omenVolatile);
                    output.method_45421(omenChaotic);
                    output.method_45421(crystalPouch);
                    // The three cheer items close the list although they were registered before
                    // the blocks.
                    output.method_45421(cheerAttack);
                    output.method_45421(cheerDefense);
                    output.method_45421(cheerHeal);
                })
                .method_47324()
        );
    }
}
