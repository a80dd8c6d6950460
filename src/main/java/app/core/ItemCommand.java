package app.core;

/** A request command; reply parsers move its progress. */
public class ItemCommand {
    /**
     * Starts at 0; no range is enforced here.
     */
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
