/* Stand-in for Velocity's Command: what CommandManager registers. */
package com.velocitypowered.api.command;

public interface Command {
}
