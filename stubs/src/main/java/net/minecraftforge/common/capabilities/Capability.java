// Stand-in for Forge's Capability: one identity per capability type name; registered via RegisterCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;
    boolean registered;
    Capability(String name) { this.name = name; }
    public String getName() { return name; }
    public boolean isRegistered() { return registered; }
    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
