package com.norteto.plates.ztl.tray;

import com.norteto.plates.ztl.tray.actions.CmdExecutor;

import java.io.IOException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Get Windows service Start option. */
public class ServiceStartOptionParser {

    private static final Log log = LogFactory.getLog(ServiceStartOptionParser.class);

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("Bundle");

    /**
     * Start option number value enum. */
    public static enum Value {
        /**
         * Boot start. Driver service started by the loader. */
        BOOT,
        /**
         * System start.System service started by OS. */
        SYSTEM,
        /**
         * Auto start. Service automatically started by OS. */
        AUTO,
        /**
         * Demand start. Service started manually. */
        DEMAND,
        /**
         * Disabled. */
        DISABLED
    }

    // Service name

    public static ServiceStartOptionParser newParser(
            final String service) {
        String cmdLine;
        // With no service name the fixed query from the bundle is used; otherwise the name is
        // formatted into the query template.
        if (service == null) {
            cmdLine = bundle.getString("registry.query");
        } else {
            cmdLine = String.format(bundle.getString("registry.query.fmt"), service);
        }
        final CmdExecutor cmd = new CmdExecutor(cmdLine);
        // execute returns null when the command fails, which getIntValue later reports as an
        // IOException.
        return new ServiceStartOptionParser(cmd.execute());
    }

    // Instance

    private final String in;

    // Constructor

    public ServiceStartOptionParser(
            final String in) {
        this.in = in;
    }

    /**
     * Get enum {@link Value}
     * @return {@code Value} for {@code Start} registry key */
    public Value getValue() {
        try {
            // The parsed number indexes the enum by ordinal, so 0x3 maps to DEMAND. Values out of
            // range, as well as parse errors, end in null rather than an exception.
            return Value.values()[getIntValue()];
        } catch (Exception e) {
            log.info(e.getMessage());
            return null;
        }
    }

    /**
     * Get integer {@code Start} option.
     * <pre>{@code
     * HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\services\ztl-manager
     *      ImagePath       REG_EXPAND_SZ   "C:\Program Files\Winstone\Server\server\service\ZtlServerService.exe"
     *      Start           REG_DWORD       0x3
     *      Type            REG_DWORD       0x10
     *      Service Pack Version    REG_SZ          0
     *      Service Pack Build      REG_SZ          0000
     *      ErrorControl    REG_DWORD       0x1
     *      DisplayName     REG_SZ          Ztl Server
     * } </pre>
     * @return Parse integer value for start key
     * @throws IOException If parsing fails */
    public int getIntValue() throws IOException {
        if (in == null) {
            throw new IOException("Received null input");
        }
        // Only the last whitespace-separated token is read, so the Start line must be the last
        // line of the output, as in the query for that single value.
        final String[] tokens =
                in.split("\\s+");
        final String tkn =
                tokens[(tokens.length - 1)];
        // Only hexadecimal in the form 0x.. is accepted; a decimal value is rejected.
        if (!tkn.startsWith("0x")) {
            throw new IOException("Expected 0x[...] number input string");
        }
        return parse(tkn);
    }

    private int parse(String tkn) throws IOException {
        try {
            // For example "0x3" becomes 3; an empty or non-hex part after 0x throws.
            return Integer.parseInt(tkn.substring(2).trim(), 16);
        } catch (NumberFormatException nfe) {
            throw new IOException(nfe);
        }
    }
}
