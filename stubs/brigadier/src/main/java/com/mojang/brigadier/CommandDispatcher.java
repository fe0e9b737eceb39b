/*
 * Stand-in for Brigadier's CommandDispatcher: parses a line word by word through the registered
 * tree (literals first, then arguments), honouring each node's requires filter, and runs the
 * command of the node that the line ends on.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	/**
	 * Keeps the builder as given, whereas Brigadier's register builds a LiteralCommandNode and
	 * returns it.
	 */
	public void register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		List<ArgumentBuilder<S, ?>> children = roots;
		ArgumentBuilder<S, ?> node = null;
		Map<String, Object> arguments = new HashMap<>();
		// Splits on spaces only, without Brigadier's quoted-string reading.
		for (String word : input.trim().split(" +")) {
			ArgumentBuilder<S, ?> next = null;
			CommandSyntaxException failure = null;
			for (ArgumentBuilder<S, ?> child : children) {
				if (!child.getRequirement().test(source)) {
					continue;
				}
				try {
					Object value = child.parse(word);
					if (value != null) {
						next = child;
						arguments.put(child.getName(), value);
						break;
					}
				} catch (CommandSyntaxException e) {
					failure = e;
				}
			}
			if (next == null) {
				throw failure != null ? failure : new CommandSyntaxException(
						(node == null ? "Unknown or incomplete command" : "Incorrect argument for command") + " at: " + word);
			}
			node = next;
			children = next.getArguments();
		}
		if (node == null || node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}
}
