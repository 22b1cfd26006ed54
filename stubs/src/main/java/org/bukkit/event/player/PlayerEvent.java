// Stand-in for Bukkit's PlayerEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {
    /**
     * Assigned by callEvent here, while Bukkit passes the player to the event's constructor.
     */
    public Player player;

    public Player getPlayer() {
        return player;
    }
}
