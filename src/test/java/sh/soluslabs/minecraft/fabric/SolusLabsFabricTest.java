/*
 * Runs the Fabric integration against a SolusLabsApi HTTP server on port 8788 and a
 * MinecraftServer started in online mode from target/run, after writing a properties file that
 * points the integration at that API. Standard output is redirected into one shared buffer. shown
 * clears the buffer, runs an action, waits a second and returns what was printed, so every
 * assertion reads console text. The tests cover the /solus console commands, a join that is kicked
 * with a challenge link until the link is opened, and a login whose connection closes mid-check.
 */
package sh.soluslabs.minecraft.fabric;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.io.*;
import java.net.URL;
import java.nio.file.*;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.*;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.SolusLabsApi;

class SolusLabsFabricTest {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        SolusLabsApi.main(new String[] {"8788"});
        Files.writeString(Files.createDirectories(Path.of("target/run/config")).resolve("soluslabs.properties"),
                "api-url=http://127.0.0.1:8788\nserver-id=id\nserver-secret=s");
        // Autoflush makes each println land in OUT at once, and the stream is never restored, so
        // all later output is captured.
        System.setOut(new PrintStream(OUT, true));
        server = MinecraftServer.start(Path.of("target/run"), true);
    }

    private static String shown(Runnable action) throws InterruptedException {
        OUT.reset();
        action.run();
        // The pause gives asynchronous HTTP replies and the server's 50 ms login ticks time to
        // print before the buffer is read.
        Thread.sleep(1000);
        return OUT.toString();
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"/solus version|SolusLabs Fabric integration 0.1.0", "/solus status|SolusLabs: configured",
        "/solus verify|SolusLabs heartbeat accepted."})
    void consoleLineShows(String line, String expected) throws Exception {
        assertTrue(shown(() -> server.console(line)).contains(expected));
        // The same command run with a level-1 source must return 0. In the stub dispatcher, 0
        // comes from a denied or missing node, or from a command that itself returns 0.
        assertEquals(0, server.commands.execute(line.substring(1), new class_2168(1)));
    }

    @Test
    void loginGateKicksWithTheChallengeLinkThenAdmitsTheLinkedPlayerWithoutAskingAgain() throws Exception {
        String kick = shown(() -> server.console("join Alex"));
        assertTrue(kick.contains("Alex lost connection: Discord authentication required\nOpen this link to continue:\n127.0.0.1:8788/link <"
                + "http://127.0.0.1:8788/link?code="));
        // Pulls the full link from between the angle brackets and opens it, which records the code
        // as linked on the SolusLabsApi server.
        new URL(kick.replaceAll("(?s).*<(.+)>.*", "$1")).openStream().close();
        assertTrue(shown(() -> server.console("join Alex")).contains("Alex joined the game"));
        // The third join prints only the join line and no API request line, which shows that the
        // allow cache answered without calling the API.
        assertEquals("Alex joined the game\n", shown(() -> server.console("join Alex")));
    }

    @Test
    void closedConnectionDropsItsPendingCheck() throws Exception {
        class_3248 login = new class_3248(server, new GameProfile(java.util.UUID.randomUUID(), "Carl"));
        String log = shown(() -> {
            login.method_52419(login.profile);
            login.method_10839(new class_9812(null));
            login.method_52419(login.profile);
        });
        // Splitting on a text that occurs twice gives three parts, so exactly two printed lines
        // contain the quoted name, such as the request bodies that SolusLabsApi logs.
        assertEquals(3, log.split("\"Carl\"").length);
    }
}
