// Stand-in for Paper's console (not the real server API): holds every permission, prints what it is sent
// and keeps it so it can be read back.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    public List<String> getMessages() { return messages; }
}
