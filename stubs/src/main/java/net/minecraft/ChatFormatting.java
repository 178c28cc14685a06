// Stand-in for Minecraft's ChatFormatting, not the real one.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6'), BOLD('l'), YELLOW('e'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The § code, as the game writes it. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
