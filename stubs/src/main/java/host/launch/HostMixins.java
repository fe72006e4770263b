// Part of the stand-in host (not Fabric Loader or NeoForge/FML): Mixin bootstrap and the calls a
// start makes to add the mixin configs its loader metadata names.
package host.launch;

import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

/**
 * Order: {@link Main} calls {@link #boot}; the start then calls {@link #addConfiguration} for each
 * config its metadata names and {@link #finish} before it touches any class a mixin targets.
 */
public final class HostMixins {
    private static boolean booted;
    private static boolean finished;
    private static final java.util.List<String> configs = new java.util.ArrayList<>();

    private HostMixins() {
    }

    static synchronized void boot(HostClassLoader loader) {
        if (booted) {
            throw new IllegalStateException("Mixin is bootstrapped once per JVM");
        }
        booted = true;
        HostMixinService.loader = loader;
        // Named directly, so that the served jar's own services (LaunchWrapper, ModLauncher) are not tried.
        System.setProperty("mixin.service", HostMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", HostMixinBootstrap.class.getName());
        MixinBootstrap.init();
        HostMixinService service = (HostMixinService) MixinService.getService();
        IMixinTransformer transformer = service.createTransformer();
        loader.setTransformer(transformer);
    }

    public static synchronized void addConfiguration(String config) {
        if (finished) {
            throw new IllegalStateException("mixin configs are added before finish()");
        }
        Mixins.addConfiguration(config);
        configs.add(config);
    }

    /** Moves Mixin to its DEFAULT phase (as a loader does once its metadata is read) and starts MixinExtras. */
    public static synchronized void finish() {
        if (finished) {
            return;
        }
        finished = true;
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
        MixinExtrasBootstrap.init();
    }

    /** (added by J-A) The classes loaded so far that Mixin changed, each with the mixins merged into it. */
    public static synchronized java.util.Map<String, java.util.Set<String>> applied() {
        return new java.util.TreeMap<>(HostMixinService.loader.transformed);
    }

    /**
     * (added by J-A) One line for the start's log: the mixin configs the start added, and the
     * mixins applied so far to the classes loaded so far (a mixin applies when its target loads).
     */
    public static synchronized String summary() {
        java.util.Map<String, java.util.Set<String>> applied = applied();
        java.util.Set<String> mixins = new java.util.TreeSet<>();
        applied.values().forEach(mixins::addAll);
        return "mixins applied: " + mixins.size() + " mixin(s) into " + applied.size() + " loaded classes, from "
            + configs.size() + " config(s) " + configs;
    }
}
