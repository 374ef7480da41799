// Stand-in for the Paper API type org.bukkit.permissions.PermissionDefault: who has a node nobody set.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** Reads the plugin.yml spellings: true, false, op, not op (also isop, notop, !op...). */
    public static PermissionDefault getByName(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "");
        return switch (n) {
            case "t", "true" -> TRUE;
            case "f", "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> null;
        };
    }
}
