// Stand-in for the Paper API type org.bukkit.entity.EntityType: only the members MrUltimateJobs calls.
package org.bukkit.entity;

public enum EntityType {
    // monsters
    ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, SKELETON, STRAY, BOGGED, WITHER_SKELETON, CREEPER, SPIDER, CAVE_SPIDER,
    ENDERMAN, ENDERMITE, SILVERFISH, WITCH, SLIME, MAGMA_CUBE, BLAZE, GHAST, PIGLIN, PIGLIN_BRUTE, ZOMBIFIED_PIGLIN,
    HOGLIN, ZOGLIN, PHANTOM, GUARDIAN, ELDER_GUARDIAN, SHULKER, VEX, VINDICATOR, EVOKER, PILLAGER, RAVAGER, BREEZE,
    WARDEN, WITHER, ENDER_DRAGON,
    // animals, water mobs, villagers, golems and the player
    COW, PIG, SHEEP, CHICKEN, RABBIT, HORSE, DONKEY, MULE, LLAMA, TRADER_LLAMA, GOAT, MOOSHROOM, CAT, OCELOT, WOLF,
    FOX, PANDA, POLAR_BEAR, BEE, TURTLE, AXOLOTL, FROG, TADPOLE, CAMEL, SNIFFER, ARMADILLO, STRIDER, PARROT, BAT,
    SQUID, GLOW_SQUID, DOLPHIN, COD, SALMON, TROPICAL_FISH, PUFFERFISH, VILLAGER, WANDERING_TRADER, IRON_GOLEM,
    SNOW_GOLEM, ALLAY, PLAYER,
    // not alive
    ITEM(false), EXPERIENCE_ORB(false), ARROW(false), ARMOR_STAND(false), FISHING_BOBBER(false);

    private final boolean alive;

    EntityType() {
        this(true);
    }

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
