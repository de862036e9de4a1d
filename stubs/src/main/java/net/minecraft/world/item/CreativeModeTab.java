// Stand-in for Minecraft's CreativeModeTab: a titled tab (contents are collected by BuildCreativeModeTabContentsEvent).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private CreativeModeTab() {}

    public static Builder m_257815_() { return new Builder(); }

    public static class Builder {
        public Builder m_257941_(Component title) { return this; }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(); }
    }
}
