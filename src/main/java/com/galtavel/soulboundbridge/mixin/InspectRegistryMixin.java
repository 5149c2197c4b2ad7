/*
 * Lets BridgeData answer InspectRegistry lookups for blocks and entity types before the registry's
 * own lookup. Each hook runs at method entry and returns BridgeData's entry when one exists. A
 * null lets the original lookup run, so BridgeData's entries take precedence over the registry's.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.InspectRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = InspectRegistry.class, remap = false)
public abstract class InspectRegistryMixin {
    @Inject(method = "forBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$forBlock(String blockId, CallbackInfoReturnable<InspectRegistry.Entry> cir) {
        InspectRegistry.Entry entry = BridgeData.inspectBlock(blockId);
        // Only a non-null entry cancels the original; a null leaves the registry to answer.
        if (entry != null) cir.setReturnValue(entry);
    }

    @Inject(method = "forEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$forEntity(String entityType, CallbackInfoReturnable<InspectRegistry.Entry> cir) {
        InspectRegistry.Entry entry = BridgeData.inspectEntity(entityType);
        if (entry != null) cir.setReturnValue(entry);
    }
}
