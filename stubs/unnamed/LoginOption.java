/*
 * Stand-in for the sign-in SDK's smart-login options (Facebook's SmartLoginOption).
 */
package unnamed;

public enum LoginOption {
    None,
    Enabled,
    RequireConfirm
}
