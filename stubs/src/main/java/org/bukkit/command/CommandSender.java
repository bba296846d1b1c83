// Stand-in of the Bukkit API.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.Set;

public class CommandSender {
	private final String prefix;
	private final Set<String> permissions; // null: all
	private final PrintStream out;

	public CommandSender(String prefix, Set<String> permissions, PrintStream out) {
		this.prefix = prefix;
		this.permissions = permissions;
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println(prefix + message);
	}

	/**
	 * Unlike Bukkit, no op status or defaults: only this set counts.
	 */
	public boolean hasPermission(String permission) {
		return permissions == null || permissions.contains(permission);
	}
}
