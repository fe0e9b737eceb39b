/* Stand-in for Velocity's CommandSource: an Audience with permissions. */
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {
	boolean hasPermission(String permission);
}
