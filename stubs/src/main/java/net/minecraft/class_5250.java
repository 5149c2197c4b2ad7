package net.minecraft;

import java.util.function.UnaryOperator;

/**
 * Stand-in for Minecraft's MutableText (intermediary class_5250): text with appended siblings and a
 * style. Formattings are accepted and not kept; nothing here renders them.
 */
public final class class_5250 implements class_2561 {
    private final StringBuilder text;
    private class_2583 style = class_2583.field_24360;

    class_5250(String text) {
        this.text = new StringBuilder(text);
    }

    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    public class_5250 method_10852(class_2561 sibling) {
        text.append(sibling.getString());
        return this;
    }

    @Override
    public String getString() {
        return text.toString();
    }
}
