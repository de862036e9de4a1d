// Stand-in for Minecraft's Entity (with Forge's persistent data and capabilities): position, motion, riding, NBT and a plain tick.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity implements ICapabilityProvider, CommandSource {
    private static final AtomicInteger IDS = new AtomicInteger();
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    public boolean f_19862_, f_19863_, f_19864_, f_19794_, f_19812_;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private boolean noGravity, invulnerable, invisible, sprinting, shiftKeyDown, customNameVisible;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName;
    private CompoundTag persistentData;
    private EntityDimensions dimensions;
    private AABB bb;
    private float maxUpStep = 0.6F;
    private final CapabilityDispatcher capabilities;
    private boolean capsValid = true;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
        capabilities = CapabilityDispatcher.gather(Entity.class, this);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() { return level.m_7654_(); }

    public RandomSource m_217043_() { return f_19796_; }

    public DamageSources m_269291_() { return level.m_269111_(); }

    public CompoundTag getPersistentData() { return persistentData == null ? persistentData = new CompoundTag() : persistentData; }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return capsValid ? capabilities.getCapability(cap, side) : LazyOptional.empty(); }

    public void invalidateCaps() { capsValid = false; }

    public void reviveCaps() { capsValid = true; }

    // position and motion
    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public int m_146904_() { return Mth.m_14107_(y); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }

    public double m_20188_() { return y + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; bb = dimensions.m_20393_(x, y, z); }

    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z; }

    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    /**
     * Only the ground below the target is looked up, from maxUpStep above the current height, so
     * walls never stop or shorten the move, unlike Minecraft, which collides with block shapes and
     * entities on every axis.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        double nx = x + motion.f_82479_, ny = y + motion.f_82480_, nz = z + motion.f_82481_;
        f_19863_ = false;
        f_19862_ = false;
        if (!f_19794_) {
            double ground = level.groundBelow(nx, y + maxUpStep, nz);
            if (ny < ground || (ny <= ground && motion.f_82480_ <= 0)) { ny = ground; f_19863_ = true; }
        }
        onGround = f_19863_ && motion.f_82480_ <= 0;
        if (onGround) f_19789_ = 0; else if (motion.f_82480_ < 0) f_19789_ -= (float) motion.f_82480_;
        m_6034_(nx, ny, nz);
    }

    public boolean m_20096_() { return onGround; }

    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public void m_274367_(float step) { maxUpStep = step; }

    // rotation and looking
    public float m_146908_() { return yRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public float m_146909_() { return xRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public float m_6080_() { return 0.0F; }

    public void m_5616_(float yHeadRot) {}

    public void m_5618_(float yBodyRot) {}

    public Vec2 m_20155_() { return new Vec2(xRot, yRot); }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    public Vec3 m_20252_(float partialTick) {
        float pitch = xRot * ((float) Math.PI / 180F), yaw = -yRot * ((float) Math.PI / 180F);
        float cy = Mth.m_14089_(yaw), sy = Mth.m_14031_(yaw), cp = Mth.m_14089_(pitch), sp = Mth.m_14031_(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        m_146926_(Mth.m_14177_((float) -(Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))))));
        m_146922_(Mth.m_14177_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        m_5616_(m_146908_());
        f_19860_ = m_146909_();
        f_19859_ = m_146908_();
    }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public double m_20275_(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }

    // size
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    /**
     * Always sized for STANDING, unlike Minecraft, which uses the entity's current pose and lets
     * Forge's size event change the result.
     */
    public void m_6210_() { dimensions = m_6972_(Pose.STANDING); m_6034_(x, y, z); }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    public AABB m_20191_() { return bb; }

    public AABB m_6921_() { return bb; }

    // state flags
    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_213877_() { return removalReason != null; }

    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; m_8127_(); m_20153_(); }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    public boolean m_20145_() { return invisible; }

    public void m_6842_(boolean invisible) { this.invisible = invisible; }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_20142_() { return sprinting; }

    public boolean m_6047_() { return shiftKeyDown; }

    public void m_20260_(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean m_5833_() { return false; }

    public boolean m_5829_() { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    public Set<String> m_19880_() { return tags; }

    // names
    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type.m_20675_()); }

    public Component m_5446_() { return m_7755_(); }

    /**
     * The name is returned here, unlike Minecraft, where an entity's scoreboard name is its UUID
     * as text and only players use their name.
     */
    public String m_6302_() { return m_7755_().getString(); }

    public Component m_7770_() { return customName; }

    public void m_6593_(Component name) { customName = name; }

    public void m_20340_(boolean visible) { customNameVisible = visible; }

    // riding
    public boolean m_7998_(Entity vehicle, boolean force) {
        // Unlike Minecraft, riding an entity that already rides this one, directly or further
        // down, is not refused here, and the rider's canRide check is not asked.
        if (vehicle == this || this.vehicle == vehicle || (!force && !vehicle.m_7310_(this))) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) return;
        vehicle = null;
        old.m_20351_(this);
    }

    public void m_20153_() { new ArrayList<>(passengers).forEach(Entity::m_8127_); }

    protected void m_20351_(Entity passenger) { passengers.remove(passenger); passenger.vehicle = null; }

    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

    public boolean m_20159_() { return vehicle != null; }

    public Entity m_20202_() { return vehicle; }

    public List<Entity> m_20197_() { return passengers; }

    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }

    public LivingEntity m_6688_() { return null; }

    public double m_6048_() { return m_20206_() * 0.75; }

    /**
     * The rider's own riding offset is not added here, unlike Minecraft, which adds it to the
     * vehicle's passenger offset.
     */
    public void positionRider(Entity passenger) { passenger.m_6034_(x, y + m_6048_(), z); }

    public void m_6083_() { deltaMovement = Vec3.f_82478_; m_8119_(); if (vehicle != null) vehicle.positionRider(this); }

    // ticking
    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
        // A fixed floor of -128 applies and the entity is removed as KILLED, unlike Minecraft,
        // which discards it 64 below the level's minimum build height; fire, water and portal
        // handling are absent.
        if (y < -128) m_6074_();
    }

    // damage and drops
    public boolean m_6673_(DamageSource source) { return invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.m_5776_()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    // commands
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), m_20155_(), level instanceof ServerLevel sl ? sl : null, m_8088_(), m_7755_().getString(), m_5446_(), m_20194_(), this);
    }

    protected int m_8088_() { return 0; }

    public void m_213846_(Component message) {}

    public boolean m_6999_() { return false; }

    public boolean m_6102_() { return false; }

    public boolean m_7028_() { return false; }

    // saving
    public CompoundTag m_20240_(CompoundTag tag) {
        // Fire, Air, Silent, Glowing and PortalCooldown are not written here, unlike Minecraft.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128350_("Rotation0", yRot);
        tag.m_128350_("Rotation1", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (!tags.isEmpty()) { ListTag list = new ListTag(); tags.forEach(t -> list.add(StringTag.m_129297_(t))); tag.m_128365_("Tags", list); }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", capabilities.serializeNBT());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6);
        // Values load as written here: motion above 10 on an axis is not zeroed, position is not
        // clamped and non-finite numbers are not refused, all unlike Minecraft.
        if (pos.size() == 3) m_6021_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        yRot = tag.m_128457_("Rotation0");
        xRot = tag.m_128457_("Rotation1");
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("Tags")) { tags.clear(); ListTag list = tag.m_128437_("Tags", 8); for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i)); }
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        capabilities.deserializeNBT(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) { ListTag list = new ListTag(); for (double v : values) list.add(DoubleTag.m_128500_(v)); return list; }

    public String toString() { return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]"; }

    public enum RemovalReason {
        KILLED, DISCARDED, CHANGED_DIMENSION
    }
}
