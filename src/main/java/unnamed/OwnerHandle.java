package unnamed;

/**
 * The owner a ViewModelBase works for, holding its registry.
 */
public interface OwnerHandle {
    Registry2 getRegistry();
}
