/**
 * A soft-key set: the left label and its key code, the right label and its key code.
 */
public final class MenuStyle {
    String label;
    byte keyCode;
    String hint;
    byte keyAlt;

    public MenuStyle(String label, byte keyCode, String hint, byte keyAlt) {
        this.label = label;
        this.keyCode = keyCode;
        this.hint = hint;
        this.keyAlt = keyAlt;
    }
}
