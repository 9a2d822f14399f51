package se.telrivio.cronus.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the program as a panel starts it (the Application, then the launcher activity of the
 * manifest) inside Robolectric, outside any test suite; tools/run-app.sh runs it. Arguments:
 * [--model NAME] [--token TOKEN] [COMMAND...]; without commands they come from stdin (see AppSession).
 */
public final class RunApp {
    public static void main(final String[] args) {
        final List<String> commands = new ArrayList<>(Arrays.asList(args));
        while (commands.size() >= 2 && (commands.get(0).equals("--model") || commands.get(0).equals("--token"))) {
            System.setProperty("runapp." + commands.get(0).substring(2), commands.get(1));
            commands.subList(0, 2).clear();
        }
        if (!commands.isEmpty()) {
            System.setProperty("runapp.commands", String.join("\n", commands));
        }
        // bound services (PollService) are created, bound and unbound as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        final Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
