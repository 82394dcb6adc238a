package unnamed;

/**
 * A resolution-request message from the agent.
 */
public interface ResolutionMessage {
}
