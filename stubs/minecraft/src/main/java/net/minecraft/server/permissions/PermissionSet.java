/* Stand-in for Minecraft's PermissionSet: what a source or player's permission level allows. */
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
	public boolean hasPermission(Permission permission) {
		return level >= permission.level();
	}
}
