// The console on the stand-in host: one operator in Survival at spawn types commands, places, waits and asks for the status.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import com.ixmebex.colossalbosses.StoneColossus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws IOException {
        Host host = Host.get();
        host.startServer();
        ServerPlayer player = host.join("Player", 0.5, 64, 0.5, 0.0F);
        player.permissionLevel = 2;
        host.connect(player);
        System.out.println("Player (operator, Survival) stands at 0.5, 64, 0.5 looking toward +z.");
        System.out.println("Type /colossalbosses ..., place, wait N, status or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int chatSeen = 0, actionBarSeen = 0;
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+");
            if (line.trim().startsWith("/")) {
                host.command(player, line.trim());
            } else if (words[0].equals("place")) {
                // Places three blocks ahead on the yaw alone, ignoring pitch and aim, where the
                // game places at the block face the crosshair targets.
                BlockPos pos = BlockPos.containing(player.position().add(Vec3.directionFromRotation(0.0F, player.getYRot()).scale(3.0)));
                System.out.println(host.place(player, pos) ? "Placed at " + pos + "." : "Nothing placed.");
            } else if (words[0].equals("wait") && words.length == 2 && words[1].matches("\\d+")) {
                // Runs the ticks back to back at once; the game spaces them twenty a second.
                host.tick(Integer.parseInt(words[1]));
            } else if (words[0].equals("status")) {
                status(host, player);
            } else if (!line.isBlank()) {
                System.out.println("Unknown input. Type /colossalbosses ..., place, wait N, status or quit.");
            }
            for (; chatSeen < player.chat.size(); chatSeen++) System.out.println("[chat] " + player.chat.get(chatSeen));
            for (; actionBarSeen < player.actionBar.size(); actionBarSeen++) System.out.println("[action bar] " + player.actionBar.get(actionBarSeen));
        }
        host.stopServer();
    }

    private static void status(Host host, ServerPlayer viewer) {
        System.out.println("Game time " + host.overworld.getGameTime());
        for (ServerPlayer player : host.overworld.players()) {
            System.out.println(player.getName().getString() + " at " + player.position() + ", " + player.gameMode.getGameModeForPlayer()
                    + ", health " + player.getHealth());
        }
        List<StoneColossus> bosses = host.overworld.getEntitiesOfClass(StoneColossus.class, new AABB(viewer.position(), viewer.position()).inflate(1024.0));
        for (StoneColossus boss : bosses) {
            System.out.println("Stone Colossus at " + boss.position() + ", stage " + boss.stage() + ", health " + boss.getHealth()
                    + (boss.isAlive() ? "" : ", dead"));
        }
        if (bosses.isEmpty()) System.out.println("No Stone Colossus within 1024 blocks.");
    }
}
