/*
 * Runs once per player at the end of each tick. For a ServerPlayer whose level's m_5776_() is
 * false, it first advances the delayed projection shot, the delayed frame grab and the thrown
 * entity. It then calls execute. When world.m_5776_() is true, execute only calls
 * AbilityTexturesProcedure by reflection if TextureOveride is set. Otherwise it refreshes
 * capability fields from cursedfate command output, dispatches abilities, syncs the Supreme
 * Instinct attribute modifiers and handles technique rerolls, in that order. Per-player state
 * lives in the entity's persistent data under string keys such as dash flags, timestamps and mode
 * toggles, which carry from one tick to the next.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class PlayerTicksProcedure {
	@SubscribeEvent
public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    // Only the END phase passes, so each step below runs once per tick instead of once per phase.
    if (event.phase == TickEvent.Phase.END) {
        Player player = event.player;

        // Server-side ticks for the delayed projection shot and frame grab throw
        if (!player.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            com.evvania.naoyaaddon.procedures.ProjectionShotProcedure.tickDelayedShot(sp);
            com.evvania.naoyaaddon.procedures.FrameGrabThrowProcedure.tickDelayedGrab(sp);
            com.evvania.naoyaaddon.procedures.FrameGrabThrowProcedure.tickThrownEntity(sp);
        }
        
        try {
            // Passes the player's coordinates as they stand now. Any exception from the tick logic
            // is caught here, so it does not leave the event handler.
            execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        } catch (Exception e) {
        }
    }
}

	/**
	 * Works like the login handler's capture helper, but a thrown exception is caught and whatever
	 * text was captured up to that point is returned.
	 */
	private static String getCommandResult(Entity entity, String cmd) {
    StringBuilder result = new StringBuilder();
    if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
        try {
            CommandSource customOutput = new CommandSource() {
                @Override
                public void m_213846_(Component component) {
                    result.append(component.getString());
                }

                public boolean m_6999_() {
                    return true;
                }

                public boolean m_7028_() {
                    return true;
                }

                public boolean m_6102_() {
                    return false;
                }
            };
            entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(customOutput, entity.m_20182_(), entity.m_20155_(),
                    entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
                    cmd);
        } catch (Exception e) {
        }
    }
    return result.toString();
}
	/**
	 * Trims the text, then parses it. Null, blank or non-numeric text all give 0.0, so " 57 "
	 * gives 57.0 and "" gives 0.0.
	 */
	private static double parseDouble(String s) {
    try {
        return Double.parseDouble(s.trim());
    } catch (Exception e) {
        return 0.0;
    }
}

/**
 * x, y and z are copied once per tick and handed unchanged to every ability step below.
 */
private static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    if (entity == null) return;

    // When this is true, only the texture call can run and all other logic is skipped.
    if (world.m_5776_()) {
        boolean textureOverride = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new NaoyaAddonVariables.PlayerVariables()).TextureOveride;
        if (textureOverride) {
            try {
                // Found by class name through reflection. If the class or method is missing or the
                // call throws, the exception is dropped and nothing happens.
                Class<?> clazz = Class.forName("com.evvania.naoyaaddon.procedures.AbilityTexturesProcedure");
                java.lang.reflect.Method method = clazz.getMethod("execute", LevelAccessor.class, Entity.class);
                method.invoke(null, world, entity);
            } catch (Exception e) {}
        }
        return;
    }

    // --- SERVER-SIDE LOGIC ONLY ---
    updateCursedFateVariables(entity, world);
    handleAbilities(world, x, y, z, entity);
    applySupremeInstinctAttributes(entity);
    handleTechniqueReroll(world, entity);
}

