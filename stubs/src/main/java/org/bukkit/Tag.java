// Stand-in for the Paper API type org.bukkit.Tag: only the members MrUltimateJobs calls (tags: standin.StandInTags).
package org.bukkit;

public interface Tag<T> {
    String REGISTRY_BLOCKS = "blocks";

    boolean isTagged(T item);
}
