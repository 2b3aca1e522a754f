/*
 * Hooks the login handler at the head of tickVerify and onDisconnected and forwards both calls to
 * LoginGuard. The verify hook is cancellable, so LoginGuard can stop tickVerify's own code for
 * that call while a check is pending or denied.
 */
package sh.soluslabs.minecraft.fabric.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_3248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sh.soluslabs.minecraft.fabric.LoginGuard;

@Mixin(class_3248.class)
public abstract class ServerLoginNetworkHandlerMixin {
    @Inject(method = "tickVerify", at = @At("HEAD"), cancellable = true)
    private void solusLabs$verify(GameProfile profile, CallbackInfo callback) {
        // The cast goes through Object because the mixin class is not a subtype of class_3248 at
        // compile time.
        LoginGuard.verify((class_3248) (Object) this, profile, callback);
    }

    /**
     * Runs when the login's connection closes, so a pending check does not outlive it.
     */
    @Inject(method = "onDisconnected", at = @At("HEAD"))
    private void solusLabs$clear(CallbackInfo callback) {
        LoginGuard.clear((class_3248) (Object) this);
    }
}
