// Stand-in for Minecraft's BlockState: one block kind's state (air, hardness, collision, fluid).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean m_60795_() { return block.air; }

    /**
     * Any non-air block without a fluid counts as a solid full cube here; Minecraft uses each
     * block's own shape.
     */
    public boolean isSolid() { return !block.air && block.fluid == null; }

    public float m_60800_(LevelAccessor level, BlockPos pos) { return block.destroySpeed; }

    public VoxelShape m_60812_(LevelAccessor level, BlockPos pos) { return isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    public FluidState m_60819_() { return (block.fluid != null ? block.fluid : Fluids.f_76191_).m_76145_(); }
}
