// Stand-in for the Paper API type org.bukkit.material.Crops (legacy): only the members MrUltimateJobs calls.
package org.bukkit.material;

import org.bukkit.CropState;
import org.bukkit.Material;

@Deprecated
public class Crops extends MaterialData {
    private CropState state;

    public Crops(Material type, CropState state) {
        super(type);
        this.state = state;
    }

    public CropState getState() {
        return state;
    }

    public void setState(CropState state) {
        this.state = state;
    }
}
