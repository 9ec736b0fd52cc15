/*
 * Runs an external command and returns its standard output as one trimmed string. The command text
 * comes from a CmdFactory. The String constructor wraps it in a constant factory, or, when test
 * mode is on, in one that prefixes echo so the command text is printed instead of run.
 */
package com.norteto.plates.ztl.tray.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Execute a system command. */
public class CmdExecutor {

    /**
     * Read only when the String constructor runs, so executors built earlier keep their factory
     * after enableTest changes this.
     */
    private static Boolean TEST_MODE = false;

    private static final Log log =
            LogFactory.getLog(CmdExecutor.class);

    static void enableTest(boolean testEnable) {
        TEST_MODE = testEnable;
    }

    // Instance

    private final CmdFactory factory;

    // Constructors

    public CmdExecutor(final CmdFactory factory) {
        this.factory = factory;
    }

    public CmdExecutor(final String cmd) {
        this.factory = TEST_MODE ?
            new FactoryForTest(cmd):
            new ConstCmdFactory(cmd);
    }

    // Instance

    /**
     * Execute the command */
    public String execute() {
        BufferedReader input = null;
        try {
            final String cmd = factory.command();
            log.debug("Executing cmd: " + cmd);
            // Exec cmd
            final Process p = Runtime.getRuntime().exec(cmd);
            // Read output of the commands execution
            final InputStreamReader isr = new InputStreamReader(p.getInputStream());
            // Only standard output is read, until the process closes it.
            input = new BufferedReader(isr);
            // Build output string
            final StringBuilder sb = new StringBuilder("\n");
            String line;
            // Each line is joined with a newline. trim() then drops the leading and trailing
            // newlines, so no output gives an empty string, and test mode returns the command text
            // itself.
            while ((line = input.readLine()) != null) {
                sb.append(line).append("\n");
            }
            log.trace(sb.toString());
            return sb.toString().trim();
        } catch (IOException ioe) {
            log.error(ioe.getMessage(), ioe);
            // Callers get null when the command cannot be started or its output cannot be read.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    log.debug(ex.getMessage());
                }
            }
        }
    }

    // Static classes

    private static class ConstCmdFactory
            implements CmdFactory {

        private final String cmd;

        public ConstCmdFactory(final String cmd) {
            this.cmd = cmd;
        }

        @Override
        public String command() {
            return cmd;
        }
    }

    // Test mode cmd factory

    private static class FactoryForTest extends ConstCmdFactory {

        public FactoryForTest(final String cmd) {
            // For example, "cmd arg" becomes "echo cmd arg".
            super("echo " + cmd);
        }
    }

    /**
     * Returning String command used for creating {@link Process} */
    public static interface CmdFactory {

        String command();
    }
}
