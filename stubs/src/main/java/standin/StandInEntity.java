// Stand-in server: an entity (mob, player base) with a name, a place, a killer and potion effects.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInEntity implements LivingEntity {
    private final String name;
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Player killer;
    /** type -> {effect, tick at which it was added} */
    private final Map<PotionEffectType, Object[]> effects = new LinkedHashMap<>();

    public StandInEntity(String name, UUID uuid, EntityType type) {
        this.name = name;
        this.uuid = uuid;
        this.type = type;
        this.location = StandInWorlds.spawn();
    }

    /** A mob of the given type with a fresh id, named like the game names mobs (e.g. "Zombie"). */
    public StandInEntity(EntityType type) {
        this(mobName(type), UUID.randomUUID(), type);
    }

    private static String mobName(EntityType type) {
        StringBuilder sb = new StringBuilder();
        for (String w : type.name().toLowerCase(java.util.Locale.ROOT).split("_")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location to) {
        this.location = to.clone();
        return true;
    }

    @Override
    public Location getEyeLocation() {
        // Every non-player gets 1.0 here; on a real server eye height varies by entity type.
        return location.clone().add(0, type == EntityType.PLAYER ? 1.62 : 1.0, 0);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    // ---- potion effects; durations run down with the server's ticks ----

    @Override
    public synchronized boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = getPotionEffect(effect.getType());
        // Always replaces the entry, even a stronger one; a real server keeps a stronger effect
        // that is still on.
        effects.put(effect.getType(), new Object[] {effect, StandInWorlds.currentTick()});
        // A refresh of an effect that is still on with the same strength shows nothing.
        if (old == null || old.getAmplifier() != effect.getAmplifier()) {
            Out.line("[" + name + " effect] " + effect.getType().getKey().getKey().toUpperCase(java.util.Locale.ROOT) + " " + effect.getAmplifier() + " "
                    + (effect.getDuration() / 20) + "s");
        }
        return true;
    }

    @Override
    public synchronized PotionEffect getPotionEffect(PotionEffectType type) {
        Object[] entry = effects.get(type);
        if (entry == null) {
            return null;
        }
        PotionEffect e = (PotionEffect) entry[0];
        long left = e.getDuration() - (StandInWorlds.currentTick() - (Long) entry[1]);
        if (e.getDuration() >= 0 && left <= 0) {
            effects.remove(type);
            return null;
        }
        return e.getDuration() < 0 ? e : e.withDuration((int) left);
    }
}
