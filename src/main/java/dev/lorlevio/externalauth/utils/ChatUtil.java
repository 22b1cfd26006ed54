/*
 * Converts each line's ampersand colour codes into section-sign codes with BungeeCord's ChatColor,
 * and returns them as a new list in the same order.
 */
package dev.lorlevio.externalauth.utils;

import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

public class ChatUtil {
    public static List<String> formatColorCodes(List<String> lines) {
        return lines.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).collect(Collectors.toList());
    }
}
