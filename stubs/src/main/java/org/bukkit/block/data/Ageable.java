// Stand-in for the Paper API type org.bukkit.block.data.Ageable: only the members MrUltimateJobs calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * A class in this stub, where Paper's Ageable is an interface.
 */
public class Ageable extends BlockData {
    private int age;
    private final int maximumAge;

    public Ageable(Material material, int age, int maximumAge) {
        super(material);
        this.maximumAge = maximumAge;
        setAge(age);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        if (age < 0 || age > maximumAge) {
            throw new IllegalArgumentException("age " + age + " is not in 0.." + maximumAge);
        }
        this.age = age;
    }

    public int getMaximumAge() {
        return maximumAge;
    }
}
