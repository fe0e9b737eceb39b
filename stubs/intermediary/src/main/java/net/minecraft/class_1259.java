/* Stand-in for Minecraft's BossEvent under its intermediary names: colours and overlays. */
package net.minecraft;

public abstract class class_1259 {
	/** BossBarColor */
	public enum class_1260 {
		field_5786("WHITE"), field_5785("GREEN"), field_5782("YELLOW"), field_5784("RED");

		private final String name;

		class_1260(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** BossBarOverlay: PROGRESS, NOTCHED_10 */
	public enum class_1261 {
		field_5795, field_5791
	}
}
