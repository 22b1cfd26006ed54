/*
 * Wraps a BungeeCord TextComponent made from the given text; event sets its click action and
 * returns the builder for chaining, and build returns that same component.
 */
package dev.lorlevio.externalauth.utils;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class ChatComponentBuilder {
    private final TextComponent component;

    public ChatComponentBuilder(String text) {
        component = new TextComponent(text);
    }

    public ChatComponentBuilder event(ClickEvent event) {
        component.setClickEvent(event);
        return this;
    }

    public TextComponent build() {
        return component;
    }
}
