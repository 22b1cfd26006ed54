// Stand-in for AuthMe's RegisterEvent.
package fr.xephi.authme.events;

import org.bukkit.event.player.PlayerEvent;

public class RegisterEvent extends PlayerEvent {
}
