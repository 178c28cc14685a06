// Stand-in for Minecraft's dedicated server with Forge's mod loading; not the real game. Console lines stand in for
// the players' clients and the network, and the game advances only by "tick".
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

public class DedicatedServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private final ServerLevel level = new ServerLevel(this);
    private final ChunkMap chunkMap = new ChunkMap(level);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> ops = new HashSet<>();
    private final List<String> modIds = new ArrayList<>();

    /** args: the mod jars, each holding a mods.toml. */
    public static void main(String[] args) throws Exception {
        new DedicatedServer().run(args, new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    private void run(String[] modJars, BufferedReader console) throws Exception {
        Properties properties = new Properties();
        if (Files.exists(Path.of("server.properties"))) {
            try (FileReader reader = new FileReader("server.properties")) {
                properties.load(reader);
            }
        }
        // Only view-distance is read from server.properties; the game reads many other keys and
        // writes the file when it is missing.
        playerList = new PlayerList(Integer.parseInt(properties.getProperty("view-distance", "10").trim()));
        ServerLifecycleHooks.currentServer = this;
        for (String jar : modJars) loadMod(jar);
        modIds.forEach(id -> modBus(id).post(new FMLDedicatedServerSetupEvent()));
        post(new RegisterCommandsEvent(dispatcher));
        for (Map.Entry<String, ForgeConfigSpec> config : ModLoadingContext.get().serverConfigs.entrySet()) {
            Path path = Path.of("world", "serverconfig", config.getKey() + "-server.toml");
            Files.createDirectories(path.getParent());
            config.getValue().setConfig(CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build());
            modBus(config.getKey()).post(new ModConfigEvent());
        }
        LOGGER.info("Done");
        // stop is matched as raw console text and ends the loop before any command runs; in the
        // game it is a registered command.
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                LOGGER.error("Bad console line '{}': {}", line, e.toString());
            }
        }
        post(new ServerStoppingEvent());
        LOGGER.info("Stopped");
    }

    /** As Forge does: constructs the @Mod classes, then registers each @Mod.EventBusSubscriber class on its bus. */
    private void loadMod(String jar) throws Exception {
        List<ClassNode> classes = new ArrayList<>();
        try (JarFile file = new JarFile(jar)) {
            for (JarEntry entry : file.stream().toList()) {
                if (!entry.getName().endsWith(".class")) continue;
                try (InputStream in = file.getInputStream(entry)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    if (node.visibleAnnotations != null) classes.add(node);
                }
            }
        }
        ClassLoader loader = getClass().getClassLoader();
        for (ClassNode node : classes) {
            AnnotationNode mod = annotation(node, MOD);
            if (mod == null) continue;
            String modId = (String) value(mod, "value");
            modIds.add(modId);
            modBus(modId); // makes it the mod being constructed
            Class.forName(node.name.replace('/', '.'), true, loader).getConstructor().newInstance();
        }
        for (ClassNode node : classes) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber == null) continue;
            String[] bus = (String[]) value(subscriber, "bus");
            // A MOD-bus subscriber without modid gets the bus for a null id here; Forge falls back
            // to the id of the mod in the same jar.
            IEventBus target = bus != null && bus[1].equals("MOD") ? modBus((String) value(subscriber, "modid")) : MinecraftForge.EVENT_BUS;
            // The annotation's list of sides is ignored, so a class limited to the client is
            // registered here too, which Forge would not do on a dedicated server.
            target.register(Class.forName(node.name.replace('/', '.'), true, loader));
        }
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        return node.visibleAnnotations.stream().filter(found -> found.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static IEventBus modBus(String modId) {
        ModLoadingContext.get().modId = modId;
        return FMLJavaModLoadingContext.get().getModEventBus();
    }

    private void handle(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> {
                ServerPlayer player = new ServerPlayer(words[1], level, position(words));
                player.f_8943_ = Integer.parseInt(words[2]);
                playerList.m_11314_().add(player);
                LOGGER.info("{} joined the game", words[1]);
                post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "ping" -> player(words[1]).f_8943_ = Integer.parseInt(words[2]);
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                post(new PlayerEvent.PlayerLoggedOutEvent(player));
                playerList.m_11314_().remove(player);
                LOGGER.info("{} left the game", words[1]);
            }
            case "op" -> ops.add(words[1]);
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                    chunkMap.tick();
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                }
            }
            // The tracking range is taken from the line's third word; in the game each entity type
            // sets its own.
            case "spawn" -> chunkMap.addEntity(new Entity(UUID.randomUUID(), words[1], level, position(words)), Integer.parseInt(words[2]));
            case "as" -> {
                ServerPlayer player = player(words[1]);
                command(line.split(" +", 3)[2], new CommandSourceStack(this, words[1], ops.contains(words[1]) ? 4 : 0, player::m_213846_));
            }
            default -> command(line, new CommandSourceStack(this, "Server", 4, System.out::println));
        }
    }

    private void command(String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_288197_(() -> Component.m_237113_(e.getMessage()).m_130940_(ChatFormatting.RED), false);
        }
    }

    /** x and z from the line's fourth and fifth words, at ground level */
    private static Vec3 position(String[] words) {
        return new Vec3(Double.parseDouble(words[3]), 64, Double.parseDouble(words[4]));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = playerList.m_11255_(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }
}
