/*
 * Replaces the tooltip text of the cursedfate ability description procedure for six Projection
 * abilities. At the head of execute it reads the player's cursedfate variables. Only when the
 * technique contains Projection and the menu is Innate does it check AbilityToBind; for ids 113 to
 * 118 it sets the line chosen by step, which cancels the original. In every other case it sets no
 * value, so the original procedure supplies the text.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "cursedfate.procedures.AbilityReturnDescrisionProcedure", remap = false)
public class MixinAbilityReturnDescrisionProcedure {

    /**
     * The descriptor pins the exact signature, (Entity, double) returning String. cancellable is
     * required because setReturnValue cancels the target method.
     */
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;D)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void onExecute(Entity entity, double step, CallbackInfoReturnable<String> cir) {
        // A null entity leaves the original procedure to run unchanged.
        if (entity == null) return;
        
        // A missing capability falls back to a freshly built default object, so fields are read
        // from defaults rather than throwing.
        CursedfateModVariables.PlayerVariables variables = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());
        NaoyaAddonVariables.PlayerVariables addonVars = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new NaoyaAddonVariables.PlayerVariables());
                                                
        // The null check keeps contains from running on a missing technique; any name containing
        // Projection qualifies, not only an exact match.
        boolean isProjection = variables.Technique != null && variables.Technique.contains("Projection");
        
        // Putting the literal first makes a null Menu count as not Innate.
        if (!isProjection || !"Innate".equals(variables.Menu)) {
            return; 
        }

        // step picks the line of the description. Any unlisted step, such as 7 here, yields an
        // empty string, so the tooltip ends blank instead of falling back to the original text.
        if (variables.AbilityToBind == 113.0d) {
            if (step == 1.0d) cir.setReturnValue("§bFrame Punch§r");
            else if (step == 2.0d) cir.setReturnValue("Deliver a fast strike that");
            else if (step == 3.0d) cir.setReturnValue("forcibly applies the 24 FPS rule");
            else if (step == 4.0d) cir.setReturnValue("onto the target, freezing them.");
            else if (step == 5.0d) cir.setReturnValue("");
            else if (step == 6.0d) cir.setReturnValue("§9Flow§r: increased damage.");
            else cir.setReturnValue(""); 
        } else if (variables.AbilityToBind == 114.0d) {
            // Trace: with AbilityToBind 114, step 3 returns "towards a target." and step 9 returns
            // an empty string.
            if (step == 1.0d) cir.setReturnValue("Follow Up §9Kick§r");
            else if (step == 2.0d) cir.setReturnValue("Do a fast, teleporting kick");
            else if (step == 3.0d) cir.setReturnValue("towards a target.");
            else if (step == 4.0d) cir.setReturnValue("");
            else if (step == 5.0d) cir.setReturnValue("§9Flow§r: The kick instantly frames");
            else if (step == 6.0d) cir.setReturnValue("the target and shattering");
            else if (step == 7.0d) cir.setReturnValue("it, launching them backwards.");
            else if (step == 8.0d) cir.setReturnValue("Upon landing, entity breaks blocks.");
            else cir.setReturnValue("");
        } else if (variables.AbilityToBind == 115.0d) {
            // Steps 4 and 5 describe the sneak variant, and step 6 is a blank spacer before the
            // Flow line.
            if (step == 1.0d) cir.setReturnValue("Frame §9Block§r");
            else if (step == 2.0d) cir.setReturnValue("Create a block that blocks");
            else if (step == 3.0d) cir.setReturnValue("incoming attacks.");
            else if (step == 4.0d) cir.setReturnValue("Sneak: Heavy Block");
            else if (step == 5.0d) cir.setReturnValue("at the cost of movement speed.");
            else if (step == 6.0d) cir.setReturnValue("");
            else if (step == 7.0d) cir.setReturnValue("§9Flow§r: Enter a parry stance,");
            else cir.setReturnValue("");
        } else if (variables.AbilityToBind == 116.0d) {
            if (step == 1.0d) cir.setReturnValue("§bGrab Throw§r");
            else if (step == 2.0d) cir.setReturnValue("Grab a framed or normal");
            else if (step == 3.0d) cir.setReturnValue("enemy and throw.");
            else if (step == 4.0d) cir.setReturnValue("");
            else if (step == 5.0d) cir.setReturnValue("§9Flow§r: makes entities destroy");
            else if (step == 6.0d) cir.setReturnValue("blocks, and damage nearby");
            else if (step == 7.0d) cir.setReturnValue("entities upon landing.");
            else cir.setReturnValue("");
        } else if (variables.AbilityToBind == 117.0d) {
            // This description runs only to step 5, so step 6 and above are empty.
            if (step == 1.0d) cir.setReturnValue("§bHigh-Speed Barrage (Hold)§r"); 
            else if (step == 2.0d) cir.setReturnValue("Unleash a rapid, fast strikes.");
            else if (step == 3.0d) cir.setReturnValue("");
            else if (step == 4.0d) cir.setReturnValue("§9Flow§r: circle the target.");
            else if (step == 5.0d) cir.setReturnValue("§lMax Output(R)§r: Increases damage.");
            else cir.setReturnValue("");
        } else if (variables.AbilityToBind == 118.0d) {
            // This is the last handled id. An AbilityToBind matching none of these branches leaves
            // cir untouched, and the original procedure supplies the text.
            if (step == 1.0d) cir.setReturnValue("§bProjection Dash (Hold)§r"); 
            else if (step == 2.0d) cir.setReturnValue("Continuously run forward. Sneak to toggle");
            else if (step == 3.0d) cir.setReturnValue("to Tracing for instant teleports.");
            else if (step == 4.0d) cir.setReturnValue("");
            else if (step == 5.0d) cir.setReturnValue("§lMax Output(R)§r: output increases speed.");
            else if (step == 6.0d) cir.setReturnValue("§9Flow§r: Boosts damage and shatters terrain.");
            else if (step == 7.0d) cir.setReturnValue("§cHeart Punch§r: Attack at speed (lc while running)");
            else cir.setReturnValue("");
        }
    }
}
