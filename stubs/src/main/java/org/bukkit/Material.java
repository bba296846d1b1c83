// Stand-in of the Bukkit API.
package org.bukkit;

public enum Material {
	AIR, STONE, COAL_ORE, IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE
}
