/*
 * Stand-in for Minecraft's Permissions under its intermediary names. Here one record serves as both
 * a permission (the level it asks for) and a permission set (the level a source holds).
 */
package net.minecraft;

public record class_12099(int level) {
	/** COMMANDS_ADMIN */
	public static final class_12099 field_63211 = new class_12099(4);

	public boolean hasPermission(class_12099 permission) {
		return level >= permission.level();
	}
}
