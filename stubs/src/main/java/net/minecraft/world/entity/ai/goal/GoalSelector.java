// Stand-in for Minecraft's GoalSelector: runs goals by priority; a goal starts when its flags are free or held by a worse, interruptible goal.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * No flag can be disabled here, unlike Minecraft's selector.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    public void m_25352_(int priority, Goal goal) { goals.add(new Entry(priority, goal)); goals.sort(Comparator.comparingInt(e -> e.priority)); }

    private void stop(Entry e) { e.running = false; e.goal.m_8041_(); locks.values().removeIf(l -> l == e); }

    public void m_25373_() {
        for (Entry e : goals) if (e.running && !e.goal.m_8045_()) stop(e);
        for (Entry e : goals) {
            if (e.running) continue;
            boolean free = e.goal.m_7684_().stream().allMatch(f -> { Entry l = locks.get(f); return l == null || (l.priority > e.priority && l.goal.m_6767_()); });
            if (!free || !e.goal.m_8036_()) continue;
            for (Goal.Flag f : e.goal.m_7684_()) { Entry l = locks.get(f); if (l != null) stop(l); locks.put(f, e); }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }
}
