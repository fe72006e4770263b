// Part of the stand-in host (not Fabric Loader or NeoForge/FML): which loader a start plays, and
// which of the mod's loader-specific resources that loader sees.
package host.launch;

/**
 * A loader the host can play. Resource convention for the mod's per-loader files (as in the two
 * real jars, each loader sees only its own):
 * <ul>
 *   <li>service files live at {@code META-INF/<id>/services/<interface>} and are seen by that
 *       loader's start as {@code META-INF/services/<interface>};</li>
 *   <li>the other loader's metadata file ({@code fabric.mod.json} / {@code META-INF/neoforge.mods.toml}),
 *       its mixin configs ({@code *.<other>.mixins.json}) and everything under
 *       {@code META-INF/<other>/} are hidden.</li>
 * </ul>
 */
public enum Side {
    FABRIC("fabric", "host.fabric.FabricStart", "fabric.mod.json"),
    NEOFORGE("neoforge", "host.neoforge.NeoForgeStart", "META-INF/neoforge.mods.toml");

    private final String id;
    private final String startClass;
    private final String metadata;

    Side(String id, String startClass, String metadata) {
        this.id = id;
        this.startClass = startClass;
        this.metadata = metadata;
    }

    public String id() {
        return id;
    }

    public String startClass() {
        return startClass;
    }

    public String metadata() {
        return metadata;
    }

    public Side other() {
        return this == FABRIC ? NEOFORGE : FABRIC;
    }

    public String servicesDir() {
        return "META-INF/" + id + "/services/";
    }

    public boolean hides(String name) {
        Side o = other();
        return name.equals(o.metadata)
            || name.startsWith("META-INF/" + o.id + "/")
            || name.endsWith("." + o.id + ".mixins.json");
    }

    public static Side of(String id) {
        for (Side s : values()) {
            if (s.id.equalsIgnoreCase(id)) {
                return s;
            }
        }
        throw new IllegalArgumentException("unknown loader '" + id + "' (fabric or neoforge)");
    }
}
