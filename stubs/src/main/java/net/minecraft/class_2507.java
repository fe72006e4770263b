// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (intermediary class_2507): not the real game; what the stand-in saved data (PersistentStateManager) needs to keep NBT on disk.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes a compound as gzip-compressed binary NBT (the game's file format). */
public final class class_2507 {
    private class_2507() {
    }

    /** writeCompressed: written to a temporary file first, then moved into place. */
    public static void writeCompressed(class_2487 nbt, Path file) throws IOException {
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            out.writeByte(class_2520.COMPOUND_TYPE);
            out.writeUTF("");
            writePayload(nbt, out);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /** readCompressed */
    public static class_2487 readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            byte type = in.readByte();
            if (type != class_2520.COMPOUND_TYPE) throw new IOException("root tag must be a compound, was type " + type);
            in.readUTF();
            return (class_2487) readPayload(type, in, 0);
        }
    }

    private static void writePayload(class_2520 e, DataOutput out) throws IOException {
        switch (e) {
            case class_2487 c -> {
                for (String key : c.method_10541()) {
                    class_2520 v = c.get(key);
                    out.writeByte(v.getType());
                    out.writeUTF(key);
                    writePayload(v, out);
                }
                out.writeByte(class_2520.END_TYPE);
            }
            case class_2499 l -> {
                out.writeByte(l.getHeldType());
                out.writeInt(l.size());
                for (class_2520 v : l) writePayload(v, out);
            }
            case class_2481 b -> out.writeByte(b.value());
            case class_2497 i -> out.writeInt(i.value());
            case class_2503 l -> out.writeLong(l.value());
            case class_2494 f -> out.writeFloat(f.value());
            case class_2489 d -> out.writeDouble(d.value());
            case class_2519 s -> out.writeUTF(s.asString());
            case class_2495 a -> {
                int[] v = a.getIntArray();
                out.writeInt(v.length);
                for (int x : v) out.writeInt(x);
            }
            // Types other than compound, list, byte, int, long, float, double, string and int
            // array fail here with an IOException, while the game's NbtIo also writes shorts, byte
            // arrays and long arrays.
            default -> throw new IOException("cannot write NBT type " + e.getType());
        }
    }

    private static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deep");
        switch (type) {
            case class_2520.COMPOUND_TYPE -> {
                class_2487 c = new class_2487();
                for (byte t = in.readByte(); t != class_2520.END_TYPE; t = in.readByte()) {
                    String key = in.readUTF();
                    c.method_10566(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            case class_2520.LIST_TYPE -> {
                byte held = in.readByte();
                int n = in.readInt();
                class_2499 l = new class_2499();
                for (int i = 0; i < n; i++) l.add(readPayload(held, in, depth + 1));
                return l;
            }
            case class_2520.BYTE_TYPE -> { return class_2481.of(in.readByte()); }
            case class_2520.INT_TYPE -> { return class_2497.of(in.readInt()); }
            case class_2520.LONG_TYPE -> { return class_2503.of(in.readLong()); }
            case class_2520.FLOAT_TYPE -> { return class_2494.of(in.readFloat()); }
            case class_2520.DOUBLE_TYPE -> { return class_2489.method_23241(in.readDouble()); }
            case class_2520.STRING_TYPE -> { return class_2519.method_23256(in.readUTF()); }
            case class_2520.INT_ARRAY_TYPE -> {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new class_2495(v);
            }
            // Any other type id, such as short, byte array or long array, throws an IOException in
            // this stub, whereas the game's NbtIo reads those types too.
            default -> throw new IOException("cannot read NBT type " + type);
        }
    }
}
