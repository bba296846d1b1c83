/*
 * Blocks or degrades mining in dark places below a configured height, driven by config values that
 * loadConfig copies into fields. onEnable loads the config and registers this class as its own
 * listener, so onBlockBreak asks isMinable about every block break. The commands share those
 * fields: /nfbm toggles, reloads and reports them, and /getll and /getheight show a player's light
 * level and height. permNfbmDisabled is set when a config value is out of range, and it overrides
 * nfbmEnabled until a reload succeeds.
 */
package com.zalrolor.nofullbrightmining;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class NoFullBrightMining extends JavaPlugin implements Listener {

	public final Logger logger = Logger.getLogger("Minecraft");
	public static NoFullBrightMining plugin;
	private ArrayList<String> materialsBlacklist = new ArrayList<String>();
	private ArrayList<String> materialsWhitelist = new ArrayList<String>();

	private boolean permNfbmDisabled;
	private boolean nfbmEnabled;
	private int minHeight;
	private int minLightLevel;
	private boolean dropChanceEnabled;
	private double dropPercent;
	private boolean materialsBlacklistEnabled;
	private List<String> materials;

	private String enabledMSG;
	private String disabledMSG;
	private String reloadFailedMSG;
	private String invalidArgMSG;
	private String reloadMSG;
	private String noPermissionMSG;
	private String notPlayerMSG;
	private String blacklistEnabledMSG;
	private String blacklistDisabledMSG;

	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + "is now disabled. ");
	}

	@Override
	public void onEnable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + "is now enabled. ");
		// The default config must exist before loadConfig reads it; otherwise every getter would
		// return its type's default, such as false, 0 or null.
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
		loadConfig();
	}

	public void loadConfig() {
		// Reset first, so a reload with corrected values clears an earlier failure.
		permNfbmDisabled = false;
		PluginDescriptionFile pdfFile = this.getDescription();

		// Re-reads the file from disk, so changes made by /nfbm on or off are lost on reload.
		reloadConfig();
		nfbmEnabled = getConfig().getBoolean("enabled");
		minHeight = getConfig().getInt("minimum-height");
		minLightLevel = getConfig().getInt("minimum-light-level");
		dropChanceEnabled = getConfig().getBoolean("drop-chance-enabled");
		dropPercent = getConfig().getDouble("drop-percent");
		materialsBlacklistEnabled = getConfig().getBoolean(
				"materials-blacklist");
		materials = getConfig().getStringList("materials");

		// Messages
		enabledMSG = getConfig().getString("enabled-message");
		disabledMSG = getConfig().getString("disabled-message");
		reloadFailedMSG = getConfig().getString("reload-failed-message");
		invalidArgMSG = getConfig().getString("invalid-argument-message");
		reloadMSG = getConfig().getString("reload-message");
		noPermissionMSG = getConfig().getString("no-permission-message");
		notPlayerMSG = getConfig().getString("not-player-message");
		blacklistEnabledMSG = getConfig().getString("blacklist-enabled-message");
		blacklistDisabledMSG = getConfig().getString(
				"blacklist-disabled-message");
		// Each range check only flags the failure and keeps the value read. Heights 0 to 256 and
		// light levels 0 to 15 are accepted, inclusive.
		if (minHeight < 0 || minHeight > 256) {
			this.logger
					.warning("Cannot load \"minimumheight\" configuration option! Default value is 50.");
			this.logger.warning(pdfFile.getName()
					+ " could not be loaded and is now disabled. ");
			permNfbmDisabled = true;
		}
		if (minLightLevel < 0 || minLightLevel > 15) {
			this.logger
					.warning("Cannot load \"mininumlightlevel\" configuration option! Default value is 4.");
			this.logger.warning(pdfFile.getName()
					+ " could not be loaded and is now disabled. ");
			permNfbmDisabled = true;
		}
		if (dropPercent < 0 || dropPercent > 1) {
			this.logger
					.warning("Cannot load \"drop-percent\" configuration option! Default value is 0.60.");
			this.logger.warning(pdfFile.getName()
					+ " could not be loaded and is now disabled. ");
			permNfbmDisabled = true;
		}
		// Both lists are emptied on every load, so a failed load leaves them empty. A successful
		// load fills only the one matching the current mode.
		materialsBlacklist.clear();
		materialsWhitelist.clear();
		if (!permNfbmDisabled) {
			if (materialsBlacklistEnabled) {
				for (String material : materials) {
					materialsBlacklist.add(material);
				}
			} else {
				for (String material : materials) {
					materialsWhitelist.add(material);
				}
			}
		}
	}

	// helper method to send messages. determines if a message can be colored
	private void sendMessage(CommandSender sender, String message,
			ChatColor color) {
		// Only players get the color prefix; other senders get the plain text.
		if (sender instanceof Player) {
			sender.sendMessage(color + message);
		} else {
			sender.sendMessage(message);
		}
	}

	private void sendMessage(CommandSender sender, String message) {
		sender.sendMessage(message);
	}

	private boolean onNfbmCommand(CommandSender sender, String[] args) {

		if (sender.hasPermission("nfbm.admin")) {
			// Returning false makes Bukkit show the command's usage text.
			if (args.length == 0)
				return false;
			if (args.length > 1) {
				sendMessage(sender, invalidArgMSG, ChatColor.RED);
				return false;
			}
			String argument = args[0];
			// The on and off choices change only the in-memory flag. They have no effect while
			// permNfbmDisabled is set.
			if (argument.equals("on")) {
				nfbmEnabled = true;
				sendMessage(sender, enabledMSG, ChatColor.GREEN);
				return true;
			} else if (argument.equals("off")) {
				nfbmEnabled = false;
				sendMessage(sender, disabledMSG, ChatColor.RED);
				return true;
			} else if (argument.equals("reload")) {
				loadConfig();
				if (permNfbmDisabled) {
					sendMessage(sender, reloadFailedMSG, ChatColor.RED);
				} else {
					sendMessage(sender, reloadMSG, ChatColor.GREEN);
				}
				return true;
			} else if (argument.equals("status")) {
				// Reports enabled only when both flags allow it, matching the check in
				// onBlockBreak.
				if (nfbmEnabled && !permNfbmDisabled) {
					sendMessage(sender, enabledMSG, ChatColor.GREEN);
				} else {
					sendMessage(sender, disabledMSG, ChatColor.RED);
				}
				return true;
			} else if (argument.equals("mode")) {
				if (materialsBlacklistEnabled) {
					sendMessage(sender, blacklistEnabledMSG, ChatColor.GREEN);
				} else {
					sendMessage(sender, blacklistDisabledMSG, ChatColor.GREEN);
				}
				return true;
			} else if (argument.equals("list")) {
				// ArrayList.toString gives "[STONE, DIRT]", and the regex removes the brackets,
				// leaving "STONE, DIRT".
				if (materialsBlacklistEnabled) {
					sendMessage(sender,
							materialsBlacklist.toString().replaceAll("[\\[\\]]",
									""), ChatColor.GREEN);
				} else {
					sendMessage(sender,
							materialsWhitelist.toString().replaceAll(
									"[\\[\\]]", ""), ChatColor.GREEN);
				}
				return true;

			}
			// Any other word falls through to the usage text.
			return false;

		} else {
			// Returns true so that the usage text is not also sent after the denial.
			sendMessage(sender, noPermissionMSG, ChatColor.RED);
			return true;
		}
	}

	private boolean onGetLLCommand(CommandSender sender) {

		if (!(sender instanceof Player)) {
			sendMessage(sender, notPlayerMSG);
			return true;
		}

		Player player = (Player) sender;
		if (player.hasPermission("nfbm.getll")) {
			player.sendMessage("Your lightlevel is "
					+ player.getLocation().getBlock().getLightLevel());
			return true;
		} else {
			player.sendMessage(ChatColor.RED + noPermissionMSG);
			return true;
		}

	}

	private boolean onGetHeight(CommandSender sender) {

		if (!(sender instanceof Player)) {
			sendMessage(sender, notPlayerMSG);
			return true;
		}

		Player player = (Player) sender;
		if (player.hasPermission("nfbm.getheight")) {
			player.sendMessage("Your height is " + player.getLocation().getY());
			return true;
		} else {
			player.sendMessage(ChatColor.RED + noPermissionMSG);
			return true;
		}

	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		// Command names are matched case-insensitively, and unknown names fall through to false.
		if (cmd.getName().equalsIgnoreCase("nfbm")) {
			return onNfbmCommand(sender, args);
		} else if (cmd.getName().equalsIgnoreCase("getll")) {
			return onGetLLCommand(sender);
		} else if (cmd.getName().equalsIgnoreCase("getheight")) {
			return onGetHeight(sender);
		}
		return false;
	}

	/**
	 * Checks run in order, and the first check that passes allows the break. The height test is
	 * strict, so a block exactly at minHeight is still subject to the other rules.
	 */
	private boolean isMinable(Player player, Block block) {

		if (block.getY() > minHeight) {
			return true;
		}
		if (player.hasPermission("nfbm.bypass")) {
			return true;
		}
		if (materialsBlacklistEnabled) {
			// Material names come from the enum's toString, so config entries must match exactly,
			// such as "DIAMOND_ORE". In blacklist mode, only listed materials need light.
			if (!materialsBlacklist.contains(block.getType().toString())) {
				return true;
			}
		} else {
			// In whitelist mode, listed materials are exempt and all others need light.
			if (materialsWhitelist.contains(block.getType().toString())) {
				return true;
			}
		}
		int lightLevel = player.getLocation().getBlock().getLightLevel();
		// The level is read at the player's position, not the block's. With minLightLevel 4, a
		// level of 4 is refused and a level of 5 is allowed.
		if (lightLevel > minLightLevel) {
			return true;
		}
		return false;
	}

	/**
	 * LOWEST priority lets this handler run before other listeners. ignoreCancelled skips breaks
	 * already cancelled.
	 */
	@EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
	public void onBlockBreak(BlockBreakEvent event) {

		Block block = event.getBlock();
		Player player = event.getPlayer();

		boolean isMinable = isMinable(player, block);
		String errorMineMessage = "Too dark to mine "
				+ block.getType().toString() + ". Try placing some torches.";

		// Nothing happens unless the plugin is enabled and the config loaded validly.
		if (nfbmEnabled && !permNfbmDisabled) {
			if (!isMinable) {
				if (dropChanceEnabled) {
					// With dropPercent 0.60, a roll of 0.3 lets the break go ahead normally with
					// its drops, and only the warning is sent.
					if (Math.random() < dropPercent) {
						sendMessage(player, errorMineMessage, ChatColor.RED);
						return;
					} else {
						// A roll of 0.8 cancels the event and turns the block into air, so the
						// block is removed without dropping anything.
						event.setCancelled(true);
						block.setType(Material.AIR);
						sendMessage(player, errorMineMessage, ChatColor.RED);
						return;
					}
				} else {
					// Without drop chance, the break is cancelled and the block stays in place.
					event.setCancelled(true);
					sendMessage(player, errorMineMessage, ChatColor.RED);
					return;
				}
			} else {
				return;
			}
		}
	}
}
