// Stand-in of a Minecraft server: loads one plug-in and takes the input lines that the README lists.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Server is an interface; this class also loads one plug-in from a jar or folder and
 * plays text lines that set players and blocks, send commands or break blocks.
 */
public class Server {
	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Block> blocks = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private JavaPlugin plugin;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Loads the plug-in from its jar or classes folder, as its plugin.yml says. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	/** Takes one input line; returns false once the server has stopped. */
	public boolean handle(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
		case "player":
			Set<String> permissions = Set.of(Arrays.copyOfRange(words, 5, words.length));
			players.put(words[1], new Player(words[1], permissions, new Location(block(words, 2)), out));
			break;
		case "block":
			Block block = block(words, 1);
			block.setType(Material.valueOf(words[4]));
			block.setLightLevel(Integer.parseInt(words[5]));
			break;
		case "as":
			command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
			break;
		case "break":
			breakBlock(players.get(words[1]), block(words, 2));
			break;
		case "stop":
			plugin.onDisable();
			return false;
		default:
			command(new CommandSender("", null, out), words);
		}
		return true;
	}

	private Block block(String[] words, int index) {
		String key = String.join(" ", Arrays.copyOfRange(words, index, index + 3));
		// Only Y is stored; X and Z serve just as the map key, unlike Bukkit blocks.
		return blocks.computeIfAbsent(key, k -> new Block(Integer.parseInt(words[index + 1])));
	}

	private void command(CommandSender sender, String[] words) {
		Map<String, Object> command = plugin.getDescription().getCommands().get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.get("usage").toString().replace("<command>", words[0]));
		}
	}

	private void breakBlock(Player player, Block block) throws ReflectiveOperationException {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			out.println("break cancelled, block is now " + block.getType());
		} else {
			out.println("break went through, dropped " + block.getType() + ", block is now AIR");
			block.setType(Material.AIR);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		server.load(new File(args[0]));
		Scanner in = new Scanner(System.in);
		while (true) {
			try {
				if (!server.handle(in.hasNextLine() ? in.nextLine() : "stop")) {
					return;
				}
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
	}
}
