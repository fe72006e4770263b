// Stand-in for Minecraft's net.minecraft.entity.mob.MobEntity (intermediary class_1308): not the real game; only what the mod calls.
package net.minecraft;

/** A mob: a living entity that can have its AI switched off and can be made persistent. */
public abstract class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public boolean method_5987() {
        return aiDisabled;
    }

    public void setPersistent() {
        this.persistent = true;
    }

    public boolean method_5947() {
        return persistent;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("NoAI", aiDisabled);
        nbt.method_10556("PersistenceRequired", persistent);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        aiDisabled = nbt.method_10577("NoAI");
        persistent = nbt.method_10577("PersistenceRequired");
    }

    /** (added by H6) MobEntity.setPersistent (intermediary name; the mod's WorldBossEntityBuilder calls it). */
    public void method_5971() {
        setPersistent();
    }
}
