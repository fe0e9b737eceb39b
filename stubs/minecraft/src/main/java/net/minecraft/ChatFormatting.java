/* Stand-in for Minecraft's ChatFormatting: the colours that messages are given. */
package net.minecraft;

public enum ChatFormatting {
	WHITE, GRAY, GREEN, YELLOW, RED
}
