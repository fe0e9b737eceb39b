/* Stand-in for Minecraft's ResourceLocation (older name of Identifier): namespace:path. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
		return new ResourceLocation(namespace, path);
	}
}
