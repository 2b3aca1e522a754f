// Stand-in for Minecraft's ServerLoginNetworkHandler, with the mixins woven in.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sh.soluslabs.minecraft.fabric.mixin.*;

public class class_3248 extends ServerLoginNetworkHandlerMixin implements ServerLoginNetworkHandlerAccessor {
    public final GameProfile profile;
    private final MinecraftServer field_14162;

    public class_3248(MinecraftServer server, GameProfile profile) {
        this.field_14162 = server;
        this.profile = profile;
    }

    @Override
    public MinecraftServer solusLabs$getServer() { return field_14162; }

    public void method_52419(GameProfile gameProfile) {
        if (!inject("tickVerify", gameProfile)) {
            field_14162.logins.remove(this);
            System.out.println(gameProfile.getName() + " joined the game");
        }
    }

    public void method_14380(class_2561 reason) { method_10839(new class_9812(reason)); }

    public void method_10839(class_9812 info) {
        inject("onDisconnected", info);
        field_14162.logins.remove(this);
        System.out.println(profile.getName() + " lost connection: " + info.reason());
    }

    private boolean inject(String target, Object argument) {
        // Always cancellable here, whereas Mixin marks a callback cancellable only when its
        // @Inject sets cancellable = true.
        CallbackInfo callback = new CallbackInfo(target, true);
        // Reflection imitates Mixin weaving by calling each matching handler directly.
        for (Method handler : ServerLoginNetworkHandlerMixin.class.getDeclaredMethods()) {
            if (handler.getAnnotation(Inject.class).method()[0].equals(target)) {
                try {
                    handler.setAccessible(true);
                    handler.invoke(this, handler.getParameterCount() == 1 ? new Object[] {callback} : new Object[] {argument, callback});
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
        return callback.isCancelled();
    }
}
