// Stand-in for PlayerAnimator's AnimationSerializing: reads emote or GeckoLib-style animation JSON into named KeyframeAnimations.
package dev.kosmx.playerAnim.core.data.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnimationSerializing {
    public static List<KeyframeAnimation> deserializeAnimation(InputStream stream) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        List<KeyframeAnimation> list = new ArrayList<>();
        if (root.has("animations")) for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("animations").entrySet()) list.add(named(e.getKey(), e.getValue().getAsJsonObject()));
        else list.add(named(root.has("name") ? root.get("name").getAsString() : "", root));
        return list;
    }
    private static KeyframeAnimation named(String name, JsonObject json) {
        Map<String, Object> extra = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            // Only top-level primitive fields are kept; unlike PlayerAnimator, no keyframes or
            // nested objects are read.
            if (e.getValue() instanceof JsonPrimitive p) extra.put(e.getKey(), p.isString() ? p.getAsString() : p.isNumber() ? p.getAsNumber() : p.getAsBoolean());
        }
        extra.put("name", name);
        return new KeyframeAnimation(extra);
    }
}
