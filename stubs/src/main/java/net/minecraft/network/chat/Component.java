// Stand-in for Minecraft's Component, not the real one.
package net.minecraft.network.chat;

public interface Component {
    /** A literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** The plain text of this part and its siblings. */
    String getString();
}
