// Stand-in for the Paper API type org.bukkit.entity.EntityType: only the members MrUltimateJobs calls.
package org.bukkit.entity;

public enum EntityType {
    // monsters
    ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, WITCH, BLAZE, PILLAGER,
    // animals and the player
    COW, PIG, PLAYER,
    // not alive
    ITEM;

    public boolean isAlive() {
        return this != ITEM;
    }
}
