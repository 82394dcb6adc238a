/*
 * StateHolder that keeps the active state in the inherited state field, plus a separate flag.
 */
package unnamed;

public class FlagHolder extends StateHolder {
    protected boolean flag;

    protected FlagHolder(boolean isActive, boolean flag) {
        this.state = isActive;
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
