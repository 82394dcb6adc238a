/* Stand-in for the ad SDK (not rebuilt here): a loaded custom-template native ad. */
package unnamed;

public class CustomTemplateAd {
    private final String customTemplateId;

    public CustomTemplateAd(String customTemplateId) {
        this.customTemplateId = customTemplateId;
    }

    public String getCustomTemplateId() {
        return customTemplateId;
    }
}
