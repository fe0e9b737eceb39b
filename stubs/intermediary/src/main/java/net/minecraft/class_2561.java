/* Stand-in for Minecraft's Component under its intermediary names: text with its colour. */
package net.minecraft;

public final class class_2561 {
	private final String text;
	private final class_124 style;

	private class_2561(String text, class_124 style) {
		this.text = text;
		this.style = style;
	}

	/** literal */
	public static class_2561 method_43470(String text) {
		return new class_2561(text, class_124.field_1068);
	}

	/** withStyle */
	public class_2561 method_27692(class_124 style) {
		return new class_2561(text, style);
	}

	public class_124 style() {
		return style;
	}

	public String text() {
		return text;
	}
}
