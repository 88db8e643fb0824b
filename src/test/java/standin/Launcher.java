package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: plays the game-call script named by the first argument in GameHost.
 */
public class Launcher {

    public static void main(String[] args) {
        // With no argument, the default script under src/test/resources/start is played.
        System.setProperty("game.script", args.length > 0 ? args[0] : "src/test/resources/start/game-calls.txt");
        Result result = JUnitCore.runClasses(GameHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status 1 when play failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
