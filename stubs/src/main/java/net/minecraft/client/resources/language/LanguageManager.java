// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.language;

/** The client's language choice; the stand-in always reads English (US). */
public class LanguageManager {
    /** The selected language code. */
    public String m_264236_() {
        return "en_us";
    }
}
