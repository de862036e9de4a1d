// Stand-in for Minecraft's Block: hardness, air-ness and fluid of a block kind, with one state each.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    private static final List<BlockState> STATES = new ArrayList<>();
    public final float destroySpeed;
    public final boolean air;
    public final Fluid fluid;
    private final BlockState defaultState;

    public Block(float destroySpeed, boolean air, Fluid fluid) { this.destroySpeed = destroySpeed; this.air = air; this.fluid = fluid; defaultState = new BlockState(this); STATES.add(defaultState); }

    public BlockState m_49966_() { return defaultState; }

    /**
     * Ids follow block construction order here, not Minecraft's registered state ids.
     */
    public static int m_49956_(BlockState state) { return Math.max(0, STATES.indexOf(state)); }
}
