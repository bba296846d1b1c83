// Stand-in of the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(Map.entry(method, listener));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
	}

	/**
	 * Only BlockBreakEvent; unlike Bukkit, a handler's exception propagates instead of being
	 * logged.
	 */
	public void callEvent(BlockBreakEvent event) throws ReflectiveOperationException {
		for (Map.Entry<Method, Listener> handler : handlers) {
			Method method = handler.getKey();
			if (method.getParameterTypes()[0].isInstance(event)
					&& !(event.isCancelled() && method.getAnnotation(EventHandler.class).ignoreCancelled())) {
				method.invoke(handler.getValue(), event);
			}
		}
	}
}
