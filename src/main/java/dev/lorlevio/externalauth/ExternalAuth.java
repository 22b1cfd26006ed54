/*
 * A Bukkit plugin that lets AuthMe-registered players log in from outside the game through a
 * shared Redis database. When a player needs to log in, sendAuthLink makes a random 25-digit key,
 * stores it in KEY and writes an owner field into the Redis hash external_auth_<key>. A repeating
 * task then polls each pending key for a pass field, checks it against AuthMe and force-logs the
 * player in. Quit and login events drop the key. The admin command can resend links, reconnect
 * Redis or delete every key matching external_auth_*.
 */
package dev.lorlevio.externalauth;

import dev.lorlevio.externalauth.utils.ChatComponentBuilder;
import dev.lorlevio.externalauth.utils.ChatUtil;
import dev.lorlevio.externalauth.utils.RandomUtil;

import fr.xephi.authme.api.v3.AuthMeApi;
import fr.xephi.authme.events.LoginEvent;
import fr.xephi.authme.events.LogoutEvent;
import fr.xephi.authme.events.RegisterEvent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

public final class ExternalAuth extends JavaPlugin implements Listener {
    /**
     * Pending login keys, one per player. A player in this map is polled by the timer and cannot
     * be sent a second link until the entry is removed.
     */
    private static final Map<Player, String> KEY = new ConcurrentHashMap<>();
    /**
     * The single Redis connection, replaced by connectDb and shared by the command, the timer and
     * the event handlers.
     */
    private static Jedis jedis;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // When the config disables the plugin, this returns before the listeners, the command, the
        // Redis connection or the timer are set up, so none of them run.
        if(!getConfig().getBoolean("enabled")) {
            getLogger().warning("Oops... This plugin was disabled!");
            return;
        }
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("exauth").setExecutor((sender, command, label, args) -> {
            if(!sender.hasPermission("exauth.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission :<");
                // Returning false makes Bukkit show the command's usage text; every other path
                // returns true.
                return false;
            }
            if(args.length == 0) {
                sender.sendMessage(ChatColor.YELLOW + "/exauth: " + ChatColor.WHITE + "show all commands");
                sender.sendMessage(ChatColor.YELLOW + "/exauth send <player>: " + ChatColor.WHITE + "send the authentication link for someone");
                sender.sendMessage(ChatColor.YELLOW + "/exauth reconndb: " + ChatColor.WHITE + "reconnect the Redis database");
                sender.sendMessage(ChatColor.YELLOW + "/exauth cleandb: " + ChatColor.WHITE + "clean all stuffs in the database which are related to ExternalAuth");
            } else {
                switch (args[0]) {
                    case "send": {
                        if(args.length == 2) {
                            Player p = getServer().getPlayer(args[1]);
                            if(p == null) {
                                sender.sendMessage(ChatColor.RED + "Unknown player!");
                            } else if(AuthMeApi.getInstance().isAuthenticated(p)) {
                                sender.sendMessage(ChatColor.RED + "Player already logged in!");
                            } else if(sendAuthLink(p)) {
                                sender.sendMessage(ChatColor.GREEN + "The link was sent to player!");
                            } else {
                                sender.sendMessage(ChatColor.RED + "Error: Another link was sent!");
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "/exauth send <player>");
                        }
                        break;
                    }
                    case "reconndb": {
                        // Closes the old connection before opening a new one with the configured
                        // host, port and password.
                        connectDb();
                        sender.sendMessage(ChatColor.GREEN + "Reconnected to the database!");
                        break;
                    }
                    case "cleandb": {
                        Set<String> matchingKeys = new HashSet<>();
                        ScanParams params = new ScanParams();
                        params.match("external_auth_*");
                        String nextCursor = ScanParams.SCAN_POINTER_START;
                        // SCAN walks the keyspace in batches and the loop ends when the server
                        // returns the start cursor again. The Set absorbs keys that SCAN may
                        // report more than once.
                        do {
                            ScanResult<String> scanResult = jedis.scan(nextCursor, params);
                            nextCursor = scanResult.getCursor();
                            matchingKeys.addAll(scanResult.getResult());
                        } while (!nextCursor.equals(ScanParams.SCAN_POINTER_START));
                        matchingKeys.forEach(jedis::del);
                        sender.sendMessage(ChatColor.GREEN + "Removed " + matchingKeys.size() + " keys!");
                        // Lists at most 15 of the removed key names, so a large purge does not
                        // flood the chat.
                        sender.sendMessage(ChatColor.WHITE + matchingKeys.stream().limit(15).collect(Collectors.joining(", ")));
                        // Forgets every pending key, so the timer stops polling and each player
                        // can be sent a new link.
                        KEY.clear();
                        break;
                    }
                }
            }
            return true;
        });
        getLogger().info("Connecting to Redis...");
        connectDb();
        // Runs at once and then every check_interval_ticks ticks, or 60 if unset, which is three
        // seconds at 20 ticks per second.
        new BukkitRunnable(){
            @Override
            public void run() {
                // This runs on the main thread, as the one Redis connection is not thread-safe; it
                // polls every key for a "pass" field written outside the server.
                KEY.forEach((player, key) -> {
                    // Only hashes that already hold a pass field are checked; the others wait for
                    // a later run.
                    if(jedis.hexists("external_auth_" + key, "pass")) {
                        String pass = jedis.hget("external_auth_" + key, "pass");
                        if(AuthMeApi.getInstance().checkPassword(player.getName(), pass)) {
                            AuthMeApi.getInstance().forceLogin(player);
                            KEY.remove(player);
                            // Removes owner and pass, so the Redis hash no longer names this
                            // player.
                            jedis.hdel("external_auth_" + key, "owner", "pass");
                        } else {
                            // A wrong password keeps the key pending and sends the configured
                            // lines with {player} and {key} filled in.
                            ChatUtil.formatColorCodes(getConfig().getStringList("wrong_password_message"))
                                    .stream()
                                    .map(s -> s.replace("{player}", player.getName()).replace("{key}",key))
                                    .forEach(player::sendMessage);
                        }
                        // Clearing pass in both branches means each submitted password is checked
                        // once; after a wrong one, a new password must be written.
                        jedis.hdel("external_auth_" + key, "pass");
                    }
                });
            }
        }.runTaskTimer(this, 0L, getConfig().getLong("check_interval_ticks", 60L));
    }

    private void connectDb() {
        if(jedis != null) jedis.close();
        jedis = new Jedis(getConfig().getString("redis_server.hostname"), getConfig().getInt("redis_server.port"));
        String pass = getConfig().getString("redis_server.password");
        // getString gives null when no password is configured, so AUTH is skipped for a server
        // without one.
        if(pass != null) jedis.auth(pass);
    }

    @Override
    public void onDisable() {
        if(jedis != null) jedis.close();
    }

    private boolean sendAuthLink(Player p) {
        // Only one live key is kept per player, so a repeat join or logout while a key is pending
        // sends nothing and returns false.
        if(KEY.containsKey(p)) return false;
        String key = new String(RandomUtil.randomDigits(25));
        KEY.put(p, key);
        // The owner field ties the key to the player name in Redis; the timer later reads the pass
        // field from the same hash.
        jedis.hset("external_auth_" + key, "owner", p.getName());
        ChatUtil.formatColorCodes(getConfig().getStringList("message_on_join"))
                .stream()
                .map(s -> s.replace("{player}", p.getName()))
                .forEach(p::sendMessage);
        String link = getConfig().getString("auth_link");
        if(link != null) {
            link = link.replace("{key}", key);
            // The shown text has only {key} replaced. Clicking it suggests the link with {player}
            // also replaced, which puts it in the chat box rather than running it.
            p.spigot().sendMessage(new ChatComponentBuilder(link)
                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, link.replace("{player}", p.getName())))
                    .build());
        }
        return true;
    }

    @EventHandler
    public void join(PlayerJoinEvent event) {
        // Unregistered players get no link on join; they get one through register only if
        // send_auth_link_after_registration is set.
        if(AuthMeApi.getInstance().isRegistered(event.getPlayer().getName())) {
            sendAuthLink(event.getPlayer());
        }
    }

    @EventHandler
    public void logout(LogoutEvent event) {
        // Logging out issues a fresh key, so the player can log in again from outside.
        sendAuthLink(event.getPlayer());
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        String key = KEY.get(event.getPlayer());
        if(key != null) {
            // Clears the Redis fields and the local entry, so the timer stops polling a player who
            // has left.
            jedis.hdel("external_auth_" + key, "owner", "pass");
            KEY.remove(event.getPlayer());
        }
    }

    @EventHandler
    public void login(LoginEvent event) {
        String key = KEY.get(event.getPlayer());
        if(key != null) {
            // Once the player is logged in by any means, the pending key is cleared the same way
            // as on quit.
            jedis.hdel("external_auth_" + key, "owner", "pass");
            KEY.remove(event.getPlayer());
        }
    }

    @EventHandler
    public void register(RegisterEvent event) {
        if(!getConfig().getBoolean("send_auth_link_after_registration")) return;
        sendAuthLink(event.getPlayer());
    }
}
