/* Stand-in for Minecraft's Component: a line of text with its colour. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component {
	private final String text;
	private final ChatFormatting style;

	private Component(String text, ChatFormatting style) {
		this.text = text;
		this.style = style;
	}

	public static Component literal(String text) {
		return new Component(text, ChatFormatting.WHITE);
	}

	public Component withStyle(ChatFormatting style) {
		// Minecraft changes the component in place; this copies it.
		return new Component(text, style);
	}

	public ChatFormatting getStyle() {
		return style;
	}

	public String getString() {
		return text;
	}
}
