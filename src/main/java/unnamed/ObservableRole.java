/*
 * Holds a role that starts as NONE and publishes itself to the listener when attached.
 */
package unnamed;

/**
 * Tracks the current role state.
 */
public class ObservableRole extends ChangeNotifier
{
    protected LoadingState role = LoadingState.NONE;

    public LoadingState getRole()
    {
        return role;
    }

    @Override
    protected void publish()
    {
        dispatch(this);
    }
}
