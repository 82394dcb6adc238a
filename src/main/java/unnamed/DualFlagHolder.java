/*
 * FlagHolder whose setters store a new active state or flag and dispatch the holder only when the
 * value actually changes.
 */
package unnamed;

public class DualFlagHolder extends FlagHolder {
    DualFlagHolder(boolean isActive, boolean flag) {
        super(isActive, flag);
    }

    public void setActive(boolean isActive) {
        if (this.state != isActive) {
            this.state = isActive;
            dispatch(this);
        }
    }

    public void setFlag(boolean flag) {
        if (this.flag != flag) {
            this.flag = flag;
            dispatch(this);
        }
    }
}
