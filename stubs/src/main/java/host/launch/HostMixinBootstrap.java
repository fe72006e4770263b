// Part of the stand-in host (not Fabric Loader or NeoForge/FML): names the host's Mixin service
// to the served Mixin library.
package host.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class HostMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Host";
    }

    @Override
    public String getServiceClassName() {
        return HostMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        if (HostMixinService.loader == null) {
            throw new IllegalStateException("host class loader not installed");
        }
    }
}
