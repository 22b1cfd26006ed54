/*
 * Runs the plug-in end to end. start writes a config under plugins/ExternalAuth, captures standard
 * output and boots the stub server on the classes folder. run then feeds it console lines and
 * returns what they printed. The tests check that text and the external_auth_ hashes in Redis, and
 * they also write those hashes themselves to play the outside side of a link.
 */
package dev.lorlevio.externalauth;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ExternalAuthTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Uses the Jedis defaults, so a Redis server must be listening on localhost port 6379, and it
     * sees the same keys as the plug-in.
     */
    private final Jedis redis = new Jedis();
    private Server server;

    private void start(String from, String to) throws Exception {
        Files.createDirectories(Path.of("plugins/ExternalAuth"));
        // ticks drops from 20 to 1, one 50 ms stub tick. start("", "") leaves the file as shipped,
        // since replacing an empty string with itself changes nothing.
        Files.writeString(Path.of("plugins/ExternalAuth/config.yml"), Files.readString(Path.of("classes/config.yml"))
                .replace("ticks: 20", "ticks: 1").replace(from, to));
        System.setOut(new PrintStream(out, true));
        server = new Server("classes");
    }

    @After
    public void stop() throws Exception {
        if(!server.tick.isShutdown()) server.run("stop");
    }

    private String run(String... lines) throws Exception {
        out.reset();
        for(String line : lines) server.run(line);
        return out.toString();
    }

    private static String key(String text) {
        // (?s) lets .* cross line breaks, and the greedy prefix makes the last key= with 25 digits
        // win. Text without such a key comes back unchanged.
        return text.replaceAll("(?s).*key=(\\d{25}).*", "external_auth_$1");
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls every 20 ms for up to 250 rounds, about five seconds, then asserts once more so
        // that a timeout fails the test.
        for(int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void logsInFromOutsideUntilStop() throws Exception {
        start("", "");
        String key = key(run("register bob pw", "join bob"));
        assertTrue(out.toString().contains("[bob] §eHi bob!"));
        redis.hset(key, "pass", "nope");
        waitFor(() -> !redis.hexists(key, "pass"));
        assertTrue(out.toString().contains("[bob] §cWrong"));
        redis.hset(key, "pass", "pw");
        waitFor(() -> !redis.exists(key));
        assertTrue(run("/exauth send bob").contains("already logged in"));
        String next = key(run("logout bob"));
        assertEquals("bob", redis.hget(next, "owner"));
        run("quit bob");
        assertFalse(redis.exists(next));
        // Counts the Redis client connections, so the final wait shows that stop closes at least
        // one of them.
        int clients = redis.clientList().split("\n").length;
        server.run("stop");
        waitFor(() -> redis.clientList().split("\n").length < clients);
    }

    @Test
    public void registrationLinkDroppedOnOtherLogin() throws Exception {
        start("", "");
        String key = key(run("join alice", "register alice pw"));
        run("login alice pw");
        assertFalse(redis.exists(key));
    }

    @Test
    public void adminCommand() throws Exception {
        start("", "");
        assertTrue(run("/exauth").contains("reconndb: "));
        run("join alice", "/exauth reconndb", "/exauth cleandb");
        // The stub Player denies every permission, so a player running /exauth gets the refusal.
        assertTrue(run("alice /exauth").contains("[alice] §cYou do not"));
        assertTrue(run("/exauth send alice").contains("was sent"));
        assertTrue(run("/exauth send alice").contains("Another link"));
        assertTrue(run("/exauth send nobody").contains("Unknown player"));
        assertTrue(run("/exauth send").contains("§c/exauth send"));
        redis.hset("external_auth_x", "owner", "x");
        // The planted external_auth_x hash and alice's link are the two keys removed.
        assertTrue(run("/exauth cleandb").contains("Removed 2 keys!"));
        assertTrue(redis.keys("external_auth_*").isEmpty());
    }

    @Test
    public void optionsOff() throws Exception {
        start("enabled: true", "enabled: false");
        assertEquals("Unknown command\n", run("register bob pw", "join bob", "/exauth"));
        start("registration: true", "registration: false");
        assertEquals("", run("join carol", "register carol pw"));
    }
}
