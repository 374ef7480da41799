/*
 * An immutable row for the top menu, filled once through the constructor. The action counters
 * (blocks broken and placed, items crafted, fish, mobs, enchants) exist only at this level.
 * JobStats holds just the level, xp, money and claimed rewards for one job. The allJobs map is
 * stored as passed, not copied, so later changes by whoever built it show through getAllJobs().
 */
package eu.fenvilix.mrultimatejobs.menus;

import java.util.Map;
import java.util.UUID;

/**
 * One player's row in the top menu: the stats of one job, or of all jobs when allJobs is set.
 */
public class TopPlayerData {
    private final UUID playerUUID;
    private final String playerName;
    private final int level;
    private final double xp;
    private final double moneyEarned;
    private final long blocksBroken;
    private final long blocksPlaced;
    private final long itemsCrafted;
    private final long fishCaught;
    private final long mobsKilled;
    private final long itemsEnchanted;
    private final int claimedRewards;
    /**
     * Maps a job key string to that job's stats, for rows that cover all jobs; the single-job
     * fields above are set through the constructor in either case.
     */
    private final Map<String, JobStats> allJobs;

    public TopPlayerData(UUID playerUUID, String playerName, int level, double xp, double moneyEarned,
                         long blocksBroken, long blocksPlaced, long itemsCrafted, long fishCaught,
                         long mobsKilled, long itemsEnchanted, int claimedRewards, Map<String, JobStats> allJobs) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.level = level;
        this.xp = xp;
        this.moneyEarned = moneyEarned;
        this.blocksBroken = blocksBroken;
        this.blocksPlaced = blocksPlaced;
        this.itemsCrafted = itemsCrafted;
        this.fishCaught = fishCaught;
        this.mobsKilled = mobsKilled;
        this.itemsEnchanted = itemsEnchanted;
        this.claimedRewards = claimedRewards;
        this.allJobs = allJobs;
    }

    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public int getLevel() { return level; }
    public double getXp() { return xp; }
    public double getMoneyEarned() { return moneyEarned; }
    public long getBlocksBroken() { return blocksBroken; }
    public long getBlocksPlaced() { return blocksPlaced; }
    public long getItemsCrafted() { return itemsCrafted; }
    public long getFishCaught() { return fishCaught; }
    public long getMobsKilled() { return mobsKilled; }
    public long getItemsEnchanted() { return itemsEnchanted; }
    public int getClaimedRewards() { return claimedRewards; }
    public Map<String, JobStats> getAllJobs() { return allJobs; }

    /**
     * Has no action counters, so in an all-jobs row those counts cannot be read per job, only from
     * the top-level fields.
     */
    public static class JobStats {
        private final int level;
        private final double xp;
        private final double money;
        private final int claimedRewards;

        public JobStats(int level, double xp, double money, int claimedRewards) {
            this.level = level;
            this.xp = xp;
            this.money = money;
            this.claimedRewards = claimedRewards;
        }

        public int getLevel() { return level; }
        public double getXp() { return xp; }
        public double getMoney() { return money; }
        public int getClaimedRewards() { return claimedRewards; }
    }
}
