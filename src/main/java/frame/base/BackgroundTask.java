package frame.base;

/** Work to run off the main thread: {@code new BackgroundTask(){ run(){...} }.start(owner, name)}. */
public abstract class BackgroundTask implements Runnable {

    @Override
    public abstract void run();

    /** Runs {@link #run()} on a new background thread named after the owner and the task. */
    public void start(Object owner, String name) {
        String ownerName = owner == null ? "task" : owner.getClass().getSimpleName();
        Thread thread = new Thread(this, ownerName + "-" + name);
        thread.setDaemon(true);
        thread.start();
    }
}
