package app.notch;

// A tool together with its enabled flag.
public final class ToolHolder {

    public final QuickTile tool;
    public final boolean enabled;

    public ToolHolder(QuickTile tool, boolean enabled) {
        // tool is never null after construction.
        if (tool == null) throw new IllegalArgumentException("tool is required");
        this.tool = tool;
        this.enabled = enabled;
    }
}
