package unnamed;

/**
 * Contract for a list item view that can be reset, refreshed and fed state.
 */
public interface ItemView {
    void reset();
    boolean isActive();
    String getLabel();

    void setPickerState(PickerState pickerState);

    void setIntentsState(IntentsState intentsState);

    void setText(String messageText);

    void setBusy(boolean busy);

    void setFlags(boolean flag1, boolean flag2);

    void refresh();
}
