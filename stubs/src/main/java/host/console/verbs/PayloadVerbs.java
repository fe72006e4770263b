// Part of the stand-in host (not Fabric Loader or NeoForge/FML): console verbs that play a player's
// client on the wire without the client: `send` builds a C2S payload record the way the client
// would and hands it, after a trip through its registered codec, to the server's receiver (Fabric
// ServerPlayNetworking / NeoForge registrar handler); `packets` prints the S2C payloads recorded on
// the player's connection; `fill` runs a line with {name} replaced by a value the player received;
// `partyhp` sets a party Pokémon's HP, as a lost fight would.
package host.console.verbs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import host.console.Console;
import host.console.Console.Failure;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PayloadVerbs implements Console.Provider {
    /** Where the mod's payload records live; `send` finds {@code <CamelCaseOfIdPath>C2SPacket} there. */
    private static final String PACKETS_PACKAGE = "net.galvalor.brecher_hyperspace_rifts.network.packets.";

    /** Per player: the last value seen for each record component name of the S2C payloads received. */
    private final Map<UUID, Map<String, Object>> received = new HashMap<>();

    @Override
    public void register(Console console) {
        console.register("send", "send <player> <payload id> [json object | json array | args | name=value...]: the player's "
            + "client sends the C2S payload (components not given, and {name} in the values, are taken from the "
            + "payloads the player received)", this::send);
        // A real client reads S2C payloads off the network; here they are taken from the
        // connection's sentPackets list and removed once printed, so each payload is listed by one
        // `packets` call only, while its component values stay remembered for `send` and `fill`.
        console.register("packets", "packets <player>: prints and clears the S2C payloads sent to the player", (c, a) -> {
            class_3222 player = c.player(c.word(a, "packets <player>"));
            int n = 0;
            for (Iterator<class_2596<?>> it = player.field_13987.sentPackets.iterator(); it.hasNext(); ) {
                if (it.next() instanceof class_2658 custom) {
                    remember(player, custom.payload());
                    c.println("  " + custom.payload().method_56479().id() + " " + custom.payload());
                    it.remove();
                    n++;
                }
            }
            c.println(n + " payload(s)");
        });
        console.register("partyhp", "partyhp <player> <slot> <hp>: sets the current HP of a party Pokémon (as a lost fight leaves it)", (c, a) -> {
            String[] p = a.split("\\s+");
            if (p.length != 3) {
                throw new Failure("usage: partyhp <player> <slot> <hp>");
            }
            class_3222 player = c.player(p[0]);
            int slot;
            int hp;
            try {
                slot = Integer.parseInt(p[1]);
                hp = Integer.parseInt(p[2]);
            } catch (NumberFormatException e) {
                throw new Failure("usage: partyhp <player> <slot> <hp>");
            }
            int i = 0;
            for (Pokemon mon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (i++ == slot) {
                    if (mon == null) {
                        break;
                    }
                    // The HP is written straight through setCurrentHealth with no battle run, so
                    // only the HP changes, as a lost fight would leave it.
                    mon.setCurrentHealth(hp);
                    c.println(p[0] + " slot " + slot + ": hp " + mon.getCurrentHealth() + "/" + mon.getMaxHealth());
                    return;
                }
            }
            throw new Failure(p[0] + " has no Pokémon in slot " + slot);
        });
        console.register("fill", "fill <player> <line>: runs the line with each {name} (or {name[i]}) replaced by the "
            + "last value of that component in the payloads the player received", (c, a) -> {
            String[] parts = a.split("\\s+", 2);
            if (parts.length < 2) {
                throw new Failure("usage: fill <player> <line>");
            }
            c.execute(expand(c.player(parts[0]), parts[1]));
        });
    }

    private void send(Console c, String args) throws Exception {
        String[] parts = args.split("\\s+", 3);
        if (parts.length < 2) {
            throw new Failure("usage: send <player> <payload id> [json | args...]");
        }
        class_3222 player = c.player(parts[0]);
        Class<?> type = payloadClass(parts[1]);
        RecordComponent[] components = type.getRecordComponents();
        Map<String, JsonElement> given = new LinkedHashMap<>();
        String rest = parts.length > 2 ? expand(player, parts[2].trim()) : "";
        if (rest.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(rest).getAsJsonObject().entrySet()) {
                given.put(e.getKey(), e.getValue());
            }
        } else {
            List<JsonElement> positional = new ArrayList<>();
            if (rest.startsWith("[")) {
                JsonParser.parseString(rest).getAsJsonArray().forEach(positional::add);
            } else if (!rest.isEmpty()) {
                for (String w : rest.split("\\s+")) {
                    int eq = w.indexOf('=');
                    if (eq > 0) {
                        given.put(w.substring(0, eq), new JsonPrimitive(w.substring(eq + 1)));
                    } else {
                        positional.add(new JsonPrimitive(w));
                    }
                }
            }
            // Positional values go, in order, to the components not given by name.
            int next = 0;
            for (RecordComponent rc : components) {
                if (next < positional.size() && !given.containsKey(rc.getName())) {
                    given.put(rc.getName(), positional.get(next++));
                }
            }
            if (next < positional.size()) {
                throw new Failure(type.getSimpleName() + " has " + components.length + " components, too many values given");
            }
        }
        for (String name : given.keySet()) {
            boolean known = false;
            for (RecordComponent rc : components) {
                known |= rc.getName().equals(name);
            }
            if (!known) {
                throw new Failure(type.getSimpleName() + " has no component '" + name + "'");
            }
        }
        // Components left out are filled from the last value of the same name the player received,
        // and only when that value's type fits the component; a real client builds each payload
        // from its own state instead.
        Map<String, Object> values = values(player);
        Object[] ctorArgs = new Object[components.length];
        Class<?>[] ctorTypes = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            RecordComponent rc = components[i];
            ctorTypes[i] = rc.getType();
            JsonElement json = given.get(rc.getName());
            if (json != null) {
                ctorArgs[i] = convert(json, rc.getType(), rc.getGenericType(), rc.getName());
            } else if (values.containsKey(rc.getName()) && box(rc.getType()).isInstance(values.get(rc.getName()))) {
                ctorArgs[i] = values.get(rc.getName());
            } else {
                throw new Failure("no value for " + type.getSimpleName() + "." + rc.getName()
                    + " (not given, and " + parts[0] + " received no payload with it)");
            }
        }
        Constructor<?> ctor = type.getDeclaredConstructor(ctorTypes);
        class_8710 payload = (class_8710) ctor.newInstance(ctorArgs);
        class_8710 read;
        if ("neoforge".equals(c.session().loader())) {
            NetworkRegistry.Entry<?> entry = NetworkRegistry.entry(false, payload);
            // Unlike a real client, nothing goes over a connection: the payload is only encoded
            // and decoded by its registered codec and then handed to the handler directly, so the
            // handler gets the decoded copy, not the record built above.
            read = entry.transfer(payload, c.server().method_30611());
            c.println("sent " + read.method_56479().id() + " " + read);
            entry.handle(read, (Player) player);
        } else {
            read = PayloadTypeRegistry.playC2S().transfer(payload, new class_9129(Unpooled.buffer(), c.server().method_30611()));
            c.println("sent " + read.method_56479().id() + " " + read);
            // As in the NeoForge branch, the decoded copy goes straight to the server receiver
            // with no connection in between; a false result, meaning no receiver for that id,
            // fails the verb.
            if (!ServerPlayNetworking.receive(c.server(), player, read)) {
                throw new Failure("no server receiver is registered for " + read.method_56479().id());
            }
        }
    }

    private static final java.util.regex.Pattern TEMPLATE = java.util.regex.Pattern.compile("\\{(\\w+)(?:\\[(\\d+)\\])?\\}");

    /** The line with each {name} (or {name[i]}, an element of a list) replaced by the player's received value. */
    private String expand(class_3222 player, String line) {
        Map<String, Object> values = values(player);
        StringBuilder out = new StringBuilder();
        java.util.regex.Matcher m = TEMPLATE.matcher(line);
        while (m.find()) {
            Object v = values.get(m.group(1));
            if (v == null) {
                throw new Failure(player.method_7334().getName() + " has received no payload with a '" + m.group(1) + "'");
            }
            if (m.group(2) != null) {
                int i = Integer.parseInt(m.group(2));
                if (!(v instanceof List<?> list) || i >= list.size()) {
                    throw new Failure(m.group(1) + " = " + v + " has no element " + i);
                }
                v = list.get(i);
            }
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(String.valueOf(v)));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The C2S payload record of an id (path or namespace:path), or a fully qualified record class name. */
    private static Class<?> payloadClass(String id) {
        String name;
        if (id.contains(".")) {
            name = id;
        } else {
            String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
            StringBuilder camel = new StringBuilder();
            for (String w : path.split("_")) {
                if (!w.isEmpty()) {
                    camel.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
                }
            }
            name = PACKETS_PACKAGE + camel + "C2SPacket";
        }
        Class<?> type;
        try {
            type = Class.forName(name, true, PayloadVerbs.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new Failure("no C2S payload record " + name);
        }
        if (!type.isRecord() || !class_8710.class.isAssignableFrom(type)) {
            throw new Failure(name + " is not a payload record");
        }
        if (!id.contains(".")) {
            try {
                Field f = type.getField("TYPE");
                class_8710.class_9154<?> t = (class_8710.class_9154<?>) f.get(null);
                String path = id.contains(":") ? id : t.id().method_12836() + ":" + id;
                if (!t.id().toString().equals(path)) {
                    throw new Failure(name + " travels as " + t.id() + ", not " + id);
                }
            } catch (ReflectiveOperationException e) {
                throw new Failure(name + " has no TYPE");
            }
        }
        return type;
    }

    private static Object convert(JsonElement json, Class<?> type, Type generic, String name) {
        try {
            if (type == UUID.class) {
                return UUID.fromString(json.getAsString());
            } else if (type == String.class) {
                return json.isJsonNull() ? null : json.getAsString();
            } else if (type == int.class || type == Integer.class) {
                return json.getAsInt();
            } else if (type == long.class || type == Long.class) {
                return json.getAsLong();
            } else if (type == float.class || type == Float.class) {
                return json.getAsFloat();
            } else if (type == double.class || type == Double.class) {
                return json.getAsDouble();
            } else if (type == boolean.class || type == Boolean.class) {
                String s = json.getAsString();
                if (!s.equals("true") && !s.equals("false")) {
                    throw new IllegalArgumentException("not a boolean: " + s);
                }
                return Boolean.parseBoolean(s);
            } else if (type == short.class || type == Short.class) {
                return json.getAsShort();
            } else if (type == byte.class || type == Byte.class) {
                return json.getAsByte();
            } else if (type.isEnum()) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equalsIgnoreCase(json.getAsString())) {
                        return constant;
                    }
                }
                throw new IllegalArgumentException("no constant " + json.getAsString());
            } else if (List.class.isAssignableFrom(type) && generic instanceof ParameterizedType p) {
                JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
                if (!json.isJsonArray()) {
                    for (String w : json.getAsString().split(",")) {
                        if (!w.isEmpty()) {
                            array.add(w);
                        }
                    }
                }
                Type element = p.getActualTypeArguments()[0];
                Class<?> elementClass = element instanceof Class<?> k ? k : (Class<?>) ((ParameterizedType) element).getRawType();
                List<Object> list = new ArrayList<>();
                for (JsonElement e : array) {
                    list.add(convert(e, elementClass, element, name));
                }
                return List.copyOf(list);
            }
        } catch (RuntimeException e) {
            throw new Failure("bad value for " + name + " (" + type.getSimpleName() + "): " + json + ": " + e.getMessage());
        }
        throw new Failure("component " + name + " of type " + generic.getTypeName() + " cannot be given at the console");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return switch (type.getName()) {
            case "int" -> Integer.class;
            case "long" -> Long.class;
            case "float" -> Float.class;
            case "double" -> Double.class;
            case "boolean" -> Boolean.class;
            case "short" -> Short.class;
            case "byte" -> Byte.class;
            default -> Character.class;
        };
    }

    /** The remembered values of the player, updated with the payloads still recorded on the connection. */
    private Map<String, Object> values(class_3222 player) {
        for (class_2596<?> packet : player.field_13987.sentPackets) {
            if (packet instanceof class_2658 custom) {
                remember(player, custom.payload());
            }
        }
        return received.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
    }

    private void remember(class_3222 player, class_8710 payload) {
        if (!payload.getClass().isRecord()) {
            return;
        }
        Map<String, Object> values = received.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
        for (RecordComponent rc : payload.getClass().getRecordComponents()) {
            try {
                rc.getAccessor().setAccessible(true);
                Object v = rc.getAccessor().invoke(payload);
                if (v != null) {
                    values.put(rc.getName(), v);
                }
            } catch (ReflectiveOperationException e) {
                // a component that cannot be read is not remembered
            }
        }
    }
}
