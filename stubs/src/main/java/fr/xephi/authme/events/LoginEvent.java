// Stand-in for AuthMe's LoginEvent.
package fr.xephi.authme.events;

import org.bukkit.event.player.PlayerEvent;

public class LoginEvent extends PlayerEvent {
}
