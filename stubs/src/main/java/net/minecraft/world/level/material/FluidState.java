// Stand-in for Minecraft's FluidState: which fluid a block holds.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean m_164512_(Fluid other) { return fluid == other; }
}
