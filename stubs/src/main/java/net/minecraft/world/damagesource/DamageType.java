// Stand-in for Minecraft's DamageType: the message id and the damage-type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

public record DamageType(String f_268677_, Set<TagKey<DamageType>> tags) {
}
