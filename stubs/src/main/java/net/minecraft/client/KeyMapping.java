// Stand-in for Minecraft's KeyMapping: a named key whose down state is set by hand (tests) instead of the keyboard.
package net.minecraft.client;

public class KeyMapping {
    public final String name;
    private boolean isDown;
    public KeyMapping(String name) { this.name = name; }
    public boolean m_90857_() { return isDown; }
    public void m_7249_(boolean down) { isDown = down; }
}
