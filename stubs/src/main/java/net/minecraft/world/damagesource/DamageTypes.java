// Stand-in for Minecraft's DamageTypes: damage-type keys, and the types they name with their tags.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    /**
     * Each key's DamageType and tags are built in code here, unlike Minecraft, where these keys
     * name entries loaded from data packs.
     */
    public static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();
    public static final ResourceKey<DamageType> f_268585_ = key("cactus", "cactus");
    public static final ResourceKey<DamageType> f_268722_ = key("drown", "drown", DamageTypeTags.BYPASSES_ARMOR);
    public static final ResourceKey<DamageType> f_268671_ = key("fall", "fall", DamageTypeTags.f_268549_, DamageTypeTags.BYPASSES_ARMOR);
    public static final ResourceKey<DamageType> MAGIC = key("magic", "magic", DamageTypeTags.BYPASSES_ARMOR);
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic", DamageTypeTags.BYPASSES_ARMOR);
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", "genericKill", DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_INVULNERABILITY);
    public static final ResourceKey<DamageType> OUT_OF_WORLD = key("out_of_world", "outOfWorld", DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_INVULNERABILITY);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall", "flyIntoWall", DamageTypeTags.BYPASSES_ARMOR);

    @SafeVarargs
    private static ResourceKey<DamageType> key(String id, String msgId, TagKey<DamageType>... tags) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id));
        TYPES.put(key, new DamageType(msgId, Set.of(tags)));
        return key;
    }
}
