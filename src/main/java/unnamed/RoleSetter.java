package unnamed;

/**
 * Role holder that notifies listeners when the role changes.
 */
public class RoleSetter extends ObservableRole
{
    public void setRole(LoadingState role)
    {
        // Dispatches only when the value differs; repeating it is silent.
        if (this.role != role)
        {
            this.role = role;
            dispatch(this);
        }
    }
}
