/* Stand-in for Velocity's CommandMeta: a command's alias and owning plug-in. */
package com.velocitypowered.api.command;

public record CommandMeta(String alias, Object plugin) {
	public static final class Builder {
		private final String alias;
		private Object plugin;

		public Builder(String alias) {
			this.alias = alias;
		}

		public Builder plugin(Object plugin) {
			this.plugin = plugin;
			return this;
		}

		public CommandMeta build() {
			return new CommandMeta(alias, plugin);
		}
	}
}
