// Stand-in for Minecraft's MutableComponent, not the real one.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> styles = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting style) {
        styles.add(style);
        return this;
    }

    /** withStyle, several */
    public MutableComponent m_130944_(ChatFormatting... styles) {
        this.styles.addAll(List.of(styles));
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** The text with each part's styles written as § codes; a sibling takes its parent's styles too. */
    @Override
    public String toString() {
        // Unlike the game, whose toString prints a debug form, this renders § codes, and it throws
        // ClassCastException for a sibling that is not a MutableComponent.
        return format("");
    }

    private String format(String inherited) {
        StringBuilder codes = new StringBuilder(inherited);
        styles.forEach(codes::append);
        StringBuilder out = new StringBuilder(codes).append(text);
        siblings.forEach(sibling -> out.append(((MutableComponent) sibling).format(codes.toString())));
        return out.toString();
    }
}
