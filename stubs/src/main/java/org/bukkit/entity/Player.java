// Stand-in for Bukkit's player: what it is sent is printed as [NAME] text.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String text) {
        System.out.println("[" + name + "] " + text);
    }

    public boolean hasPermission(String permission) {
        // Always false here, while Bukkit checks the player's permissions and operator status.
        return false;
    }

    public Player spigot() {
        return this;
    }

    public void sendMessage(BaseComponent component) {
        sendMessage(component.toPlainText() + " -> " + component.getClickEvent().getValue());
    }
}
