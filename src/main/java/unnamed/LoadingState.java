/*
 * Three loading states: none, in progress, or ended in error.
 */
package unnamed;

public enum LoadingState {
    NONE,
    LOADING,
    ERROR
}