private static void updateCursedFateVariables(Entity entity, LevelAccessor world) {
    try {
        // Clear the texture override flag once it has been set
        boolean textureOverride = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new NaoyaAddonVariables.PlayerVariables()).TextureOveride;
        // A TextureOveride set by the login handler or by openInnateMenu survives only until the
        // next time this server-side method runs.
        if (textureOverride) {
            entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
                cap.TextureOveride = false;
                cap.syncPlayerVariables(entity);
            });
        }

        // 1. Fetch Technique
        String cachedTechnique = getCommandResult(entity,
                "cursedfate Datapack ReturnAndPrint @s Technique");
        
        // 2. Fetch Innate Menu
        String cachedMenuOpened = getCommandResult(entity,
                "/cursedfate Datapack ReturnAndPrint @s InnateMenuOpened");
        
        // 3. Fetch Ability To Cast
        String abilityStr = getCommandResult(entity,
                "/cursedfate Datapack ReturnAndPrint @s AbilityToCast");
        // Output that cannot be parsed becomes 0.0, which later falls into the reset branch of
        // handleAbilityCasting.
        double abilityToCast = parseDouble(abilityStr);

        // 4. Update Capability
        entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            // Stores the raw command text as is, so later comparisons see exactly what was
            // printed, including the two-quote form.
            cap.CursedfateTechnique = cachedTechnique;
            cap.Cursedfateinnatemenuopened = cachedMenuOpened;
            cap.CursedfateAbilityToCast = abilityToCast;
            cap.syncPlayerVariables(entity);
        });

        // --- IMMENSE PUNCH TRIGGER ---
        if (abilityToCast == 57.0) {
            // Stores world.m_6106_().m_6793_() under lastImmensePunchTick. This is rewritten on
            // every tick that AbilityToCast stays at 57.0.
            entity.getPersistentData().m_128356_("lastImmensePunchTick", world.m_6106_().m_6793_());
        }

    } catch (Exception e) {
    }
}

private static void handleAbilities(LevelAccessor world, double x, double y, double z, Entity entity) {
    try {
        // Shared Capability Access
        var cap = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new NaoyaAddonVariables.PlayerVariables());

        // Everything below runs only when the cursedfate technique matches the addon's
        // NewTechnique.
        if (!cap.CursedfateTechnique.equals(cap.NewTechnique)) return;

        // While in a frame, release all abilities
        if (entity.getPersistentData().m_128471_("inFrame")) {
            // While inFrame is set, this clears addon_dodgeToggleDone and unpresses every tick,
            // and the return skips the menu, state ticks and casting.
            entity.getPersistentData().m_128379_("addon_dodgeToggleDone", false);
            AbilityUnpressProcedure.execute(world, x, y, z, entity);
            return;
        }

        // Innate Menu Logic
        if (cap.Cursedfateinnatemenuopened.equals("true")) {
            // Compared with the literal text true as the command printed it.
            openInnateMenu(entity);
        }

        // Tick states whose flags are active
        tickActiveStates(world, entity);

        // Ability Casting Logic
        handleAbilityCasting(world, x, y, z, entity, cap);

    } catch (Exception e) {}
}

/**
 * Runs AbilityNamesProcedure, then the InnateMenuControl command, then sets TextureOveride. The
 * next updateCursedFateVariables call clears that flag again.
 */
private static void openInnateMenu(Entity entity) {
    AbilityNamesProcedure.execute(entity);
    if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
        entity.m_20194_().m_129892_().m_230957_(
                new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
                        entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
                        entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
                "/cursedfate Addon InnateMenuControl @s");
    }
    entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
        cap.TextureOveride = true;
        cap.syncPlayerVariables(entity);
    });
}

private static void tickActiveStates(LevelAccessor world, Entity entity) {
    // Each running state with its flag set gets one tick call per server tick, in this fixed
    // order. Parry stance and orbital barrage also require a Player.
    if (entity instanceof Player player && player.getPersistentData().m_128471_("parryStanceActive")) {
        DodgeProcedure.tickParryStance(player);
    }
    if (entity.getPersistentData().m_128471_("orbitalBarrageActive") && entity instanceof net.minecraft.world.entity.player.Player p) {
        BarrageProcedure.tickOrbitalBarrage(p);
    }
    if (entity.getPersistentData().m_128471_("burstDashExecutionActive")) {
        BurstDashProcedure.tickExecution(world, entity);
    }
    if (entity.getPersistentData().m_128471_("projectionKickActive")) {
        ProjectionKickProcedure.tick(world, entity);
    }
    if (entity.getPersistentData().m_128471_("starBlitzActive")) {
        StarBlitzProcedure.tick(world, entity);
    }
    
    // Detect the end of any dash state
    boolean isDashing = entity.getPersistentData().m_128471_("projectionDashing") 
                     || entity.getPersistentData().m_128471_("burstDashExecutionActive") 
                     || entity.getPersistentData().m_128471_("projectionCrashing");
                     
    // addon_wasDashingServer holds the previous tick's isDashing, so the packet goes out once, on
    // the first tick when all three dash flags are false, and not on every tick after.
    if (!isDashing && entity.getPersistentData().m_128471_("addon_wasDashingServer") && entity instanceof ServerPlayer serverPlayer) {
        // Send NaN to clear the dash yaw on the client
        com.evvania.naoyaaddon.NaoyaAddon.PACKET_HANDLER.sendTo(
            new com.evvania.naoyaaddon.network.SyncDashYawPacket(serverPlayer.m_19879_(), Float.NaN, Float.NaN, Float.NaN),
            serverPlayer.f_8906_.f_9742_,
            net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);
    }
    // Written after the check so that the next tick compares against this tick's value.
    entity.getPersistentData().m_128379_("addon_wasDashingServer", isDashing);
}

