// Stand-in for the Paper API type org.bukkit.material.MaterialData (legacy): only the members MrUltimateJobs calls.
package org.bukkit.material;

import org.bukkit.Material;

@Deprecated
public class MaterialData implements Cloneable {
    /**
     * The type is dropped here; Bukkit keeps it for getItemType.
     */
    public MaterialData(Material type) {
    }
}
