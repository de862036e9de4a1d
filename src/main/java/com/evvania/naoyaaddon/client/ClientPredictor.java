/*
 * Picks the nearest living entity in front of a player and marks it framed in FrameTracker. It
 * stores a snapshot of the target's animation, rotation and position, then stops the target's
 * motion. A candidate must be 0.5 to 5.5 blocks from the player, not already framed, in line of
 * sight, and within about 30 degrees of the look direction.
 */
package com.evvania.naoyaaddon.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientPredictor
{

    public static void predictFrame(Player player)
    {
        Vec3 look = player.m_20154_();

        // Targets between 0.5 and 5.5 blocks away, aimed at half their hitbox height
        AABB searchBox = player.m_20191_().m_82400_(5.5);

        // The box is inflated 5.5 on every side, so distance is checked again exactly, because the
        // box corners reach further than 5.5.
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class, searchBox, e -> {
            if(e == player) return false;
            double distance = e.m_20270_(player);
            if(distance< 0.5 || distance>5.5) return false;
            if(FrameTracker.isFramed(e.m_19879_())) return false;
            if(!player.m_142582_(e)) return false;
            Vec3 toTarget = e.m_20182_().m_82520_(0,e.m_20206_()*0.5,0).m_82546_(player.m_146892_()).m_82541_();
            double dot = look.m_82526_(toTarget);
            // Both vectors are unit length, and 0.866 is the cosine of 30 degrees, so only targets
            // inside that cone pass.
            return dot >0.866;
        });

        if(!candidates.isEmpty()) {
            // Sorted by ascending distance so the closest candidate is chosen.
            candidates.sort((a,b)-> Double.compare(a.m_20270_(player), b.m_20270_(player)));
            LivingEntity target = candidates.get(0);

            // Yaw pointing from the target toward the player, using atan2 of the negated x offset
            // and the z offset; for a player straight along +z from the target this gives 0.
            float targetYaw = (float)Math.toDegrees(Math.atan2(-(player.m_20185_() - target.m_20185_()), (player.m_20189_() - target.m_20189_())));
            FrameTracker.setFramed(target.m_19879_(),true);
            FrameTracker.capturePose(target.m_19879_(),new FrameTracker.AnimPose(target.f_267362_.m_267756_(), target.f_267362_.m_267731_(), target.f_19797_, Minecraft.m_91087_().m_91296_(), target.m_6080_()
            , target.m_146909_(), target.f_20883_, targetYaw, target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_() ));
            // Velocity is zeroed after the pose is captured so the target does not drift away from
            // the recorded position.
            target.m_20334_(0,0,0);

        }
    }

}
