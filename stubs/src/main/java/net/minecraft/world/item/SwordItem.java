// Stand-in for Minecraft's SwordItem: a tiered weapon whose damage adds to the holder's attack.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final float attackDamage;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) { super(properties.m_41503_(tier.m_6609_())); this.attackDamage = attackDamage + tier.m_6631_(); }

    public float m_43299_() { return attackDamage; }
}
