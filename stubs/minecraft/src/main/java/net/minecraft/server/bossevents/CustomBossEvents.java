/* Stand-in for Minecraft's CustomBossEvents: the server's boss bars by id. */
package net.minecraft.server.bossevents;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class CustomBossEvents {
	private final Map<Object, CustomBossEvent> events = new LinkedHashMap<>();

	public CustomBossEvent get(Identifier id) {
		return events.get(id);
	}

	public CustomBossEvent get(ResourceLocation id) {
		return events.get(id);
	}

	public CustomBossEvent create(RandomSource random, Identifier id, Component name) {
		return add(id, name);
	}

	public CustomBossEvent create(ResourceLocation id, Component name) {
		return add(id, name);
	}

	private CustomBossEvent add(Object id, Component name) {
		CustomBossEvent event = new CustomBossEvent(id, name);
		events.put(id, event);
		return event;
	}

	public void remove(CustomBossEvent event) {
		events.remove(event.getId());
	}

	/**
	 * Returns an unmodifiable copy here, where Minecraft returns its map's live values view.
	 */
	public Collection<CustomBossEvent> getEvents() {
		return List.copyOf(events.values());
	}
}