/**
 * First rewrites the cursedfate ability menu labels for ProjectionSorcery. It then takes one
 * branch by priority: an ongoing projection dash, a non-orbital barrage in progress, an
 * AbilityToCast from 113 to 118, or else a reset.
 */
private static void handleAbilityCasting(LevelAccessor world, double x, double y, double z, Entity entity,
        NaoyaAddonVariables.PlayerVariables cap) {
    // Overlay Logic
    net.minecraftforge.common.capabilities.ICapabilityProvider provider = entity;
    var modCap = provider.getCapability(cursedfate.network.CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    // When the technique is ProjectionSorcery, every menu slot whose AbilityNum is 114.0 gets its
    // description replaced on every tick, and so does the overlay text when it mentions a
    // projection shot.
    if (modCap != null && "ProjectionSorcery".equals(cap.NewTechnique)) {
        if (modCap.AbilityNum1 == 114.0)
            modCap.AbilityMenuDescribsion1 = "Follow Up §9Kick§r";
        if (modCap.AbilityNum2 == 114.0)
            modCap.AbilityMenuDescribsion2 = "Follow Up §9Kick§r";
        if (modCap.AbilityNum3 == 114.0)
            modCap.AbilityMenuDescribsion3 = "Follow Up §9Kick§r";
        if (modCap.AbilityNum4 == 114.0)
            modCap.AbilityMenuDescribsion4 = "Follow Up §9Kick§r";
        if (modCap.AbilityNum5 == 114.0)
            modCap.AbilityMenuDescribsion5 = "Follow Up §9Kick§r";
        if (modCap.AbilityNum6 == 114.0)
            modCap.AbilityMenuDescribsion6 = "Follow Up §9Kick§r";
        if (modCap.overlaytextfieldtext != null) {
            // Lower-cases the text and removes each section sign together with the character after
            // it before matching, so "§9Projection §rShot" becomes "projection shot".
            String text = modCap.overlaytextfieldtext.toLowerCase().replaceAll("§.", "");
            if (text.contains("projection shot") || (text.contains("projection") && text.contains("shot"))) {
                modCap.overlaytextfieldtext = "Follow Up §9Kick§r";
            }
        }
    }

    if (entity.getPersistentData().m_128471_("projectionDashing")) {
        // During a projection dash, only a value of 0.0 (no ability held) resets. Any other value
        // lets the dash go on without starting a new ability.
        if (cap.CursedfateAbilityToCast == 0.0) {
            resetAbilityStates(world, x, y, z, entity);
        }
    } else if (entity.getPersistentData().m_128471_("chosoBarraging") && !entity.getPersistentData().m_128471_("orbitalBarrageActive")) {
        // The barrage runs every tick while chosoBarraging is set. Only a held 117 avoids the
        // reset afterwards.
        BarrageProcedure.execute(world, x, y, z, entity);
        if (cap.CursedfateAbilityToCast != 117.0) {
            resetAbilityStates(world, x, y, z, entity);
        }
    } else if (cap.CursedfateAbilityToCast >= 113 && cap.CursedfateAbilityToCast <= 118) {
        // Any ability other than the dash key (118) re-arms the dash key,
        // so holding the dash key itself does not reset the flag every tick.
        if (cap.CursedfateAbilityToCast != 118) {
            entity.getPersistentData().m_128379_("dashKeyWasPressed", false);
            // Projection Kick while mapping a Burst Dash queues a Star Blitz combo.
            if (cap.CursedfateAbilityToCast == 114 && entity.getPersistentData().m_128471_("burstDashMappingActive")) {
                entity.getPersistentData().m_128379_("starBlitzComboQueued", true);
                BurstDashProcedure.executeDash(world, entity);
            } 
            // Any other key while mapping a Burst Dash executes the dash immediately.
            else if (entity.getPersistentData().m_128471_("burstDashMappingActive")) {
                BurstDashProcedure.executeDash(world, entity);
            }
        } 

        // The value is cut to an int, and any value from 113 to 118 cuts to one of the six cases.
        // For example, 116.0 becomes 116 and goes to executeGrabThrow, and 113.5 goes to case 113.
        switch ((int) cap.CursedfateAbilityToCast) {
            case 113 -> FramePunchProcedure.execute(world, x, y, z, entity);
            case 114 -> ProjectionKickProcedure.execute(world, x, y, z, entity);
            case 115 -> executeParryOrFlow(world, entity);
            case 116 -> executeGrabThrow(world, x, y, z, entity);
            case 117 -> executeBarrage(world, x, y, z, entity);
            case 118 -> handleDashMode(world, x, y, z, entity);
        }
    } else {
        // Any value outside 113 to 118, including 0.0 from unreadable output, releases everything.
        resetAbilityStates(world, x, y, z, entity);
    }
}

/**
 * Records world.m_6106_().m_6793_() under lastFlowPress on every tick the key is held. It then
 * picks parry stance when DodgeProcedure.hasFlow is true, and a flow block otherwise.
 */
private static void executeParryOrFlow(LevelAccessor world, Entity entity) {
    if (entity instanceof Player p) {
        entity.getPersistentData().m_128356_("lastFlowPress", world.m_6106_().m_6793_());
        if (com.evvania.naoyaaddon.procedures.DodgeProcedure.hasFlow(p)) {
            com.evvania.naoyaaddon.procedures.DodgeProcedure.activateParryStance(p);
        } else {
            boolean heavy = p.m_6047_() || p.getPersistentData().m_128471_("isHeavyBlockServer");
            if (p.m_6047_()) {
                // Set whenever m_6047_() is true; nothing in this method clears it.
                p.getPersistentData().m_128379_("isHeavyBlockServer", true);
            }
            com.evvania.naoyaaddon.procedures.DodgeProcedure.activateFlowBlock(p);
        }
    }
}

private static void executeGrabThrow(LevelAccessor world, double x, double y, double z, Entity entity) {
    if (entity instanceof ServerPlayer sp) {
        // A strong frame throw comes first. A plain grab throw starts only when grabThrowActive is
        // false, so holding the key does not restart one already running.
        if (com.evvania.naoyaaddon.procedures.FrameGrabThrowProcedure.shouldActivate(sp)) {
            sp.getPersistentData().m_128379_("isStrongFrameThrow", true);
            com.evvania.naoyaaddon.procedures.FrameGrabThrowProcedure.execute(world, x, y, z, entity);
        } else if (!entity.getPersistentData().m_128471_("grabThrowActive")) {
            com.evvania.naoyaaddon.procedures.GrabThrowProcedure.startGrabThrow(sp);
        }
    }
}

private static void executeBarrage(LevelAccessor world, double x, double y, double z, Entity entity) {
    // With Flow, this key starts the orbital barrage; without Flow, it runs the normal barrage for
    // this tick.
    if (entity instanceof net.minecraft.world.entity.player.Player p 
            && com.evvania.naoyaaddon.procedures.DodgeProcedure.hasFlow(p)) {
        BarrageProcedure.startOrbitalBarrage(world, p);
    } else {
        BarrageProcedure.execute(world, x, y, z, entity);
    }
}

private static void handleDashMode(LevelAccessor world, double x, double y, double z, Entity entity) {
    if (!(entity instanceof net.minecraft.world.entity.player.Player player)) return;

    // --- TAP-BASED DASH KEY LOGIC ---
    // 1. Edge Detection
    if (!entity.getPersistentData().m_128471_("dashKeyWasPressed")) {
        entity.getPersistentData().m_128379_("dashKeyWasPressed", true);
        // A press while m_6047_() is true flips dashModeContinuous and shows the new mode. For
        // example, false becomes true and the action bar reads "Dash Mode: Continuous".
        if (player.m_6047_()) {
            boolean continuous = entity.getPersistentData().m_128471_("dashModeContinuous");
            boolean toggled = !continuous;
            entity.getPersistentData().m_128379_("dashModeContinuous", toggled);
            BarrageProcedure.runCommand(player, 
                "/title @s actionbar {\"text\":\"Dash Mode: " + (toggled ? "Continuous" : "Tracing") + "\",\"color\":\"blue\"}");
            entity.getPersistentData().m_128379_("toggledDashThisPress", true);
            return;
        }
        entity.getPersistentData().m_128379_("toggledDashThisPress", false);
    }

    // 2. Long-Press Blocker
    if (entity.getPersistentData().m_128471_("toggledDashThisPress")) {
        return;
    }

    boolean continuous = entity.getPersistentData().m_128471_("dashModeContinuous");
    // Tracing mode ticks the burst dash mapping on every held tick. Continuous mode starts a
    // projection dash only when projectionDashing is false. Both refresh lastDashTime on each held
    // tick.
    if (!continuous) {
        // --- TRACING MODE ---
        BurstDashProcedure.tickMapping(world, x, y, z, entity);
        entity.getPersistentData().m_128356_("lastDashTime", world.m_6106_().m_6793_());
    } else {
        // --- CONTINUOUS MODE ---
        if (!entity.getPersistentData().m_128471_("projectionDashing")) {
            ProjectionDashProcedure.execute(world, x, y, z, entity);
            entity.getPersistentData().m_128356_("lastDashTime", world.m_6106_().m_6793_());
        } else {
            entity.getPersistentData().m_128356_("lastDashTime", world.m_6106_().m_6793_());
        }
    }
}

/**
 * Runs any pending burst dash mapping before unpressing, so letting go of the keys carries out the
 * mapped dash. It then re-arms the dash key and the dodge toggle.
 */
private static void resetAbilityStates(LevelAccessor world, double x, double y, double z, Entity entity) {
    if (entity.getPersistentData().m_128471_("burstDashMappingActive")) {
        BurstDashProcedure.executeDash(world, entity);
    }
    entity.getPersistentData().m_128379_("addon_dodgeToggleDone", false);
    entity.getPersistentData().m_128379_("dashKeyWasPressed", false);
    AbilityUnpressProcedure.execute(world, x, y, z, entity);
}

/**
 * Keeps two MULTIPLY_TOTAL modifiers with fixed UUIDs in step with HasSupremeInstinct. The lookup
 * by UUID stops a modifier from being added twice. For example, a movementSpeed total of 0.1 with
 * no other modifiers becomes 0.1 × 1.15 = 0.115.
 */
private static void applySupremeInstinctAttributes(Entity entity) {
    // A player without the capability counts as false, so any existing modifiers are removed.
    boolean hasSupremeInstinct = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .map(cap -> cap.HasSupremeInstinct).orElse(false);

    if (entity instanceof net.minecraft.world.entity.player.Player player) {
        var movementSpeed = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        var attackSpeed = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_);
        java.util.UUID speedUuid = java.util.UUID.fromString("e574c832-159e-4e45-9ec4-35bbd15acbb4");
        if (movementSpeed != null) {
            if (hasSupremeInstinct && movementSpeed.m_22111_(speedUuid) == null) {
                movementSpeed.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(speedUuid, "SupremeInstinctSpeed", 0.15, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
            } else if (!hasSupremeInstinct && movementSpeed.m_22111_(speedUuid) != null) {
                movementSpeed.m_22120_(speedUuid);
            }
        }
        
        java.util.UUID atkSpeedUuid = java.util.UUID.fromString("a874c832-159e-4e45-9ec4-35bbd15acbb4");
        if (attackSpeed != null) {
            // The attack speed bonus is 0.1, so a total of 4.0 with no other modifiers becomes 4.0
            // × 1.1 = 4.4.
            if (hasSupremeInstinct && attackSpeed.m_22111_(atkSpeedUuid) == null) {
                attackSpeed.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(atkSpeedUuid, "SupremeInstinctAtkSpeed", 0.1, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
            } else if (!hasSupremeInstinct && attackSpeed.m_22111_(atkSpeedUuid) != null) {
                attackSpeed.m_22120_(atkSpeedUuid);
            }
        }
    }
}

private static void handleTechniqueReroll(LevelAccessor world, Entity entity) {
    // Queried on every server tick. On the text true, it issues SetTechniqueReroll false first and
    // then runs SetTechniqueToVariableProcedure.
    try {
        if (getCommandResult(entity,
                "/cursedfate Datapack ReturnAndPrint @s RerollCustomCT").equals("true")) {
            if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
                entity.m_20194_().m_129892_().m_230957_(
                        new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
                                entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
                                entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
                        "/cursedfate Addon SetTechniqueReroll false @s");
            }
            SetTechniqueToVariableProcedure.execute(world, entity);
        }
    } catch (Exception e) {}
}
}
