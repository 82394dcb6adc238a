/* Stand-in for the ad SDK (not rebuilt here): the ad request builder. */
package unnamed;

public class RequestBuilderImpl implements RequestBuilder {
}
