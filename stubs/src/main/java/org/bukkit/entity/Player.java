// Stand-in of the Bukkit API.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final Location location;

	public Player(String name, Set<String> permissions, Location location, PrintStream out) {
		// Messages print with this prefix rather than reaching a client.
		super("[" + name + "] ", permissions, out);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
