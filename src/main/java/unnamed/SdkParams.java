/*
 * Holds SDK request parameters, with defaults for several of them, and fills them from a flat
 * key-value array in initParams. Agent and channel are mirrored in the static ChannelConfig
 * fields: their setters write both, and their getters reload from ChannelConfig.
 */
package unnamed;

import java.util.Arrays;

public class SdkParams {
    private String appId = "1";
    private String agent;
    private String channel;
    private String os = "1";
    private String model;
    private String debug = "debug";
    private String format = "xml";
    private String secretKey = "YOUR_SECRET_KEY";
    /**
     * Stays "0" unless initParams receives an odd number of elements.
     */
    private String lastParam = "0";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAgent() {
        // Always reloads from ChannelConfig, so a value set elsewhere in ChannelConfig wins over this
        // field.
        this.agent = ChannelConfig.agent;
        return agent;
    }

    /**
     * Writes through to ChannelConfig so the getter sees the new value.
     */
    public void setAgent(String agent) {        ChannelConfig.agent = agent;        this.agent = agent;    }

    public String getChannel() {
        this.channel = ChannelConfig.channel;
        return channel;
    }

    /**
     * Writes through to ChannelConfig like setAgent.
     */
    public void setChannel(String channel) {        ChannelConfig.channel = channel;        this.channel = channel;    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLastParam() {
        return this.lastParam;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    //初始化参数
    public void initParams(Object[] params) {
        Logger2.info("SdkInvoker", "initParams:" + Arrays.toString(params));
        //如果参数是奇数，最后一个是额外参数
        if (params.length % 2 != 0) {
            this.lastParam = (String) params[params.length - 1];
        }
        Object[] adjustedParams;
        if (params.length % 2 == 0) {
            adjustedParams = Arrays.copyOf(params, params.length);
        } else {
            adjustedParams = Arrays.copyOf(params, params.length - 1);
        }

        // Even positions are keys and the following element is the value. Unknown keys are
        // skipped, a later duplicate key overwrites an earlier one, and an empty array changes
        // nothing.
        for (int i = 0; i < adjustedParams.length; i = i + 2) {
            // Every element is cast to String, so a non-String throws ClassCastException, and a
            // null key throws NullPointerException in the switch.
            String param = (String) adjustedParams[i];
            switch (param) {
                case "appid":
                    setAppId((String) adjustedParams[i + 1]);
                    break;
                case "agent":
                    setAgent((String) adjustedParams[i + 1]);
                    break;
                case "channel":
                    setChannel((String) adjustedParams[i + 1]);
                    break;
                case "os":
                    setOs((String) adjustedParams[i + 1]);
                    break;
                case "model":
                    setDebug((String) adjustedParams[i + 1]);
                    break;
                default:
                    break;
            }
        }
    }
}
