/* Stand-in for Minecraft's ChatFormatting under its intermediary names. */
package net.minecraft;

public enum class_124 {
	field_1068("WHITE"), field_1080("GRAY"), field_1060("GREEN"), field_1054("YELLOW"), field_1061("RED");

	private final String name;

	class_124(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
