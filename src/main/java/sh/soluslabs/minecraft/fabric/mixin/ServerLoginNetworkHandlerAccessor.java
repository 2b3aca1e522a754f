/*
 * Mixin accessor exposing the handler's server field, so LoginGuard can reach the server while
 * verifying a login.
 */
package sh.soluslabs.minecraft.fabric.mixin;

import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3248.class)
public interface ServerLoginNetworkHandlerAccessor {
    @Accessor("server")
    MinecraftServer solusLabs$getServer();
}
