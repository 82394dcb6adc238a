/*
 * Builder collects the metadata, and build copies the current reference into a fresh config that
 * has no setter; one builder may build several configs, and unset metadata stays null.
 */
package unnamed;

/**
 * Options for opening the support screens; HelpshiftHelper reads them.
 */
public class HelpshiftConfig {
	private SupportMetadata metadata;

	public SupportMetadata getMetadata() {
		return metadata;
	}

	public static class Builder {
		private SupportMetadata metadata;

		public Builder setMetadata(SupportMetadata metadata) {
			this.metadata = metadata;
			return this;
		}

		public HelpshiftConfig build() {
			HelpshiftConfig config = new HelpshiftConfig();
			config.metadata = metadata;
			return config;
		}
	}
}
