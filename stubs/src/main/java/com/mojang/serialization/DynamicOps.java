// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: not the real library; only what the mod and the other stand-ins call.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * How codecs build and read values of one serialized form T (JsonElement in JsonOps, NBT
 * elements in Minecraft's NbtOps). A DynamicOps implements exactly these methods:
 * <ul>
 *   <li>{@code empty()}: the "nothing" value (JSON null; NBT: an end/empty element);</li>
 *   <li>{@code createInt/createLong/createFloat/createDouble/createBoolean/createString}: one
 *       primitive each (NBT: int, long, float, double, byte 0/1, string);</li>
 *   <li>{@code createList(List<T>)}: a list of already-encoded elements;</li>
 *   <li>{@code createMap(Map<String,T>)}: a map (JSON object, NBT compound) in the given order;</li>
 *   <li>{@code getNumberValue(T)}: any numeric value as a Number, else an error;</li>
 *   <li>{@code getStringValue(T)}: a string value, else an error;</li>
 *   <li>{@code getBooleanValue(T)}: a boolean; by default a number read as non-zero (NBT bytes);</li>
 *   <li>{@code getList(T)}: the elements of a list value, else an error;</li>
 *   <li>{@code getMap(T)}: the entries of a map value (keys as strings), else an error.</li>
 * </ul>
 * Errors are {@code DataResult.error(() -> "message")}.
 */
public interface DynamicOps<T> {
    T empty();

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> elements);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
