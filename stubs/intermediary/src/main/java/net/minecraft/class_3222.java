/* Stand-in for Minecraft's ServerPlayer under its intermediary names. */
package net.minecraft;

public record class_3222(String name, int level) {
	/** permissions */
	public class_12099 method_75004() {
		return new class_12099(level);
	}
}
