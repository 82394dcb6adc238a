/* Stand-in for the ad SDK (not rebuilt here): the ad request builder bean. */
package unnamed;

public interface RequestBuilder {
}
