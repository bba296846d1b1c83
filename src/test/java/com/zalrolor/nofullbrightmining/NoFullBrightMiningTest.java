/*
 * Runs the plug-in compiled under target/classes inside org.bukkit.Server with a fresh plugins
 * folder, feeds it input lines and compares everything it prints. run clears the captured output,
 * plays its lines and returns the trimmed text. reload rewrites one key of the copied config.yml
 * and sends "nfbm reload". mine puts steve beside a lit air block, sets a target block and breaks
 * it. The tests cover the default config, on/off status, reload range checks, both list modes, the
 * light and height queries, the break rule, drop chance and error messages.
 */
package com.zalrolor.nofullbrightmining;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoFullBrightMiningTest {
	private static final String ON = "NoFullBrightMining is enabled.", OFF = "NoFullBrightMining is disabled.";
	private static final String RELOADED = "Configuration reloaded.", FAILED = "Reload failed, a value is out of range.";
	/**
	 * Player messages carry the "[steve] " prefix and ChatColor.RED's code; the trailing newline
	 * is there because the server's own break line follows the warning.
	 */
	private static final String DARK = "[steve] \u00a7cToo dark to mine DIAMOND_ORE. Try placing some torches.\n";
	private static final String CANCELLED = DARK + "break cancelled, block is now DIAMOND_ORE";
	private static final String THROUGH = "break went through, dropped DIAMOND_ORE, block is now AIR";

	@TempDir
	File plugins;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Path config;

	@BeforeEach
	void start() throws Exception {
		// A new server and, through @TempDir, a new plugins folder for each test, so players,
		// blocks and config edits never carry over between tests.
		server = new Server(plugins, new PrintStream(out, true, UTF_8));
		server.load(new File("target/classes"));
		// JavaPlugin.init names the data folder after plugin.yml's name, so this path only exists
		// if that name is NoFullBrightMining.
		config = plugins.toPath().resolve("NoFullBrightMining/config.yml");
	}

	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		// Trimming drops the last println's newline, which is why no expected string ends in one.
		return out.toString(UTF_8).trim();
	}

	private String reload(String key, String value) throws Exception {
		// In multiline mode the pattern swaps the whole top-level line, e.g. any "drop-percent:
		// ..." becomes "drop-percent: 0"; a key missing from the file leaves it unchanged.
		Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ": .*", key + ": " + value));
		return run("nfbm reload");
	}

	private String mine(int y, int light, String material, String permissions) throws Exception {
		// The player's Location wraps the Block keyed "1 y 0", so the second line sets the light
		// on the very block he stands in; the target at "0 y 0" stays at light 0.
		return run("player steve 1 " + y + " 0 " + permissions, "block 1 " + y + " 0 AIR " + light,
				"block 0 " + y + " 0 " + material + " 0", "break steve 0 " + y + " 0");
	}

	@Test
	void enableWritesDefaultConfig() throws Exception {
		// Files.mismatch gives -1 only when both files are byte for byte equal.
		assertEquals(-1, Files.mismatch(config, Path.of("src/main/resources/config.yml")));
	}

	@Test
	void onAndOffShowInStatus() throws Exception {
		assertEquals(OFF + "\n" + OFF, run("nfbm off", "nfbm status"));
		assertEquals(ON + "\n" + ON, run("nfbm on", "nfbm status"));
	}

	@Test
	void reloadReadsEditedConfigAndChecksRangesBoundsIncluded() throws Exception {
		// Each string holds a key, two out-of-range values, then the lower and upper bound; ending
		// on a valid bound leaves the config good before the next key is tested.
		for (String key : new String[] { "minimum-height -1 257 0 256", "minimum-light-level -1 16 0 15",
				"drop-percent -0.1 1.1 0 1" }) {
			String[] values = key.split(" ");
			for (int i = 1; i < 5; i++) {
				// The key is the failure message. For minimum-height, -1 and 257 fail while 0 and
				// 256 reload.
				assertEquals(i < 3 ? FAILED : RELOADED, reload(values[0], values[i]), key);
				// After a failed reload, "nfbm on" still prints enabled, yet status is expected to
				// read disabled until a valid value is reloaded.
				assertEquals(ON + "\n" + (i < 3 ? OFF : ON), run("nfbm on", "nfbm status"), key);
			}
		}
	}

	@Test
	void modeAndListInBothModes() throws Exception {
		// The leading newline separates the list from the mode line.
		String ores = "\nCOAL_ORE, IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE";
		assertEquals("Mode is blacklist." + ores, run("nfbm mode", "nfbm list"));
		// Only the mode flips; the list shown stays the same.
		reload("materials-blacklist", "false");
		assertEquals("Mode is whitelist." + ores, run("nfbm mode", "nfbm list"));
	}

	@Test
	void getLightLevelAndHeight() throws Exception {
		// The player stands in the air block lit at 2; height prints as the double 10.0 from
		// Location.getY.
		assertEquals("[steve] Your lightlevel is 2\n[steve] Your height is 10.0", run(
				"player steve 0 10 0 nfbm.getll nfbm.getheight", "block 0 10 0 AIR 2", "as steve getll", "as steve getheight"));
	}

	@Test
	void darkBreakIsCancelledAtTheBounds() throws Exception {
		// Height 50 and light 4 are the edges: the next test shows height 51 or light 5 letting
		// the break through.
		assertEquals(CANCELLED, mine(50, 4, "DIAMOND_ORE", ""));
	}

	@Test
	void breakGoesThroughWhereTheRuleDoesNotHold() throws Exception {
		// Each case changes one thing from the cancelled case: height, light, the bypass
		// permission, then a material off the list.
		assertEquals(THROUGH, mine(51, 0, "DIAMOND_ORE", ""));
		assertEquals(THROUGH, mine(10, 5, "DIAMOND_ORE", ""));
		assertEquals(THROUGH, mine(10, 0, "DIAMOND_ORE", "nfbm.bypass"));
		assertEquals(THROUGH.replace("DIAMOND_ORE", "STONE"), mine(10, 0, "STONE", ""));
		// In whitelist mode the listed ores pass and STONE, off the list, is the one cancelled.
		reload("materials-blacklist", "false");
		assertEquals(THROUGH, mine(10, 0, "DIAMOND_ORE", ""));
		assertEquals(CANCELLED.replace("DIAMOND_ORE", "STONE"), mine(10, 0, "STONE", ""));
	}

	@Test
	void dropChanceZeroRemovesTheBlockAndOneLetsTheBreakThrough() throws Exception {
		reload("drop-chance-enabled", "true");
		reload("drop-percent", "0");
		// At 0 the break is still cancelled, but the block is gone, with nothing dropped by the
		// server.
		assertEquals(DARK + "break cancelled, block is now AIR", mine(10, 0, "DIAMOND_ORE", ""));
		reload("drop-percent", "1");
		// At 1 the warning still shows, yet the break goes through.
		assertEquals(DARK + THROUGH, mine(10, 0, "DIAMOND_ORE", ""));
	}

	@Test
	void mistakes() throws Exception {
		String usage = "/nfbm <on|off|reload|status|mode|list>", noPermission = "[steve] \u00a7cYou don't have permission.";
		// "nfbm" alone and "nfbm foo" only give the usage line, which Server.command prints
		// whenever onCommand returns false; two arguments also print "Invalid argument.".
		assertEquals(usage + "\nInvalid argument.\n" + usage + "\n" + usage, run("nfbm", "nfbm on off", "nfbm foo"));
		// Steve is given no permissions here.
		assertEquals(noPermission + "\n" + noPermission, run("player steve 0 10 0", "as steve nfbm on", "as steve getll"));
		// Lines without "as" come from the console sender, which is not a Player.
		assertEquals("Only players can use this command.\nOnly players can use this command.", run("getll", "getheight"));
	}
}
