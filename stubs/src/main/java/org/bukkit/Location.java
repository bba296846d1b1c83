// Stand-in of the Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * Unlike Bukkit, built from one block, whose Y it reports.
 */
public class Location {
	private final Block block;

	public Location(Block block) {
		this.block = block;
	}

	public double getY() {
		return block.getY();
	}

	public Block getBlock() {
		return block;
	}
}
