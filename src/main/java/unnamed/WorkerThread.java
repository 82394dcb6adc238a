package unnamed;

/**
 * Thread bound to a socket that notifies the socket's listener when it starts and stops.
 */
abstract class WorkerThread extends Thread
{
    protected final WebSocket connection;
    private final Draft draft;

    /**
     * Creates a new thread worker bound to a given socket.
     *
     * @param name The name of the thread.
     * @param connection The socket to copy data in or out.
     * @param draft The draft grammar to follow while reading or writing.
     */
    WorkerThread(String name, WebSocket connection, Draft draft)
    {
        super(name);
        this.connection = connection;
        this.draft = draft;
    }

    @Override
    public void run()
    {
        // The listener is read once, so onStop goes to the same listener that got onStart, even if
        // it changes during execute.
        WebSocketListener listener = connection.getListener();
        if (listener != null)
        {
            listener.onStart(draft, this);
        }

        execute();

        if (listener != null)
        {
            listener.onStop(draft, this);
        }
    }

    protected abstract void execute();

    public void notifyClose()
    {
        // Reads the listener again; if it is null, no close callback is made.
        WebSocketListener listener = connection.getListener();
        if (listener != null)
        {
            listener.onClose(draft, this);
        }
    }
}
