// Stand-in for Minecraft's ServerLevel: the one flat overworld of the stand-in server; ticks its entities (riders with their vehicles), spawns the mods' natural spawns while doMobSpawning is on, and keeps saved data.
package net.minecraft.server.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private static final Pattern BIOME_MODIFIER = Pattern.compile("data/[^/]+/forge/biome_modifier/[^/]+\\.json");
    private static List<JsonObject> spawners;
    private final RandomSource random = RandomSource.m_216327_();
    public boolean doMobSpawning;

    public ServerLevel(MinecraftServer server) { super(false); this.server = server; }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public ServerLevel m_6018_() { return this; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Entity m_8791_(UUID uuid) { return m_8583_().stream().filter(e -> e.m_20148_().equals(uuid)).findFirst().orElse(null); }

    /**
     * Players are found by an entity search inside a fixed box, so one outside it is left out,
     * unlike Minecraft, which returns the level's own player list.
     */
    @Override
    public List<ServerPlayer> m_6907_() { return m_6443_(ServerPlayer.class, new net.minecraft.world.phys.AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7), p -> true); }

    /**
     * Nothing is sent and count comes back as given, unlike Minecraft, which sends the particles
     * to nearby players and returns how many players received them.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }

    /**
     * Only game time, the spawns and entity ticks happen here; weather, daylight, chunks and block
     * ticks are left out, unlike Minecraft's level tick.
     */
    public void m_8793_() {
        gameTime++;
        if (doMobSpawning) spawnMobs();
        for (Entity e : m_8583_()) if (!e.m_20159_() && !e.m_213877_()) { e.m_8119_(); tickPassengers(e); }
        entities.values().removeIf(Entity::m_213877_);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : List.copyOf(vehicle.m_20197_())) if (!p.m_213877_() && p.m_20202_() == vehicle) { p.m_6083_(); tickPassengers(p); }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Entity spawnNaturally(EntityType<?> type, BlockPos pos) {
        SpawnPlacementRegisterEvent.Placement rule = SpawnPlacementRegisterEvent.PLACEMENTS.get(type);
        if (rule != null && !((SpawnPlacements.SpawnPredicate) rule.predicate()).m_217080_(type, this, MobSpawnType.NATURAL, pos, random)) return null;
        Entity entity = type.m_20615_(this);
        if (entity == null) return null;
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        return m_7967_(entity) ? entity : null;
    }

    // One attempt a tick for each spawner of a loaded forge:add_spawns biome modifier, on the ground 24 to 48 blocks from a random player, while at most its maxCount are alive.
    private void spawnMobs() {
        List<ServerPlayer> players = m_6907_();
        if (players.isEmpty()) return;
        for (JsonObject spawner : spawners()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(spawner.get("type").getAsString()));
            if (type == null || m_8583_().stream().filter(e -> e.m_6095_() == type && e.m_6084_()).count() > spawner.get("maxCount").getAsInt()) continue;
            ServerPlayer player = players.get(random.m_188503_(players.size()));
            double angle = random.m_188500_() * 2 * Math.PI, distance = 24 + random.m_188500_() * 24;
            spawnNaturally(type, BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * distance, 0, player.m_20189_() + Math.sin(angle) * distance));
        }
    }

    // The spawners of every data/<namespace>/forge/biome_modifier/*.json of type forge:add_spawns on the classpath, read once.
    private static synchronized List<JsonObject> spawners() {
        if (spawners != null) return spawners;
        ClassLoader loader = ServerLevel.class.getClassLoader();
        List<String> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("data"))) {
                if (url.getProtocol().equals("jar")) ((JarURLConnection) url.openConnection()).getJarFile().stream().forEach(e -> files.add(e.getName()));
                else {
                    Path dir = Path.of(url.toURI()), root = dir.getParent();
                    try (Stream<Path> walk = Files.walk(dir)) { walk.forEach(f -> files.add(root.relativize(f).toString().replace(File.separatorChar, '/'))); }
                }
            }
            spawners = new ArrayList<>();
            for (String file : files) if (BIOME_MODIFIER.matcher(file).matches()) try (var in = new InputStreamReader(loader.getResourceAsStream(file), StandardCharsets.UTF_8)) {
                JsonObject modifier = JsonParser.parseReader(in).getAsJsonObject();
                if (!modifier.get("type").getAsString().equals("forge:add_spawns")) continue;
                JsonElement list = modifier.get("spawners");
                if (list.isJsonArray()) list.getAsJsonArray().forEach(e -> spawners.add(e.getAsJsonObject()));
                else spawners.add(list.getAsJsonObject());
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the biome modifiers", e);
        }
        return spawners;
    }
}
