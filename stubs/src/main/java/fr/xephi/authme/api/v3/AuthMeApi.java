// Stand-in for AuthMe's API: accounts and sessions in memory.
package fr.xephi.authme.api.v3;

import fr.xephi.authme.events.LoginEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class AuthMeApi {
    public static AuthMeApi instance;
    public final Map<String, String> accounts = new HashMap<>();
    public final Set<String> sessions = new HashSet<>();
    public PluginManager pluginManager;

    public static AuthMeApi getInstance() {
        return instance;
    }

    public boolean isRegistered(String name) {
        return accounts.containsKey(name);
    }

    public boolean isAuthenticated(Player player) {
        return sessions.contains(player.getName());
    }

    public boolean checkPassword(String name, String password) {
        // The password is compared here as plain text with the stored one, while AuthMe checks it
        // against a stored hash.
        return password.equals(accounts.get(name));
    }

    public void forceLogin(Player player) {
        sessions.add(player.getName());
        pluginManager.callEvent(new LoginEvent(), player);
    }
}
