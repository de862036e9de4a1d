/*
 * Loads a camera cutscene track from a JSON resource in the mod's namespace and samples it over
 * time. Keyframes are sorted by their type field into position and rotation lists, kept in file
 * order, and an optional length is stored on its own. getInterpolatedData finds the pair of
 * keyframes around a time and blends between them, linearly for positions and along the shortest
 * arc for angles, or holds the earlier value in step mode. The track has to be loaded before
 * sampling, because an empty list yields zeros.
 */
package com.evvania.naoyaaddon.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)

public class CameraTrackManager 
{
    // Position and rotation keyframes are kept in separate lists
    public static final List<CameraKeyframe> POSITION_KEYFRAMES = new ArrayList<>();
    public static final List<CameraKeyframe> ROTATION_KEYFRAMES = new ArrayList<>();
    /**
     * Set only when the JSON has a length entry; a reload without one keeps the earlier value,
     * since nothing resets it.
     */
    public static float trackLength = 0.0f;

    public static class CameraKeyframe 
    {
        public float time, x, y, z;
        public String interp;
        public CameraKeyframe(float time, float x, float y, float z, String interp) 
        {
            this.time = time; 
            this.x = x; 
            this.y = y; 
            this.z = z;
            this.interp = interp;
        }
    }

    public static void loadCameraTrack() 
    {
        // Both lists are cleared first so that a reload replaces the track instead of adding to
        // it.
        POSITION_KEYFRAMES.clear();
        ROTATION_KEYFRAMES.clear();

        try 
        {
            ResourceLocation loc = new ResourceLocation("naoyaaddon", "cutscenes/hr_camera_track.json");
            // If the resource is absent the lookup yields null, and the method returns with empty
            // lists and no error.
            Resource res = Minecraft.m_91087_().m_91098_().m_213713_(loc).orElse(null);
            
            if (res != null) 
            {
                // Try-with-resources closes the reader and its stream when the block exits,
                // including on exceptions.
                try (Reader reader = new InputStreamReader(res.m_215507_())) 
                {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    
                    if (json.has("length")) 
                    {
                        trackLength = json.get("length").getAsFloat();
                    }
                    if (json.has("keyframes")) 
                    {
                        JsonArray keyframes = json.getAsJsonArray("keyframes");
                        for (JsonElement element : keyframes) 
                        {
                            JsonObject obj = element.getAsJsonObject();
                            // Any other type string is read and then dropped; a missing type, time
                            // or coordinate field throws and ends the whole load through the catch
                            // below.
                            String type = obj.get("type").getAsString(); // "position" or "rotation"
                            float time = obj.get("time").getAsFloat();
                            float x = obj.get("x").getAsFloat();
                            float y = obj.get("y").getAsFloat();
                            float z = obj.get("z").getAsFloat();
                            // A missing interp falls back to linear, and only the exact string
                            // step changes the blending.
                            String interp = obj.has("interp") ? obj.get("interp").getAsString() : "linear";
                            
                            CameraKeyframe kf = new CameraKeyframe(time, x, y, z, interp);
                            
                            if (type.equals("position")) 
                            {
                                POSITION_KEYFRAMES.add(kf);
                            } 
                            else if (type.equals("rotation")) 
                            {
                                ROTATION_KEYFRAMES.add(kf);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) 
        {
            // A parse error is printed and swallowed, leaving whatever keyframes were added before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Returns a new three-element array for the given time and expects keyframes in ascending time
     * order. Before the first key or after the last, that key's value is held. Example: keys at
     * time 0 with x=0 and time 2 with x=10; time 0.5 gives delta 0.25 and x=2.5.
     */
    public static float[] getInterpolatedData(List<CameraKeyframe> frames, float currentTime, boolean isRotation) 
    {
        // An empty list gives all zeros instead of failing.
        if (frames.isEmpty()) return new float[]{0.0f, 0.0f, 0.0f};
        
        CameraKeyframe start = frames.get(0);
        CameraKeyframe end = frames.get(frames.size() - 1);
        
        for (int i = 0; i < frames.size() - 1; i++) 
        {
            // At a time equal to a shared key, the earlier pair is chosen because the loop breaks
            // on the first match.
            if (currentTime >= frames.get(i).time && currentTime <= frames.get(i + 1).time) 
            {
                start = frames.get(i);
                end = frames.get(i + 1);
                break;
            }
        }
        
        // These checks also cover a single keyframe, where start and end are the same object.
        if (currentTime <= start.time) return new float[]{start.x, start.y, start.z};
        if (currentTime >= end.time) return new float[]{end.x, end.y, end.z};
        
        // Handle "step" interpolation (instant cuts)
        if (start.interp.equals("step")) 
        {
            // Step mode is read from the earlier keyframe, so its value holds until the next key's
            // time.
            return new float[]{start.x, start.y, start.z};
        }
        
        float duration = end.time - start.time;
        // Equal key times give delta 0 instead of a division by zero.
        float delta = duration == 0 ? 0 : (currentTime - start.time) / duration;
        
        float x, y, z;
        
        // If it's a rotation, interpolate along the shortest angle
        if (isRotation) 
        {
            x = lerpAngle(start.x, end.x, delta);
            y = lerpAngle(start.y, end.y, delta);
            z = lerpAngle(start.z, end.z, delta);
        } 
        else 
        {
            x = start.x + (end.x - start.x) * delta;
            y = start.y + (end.y - start.y) * delta;
            z = start.z + (end.z - start.z) * delta;
        }
        
        return new float[]{x, y, z};
    }
    
    // Interpolates along the shortest path between two angles (e.g. 350 -> 10)
    private static float lerpAngle(float a, float b, float t) 
    {
        // Java's % keeps the sign of its operand, so adding 540 before the second modulo maps any
        // difference into -180 to 180. Example: a=350, b=10 gives -340 % 360 = -340, plus 540 is
        // 200, mod 360 is 200, minus 180 is 20, so the angle turns +20 degrees. The result is not
        // wrapped and can pass 360.
        float shortestAngle = (((b - a) % 360.0f + 540.0f) % 360.0f) - 180.0f;
        return a + shortestAngle * t;
    }

}
