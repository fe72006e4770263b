// Stand-in for Minecraft's net.minecraft.client.gui.hud.InGameHud (intermediary class_329): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The in-game HUD's action bar (overlay message, shown for 60 ticks) and chat lines. */
public class class_329 {
    private class_2561 overlayMessage;
    private boolean overlayTinted;
    private int overlayRemaining;
    private final List<class_2561> chat = new ArrayList<>();

    /** setOverlayMessage */
    public void method_1758(class_2561 message, boolean tinted) {
        this.overlayMessage = message;
        this.overlayTinted = tinted;
        this.overlayRemaining = 60;
    }

    /** The action bar text while it shows, else null. */
    public class_2561 overlayMessage() {
        return overlayRemaining > 0 ? overlayMessage : null;
    }

    public boolean overlayTinted() {
        return overlayTinted;
    }

    /** Adds a chat line (what the chat HUD's addMessage does). */
    public void addChatMessage(class_2561 message) {
        chat.add(message);
    }

    public List<class_2561> chatMessages() {
        return Collections.unmodifiableList(chat);
    }

    /** Leaving the world: the action bar and the chat lines go. */
    public void clear() {
        overlayMessage = null;
        overlayRemaining = 0;
        chat.clear();
    }

    /** A client tick: the action bar counts down. */
    public void tick() {
        if (overlayRemaining > 0) overlayRemaining--;
    }

    /** Draws the vanilla parts: the action bar above the hotbar and the last chat lines. */
    public void render(class_332 context, class_327 textRenderer) {
        class_2561 overlay = overlayMessage();
        if (overlay != null) {
            context.method_27534(textRenderer, overlay, context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFF);
        }
        int y = context.method_51443() - 48;
        for (int i = chat.size() - 1; i >= Math.max(0, chat.size() - 10); i--) {
            context.method_25294(2, y - 1, 322, y + 8, 0x80000000);
            context.method_27535(textRenderer, chat.get(i), 4, y, 0xFFFFFF);
            y -= 9;
        }
    }
}
