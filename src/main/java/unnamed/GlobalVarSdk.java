package unnamed;

/**
 * A channel implementation that adds its own global variables to the init config.
 */
public interface GlobalVarSdk {
	/**
	 * Adds its variables to the given builder in place and returns nothing.
	 */
	void initGlobalVars(InitConfigBuilder config);
}
