// Stand-in for Minecraft's net.minecraft.block.entity.StructureBlockBlockEntity (intermediary class_2633): not the real game; only what the mod calls.
package net.minecraft;

/** A structure block's data: its mode and its metadata string (DATA-mode markers carry their meaning there). */
public class class_2633 extends class_2586 {
    private String metadata = "";
    private class_2776 mode;

    public class_2633(class_2338 pos, class_2680 state) {
        super(class_2591.field_11895, pos, state);
        this.mode = state.method_28500(class_2515.field_11586).orElse(class_2776.field_12697);
    }

    /** getMetadata */
    public String method_11358() { return metadata; }

    /** setMetadata */
    public void method_11363(String metadata) {
        this.metadata = metadata == null ? "" : metadata;
        method_5431();
    }

    /** getMode */
    public class_2776 method_11374() { return mode; }

    /** setMode: also sets the block's MODE property when the block is in a world. */
    public void method_11381(class_2776 mode) {
        this.mode = mode;
        class_2680 state = method_11010();
        if (field_11863 != null && state.method_28498(class_2515.field_11586) && state.method_11654(class_2515.field_11586) != mode) {
            field_11863.method_8652(pos, state.method_11657(class_2515.field_11586, mode), 2);
        }
        method_5431();
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        nbt.method_10582("metadata", metadata);
        nbt.method_10582("mode", mode.toString());
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        this.metadata = nbt.method_10558("metadata");
        this.mode = class_2776.byName(nbt.method_10558("mode"));
    }
}
