/* Stand-in for Minecraft's CustomBossEvents under its intermediary names: the bars by id. */
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_3004 {
	private final Map<class_2960, class_3002> events = new LinkedHashMap<>();

	/** get */
	public class_3002 method_12971(class_2960 id) {
		return events.get(id);
	}

	/** create */
	public class_3002 method_12970(class_2960 id, class_2561 name) {
		class_3002 event = new class_3002(id, name);
		events.put(id, event);
		return event;
	}

	/** remove */
	public void method_12973(class_3002 event) {
		events.remove(event.id);
	}

	public Collection<class_3002> events() {
		return List.copyOf(events.values());
	}
}
