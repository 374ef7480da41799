// Stand-in for the Paper API type org.bukkit.block.BlockState: only the members MrUltimateJobs calls.
package org.bukkit.block;

import org.bukkit.CropState;
import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.material.Crops;
import org.bukkit.material.MaterialData;

public class BlockState {
    private final Block block;
    private final BlockData blockData;
    private MaterialData data;

    /** A snapshot of the block as it is now. */
    public BlockState(Block block) {
        this.block = block;
        this.blockData = block.getBlockData();
        Material type = blockData.getMaterial();
        if (blockData instanceof Ageable a && (type == Material.WHEAT || type == Material.CARROTS || type == Material.POTATOES)) {
            this.data = new Crops(type, CropState.values()[Math.min(a.getAge(), 7)]);
        } else {
            this.data = new MaterialData(type);
        }
    }

    public MaterialData getData() {
        return data;
    }

    public void setData(MaterialData data) {
        this.data = data;
    }

    /** Writes this snapshot back to the block. */
    public boolean update(boolean force) {
        BlockData out = blockData.clone();
        if (data instanceof Crops c && out instanceof Ageable a) {
            a.setAge(Math.min(c.getState().ordinal(), a.getMaximumAge()));
        }
        block.setBlockData(out);
        return true;
    }
}
