/* Stand-in for Velocity's Player. */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

public interface Player extends CommandSource {
	boolean isActive();
}
