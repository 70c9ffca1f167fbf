package work;

/**
 * One state of a background work: its state ordinal, progress data and output data.
 */
public final class WorkStatus {
    public final int state;
    public final WorkData progress;
    public final WorkData output;

    public WorkStatus(int state, WorkData progress, WorkData output) {
        this.state = state;
        this.progress = progress;
        this.output = output;
    }
}
