// Stand-in of the Bukkit API.
package org.bukkit.block;

import org.bukkit.Material;

/**
 * Unlike Bukkit, light level is stored and settable.
 */
public class Block {
	private final int y;
	private Material type = Material.AIR;
	private int lightLevel;

	public Block(int y) {
		this.y = y;
	}

	public int getY() {
		return y;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getLightLevel() {
		return lightLevel;
	}

	public void setLightLevel(int lightLevel) {
		this.lightLevel = lightLevel;
	}
}
