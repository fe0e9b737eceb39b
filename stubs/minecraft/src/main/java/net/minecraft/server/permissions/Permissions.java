/* Stand-in for Minecraft's Permissions: the admin command permission, level 4. */
package net.minecraft.server.permissions;

public final class Permissions {
	public static final Permission COMMANDS_ADMIN = new Permission(4);

	private Permissions() {
	}
}
