/* Stand-in for Minecraft's Permission: here, the permission level it asks for. */
package net.minecraft.server.permissions;

public record Permission(int level) {
}
