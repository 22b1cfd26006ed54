// Stand-in for AuthMe's LogoutEvent.
package fr.xephi.authme.events;

import org.bukkit.event.player.PlayerEvent;

public class LogoutEvent extends PlayerEvent {
}
