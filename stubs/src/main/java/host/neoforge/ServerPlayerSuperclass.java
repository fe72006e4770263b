// Part of the stand-in host (not the real NeoForge/FML): the NeoForge start's load-time rewrite that
// makes the mod's class_3222 subclasses ServerPlayer subclasses.
package host.neoforge;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import host.launch.HostClassLoader;

/**
 * In a real NeoForge game, intermediary class_3222 and Mojang-named ServerPlayer are one class; in
 * the stand-ins ServerPlayer is a subclass of class_3222 and the NeoForge start's players are
 * ServerPlayers. So that a player the mod makes from its own class_3222 subclass (e.g. a game
 * test's fake player) is a ServerPlayer too, every mod class (package net.galvalor.*) whose direct
 * superclass is class_3222 gets ServerPlayer as its superclass instead: the superclass name, and
 * in its constructors the INVOKESPECIAL class_3222.&lt;init&gt; super calls (not the ones that
 * initialise a {@code new class_3222}) now go to ServerPlayer's constructor of the same descriptor.
 */
final class ServerPlayerSuperclass implements HostClassLoader.ClassTransform {
    static final String OLD_SUPER = "net/minecraft/class_3222";
    static final String NEW_SUPER = "net/minecraft/server/level/ServerPlayer";
    private static final String MOD_PACKAGE = "net.galvalor.";

    @Override
    public byte[] transform(String className, byte[] bytes) {
        if (!className.startsWith(MOD_PACKAGE)) {
            return bytes;
        }
        ClassReader reader = new ClassReader(bytes);
        if (!OLD_SUPER.equals(reader.getSuperName())) {
            return bytes;
        }
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                super.visit(version, access, name, signature, NEW_SUPER, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
                return "<init>".equals(name) ? new SuperCallRewriter(mv) : mv;
            }
        }, 0);
        return writer.toByteArray();
    }

    /**
     * Sends a constructor's super call to the new superclass. A {@code new class_3222(...)} in the
     * constructor is a NEW followed (constructor calls nest) by its own INVOKESPECIAL; an
     * INVOKESPECIAL class_3222.&lt;init&gt; with no NEW class_3222 pending is the super call.
     */
    private static final class SuperCallRewriter extends MethodVisitor {
        private int pendingNews;

        SuperCallRewriter(MethodVisitor mv) {
            super(Opcodes.ASM9, mv);
        }

        @Override
        public void visitTypeInsn(int opcode, String type) {
            if (opcode == Opcodes.NEW && OLD_SUPER.equals(type)) {
                pendingNews++;
            }
            super.visitTypeInsn(opcode, type);
        }

        @Override
        public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
            if (opcode == Opcodes.INVOKESPECIAL && OLD_SUPER.equals(owner) && "<init>".equals(name)) {
                if (pendingNews > 0) {
                    pendingNews--;
                } else {
                    owner = NEW_SUPER;
                }
            }
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
        }
    }
}
