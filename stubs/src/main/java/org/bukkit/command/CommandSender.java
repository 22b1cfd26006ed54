// Stand-in for Bukkit's command sender: the console has every permission.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String text);

    /**
     * Always true here, unlike Bukkit, where each sender checks its permissions.
     */
    default boolean hasPermission(String permission) {
        return true;
    }
}
