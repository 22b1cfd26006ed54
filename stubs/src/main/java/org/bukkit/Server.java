// Stand-in for the Spigot server: loads a plug-in, runs console lines and timer tasks in turn on one thread.
package org.bukkit;

import fr.xephi.authme.api.v3.AuthMeApi;
import fr.xephi.authme.events.LogoutEvent;
import fr.xephi.authme.events.RegisterEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final ScheduledExecutorService tick = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    private final PluginManager pluginManager = new PluginManager();
    private final AuthMeApi authMe = new AuthMeApi();
    private final Map<String, Player> players = new HashMap<>();
    private JavaPlugin plugin;

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayer(String name) {
        // Only an exact, case-sensitive name matches here, while Bukkit's getPlayer also accepts a
        // case-insensitive prefix of an online player's name.
        return players.get(name);
    }

    public Server(String jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(jar).toURI().toURL()}, Server.class.getClassLoader());
        Map<String, String> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        plugin = (JavaPlugin) loader.loadClass(description.get("main")).getConstructor().newInstance();
        plugin.server = this;
        plugin.name = description.get("name");
        authMe.pluginManager = pluginManager;
        AuthMeApi.instance = authMe;
        tick.submit(plugin::onEnable).get();
    }

    public void run(String line) throws Exception {
        tick.submit(() -> console(line.trim().split(" +"))).get();
    }

    private void console(String[] words) {
        CommandSender sender = System.out::println;
        if(words.length > 1 && words[1].startsWith("/")) {
            sender = players.get(words[0]);
            words = Arrays.copyOfRange(words, 1, words.length);
        }
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch(words[0].startsWith("/") ? "/" : words[0]) {
            case "/":
                Command command = plugin.getCommand(words[0].substring(1));
                if(sender != null && command.executor != null) {
                    command.executor.onCommand(sender, command, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
                    break;
                }
            default:
                System.out.println("Unknown command");
                break;
            case "join":
                players.put(words[1], player = new Player(words[1]));
                pluginManager.callEvent(new PlayerJoinEvent(), player);
                break;
            case "quit":
                authMe.sessions.remove(words[1]);
                if(players.remove(words[1]) != null) pluginManager.callEvent(new PlayerQuitEvent(), player);
                break;
            case "register":
                authMe.accounts.put(words[1], words[2]);
                if(player != null) pluginManager.callEvent(new RegisterEvent(), player);
                break;
            case "login":
                if(player != null && authMe.checkPassword(words[1], words[2])) authMe.forceLogin(player);
                break;
            case "logout":
                if(authMe.sessions.remove(words[1])) pluginManager.callEvent(new LogoutEvent(), player);
                break;
            case "stop":
                plugin.onDisable();
                tick.shutdown();
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(args[0]);
        Scanner in = new Scanner(System.in);
        while(!server.tick.isShutdown() && in.hasNextLine()) {
            try {
                server.run(in.nextLine());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
