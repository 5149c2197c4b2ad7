/*
 * Makes a stack report membership in ModTags.WEAPONS at method_31573's entry whenever BridgeData
 * has a weapon override for it, leaving every other tag and stack to the normal check.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.ModTags;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_6862;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class ItemStackMixin {
    @Inject(method = "method_31573", at = @At("HEAD"), cancellable = true)
    private void filesSoulboundBridge$isIn(class_6862<class_1792> tag, CallbackInfoReturnable<Boolean> cir) {
        // The hook only ever forces true and never false, so items already in the tag stay
        // weapons.
        if (ModTags.WEAPONS.equals(tag) && BridgeData.hasWeaponOverride((class_1799) (Object) this)) {
            cir.setReturnValue(true);
        }
    }
}
