// Stand-in for Bukkit's plug-in manager: an event goes to each @EventHandler method of the listener that takes it.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class PluginManager {
    private Listener listener;

    public void registerEvents(Listener listener, Object plugin) {
        // Keeps only the latest listener, replacing any earlier one, and ignores plugin, while
        // Bukkit keeps every registered listener.
        this.listener = listener;
    }

    public void callEvent(PlayerEvent event, Player player) {
        event.player = player;
        if(listener == null) return;
        for(Method method : listener.getClass().getMethods()) {
            if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener, event);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
