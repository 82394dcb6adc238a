/*
 * Options object assembled through a fluent Builder: each setter stores one value and returns the
 * same builder so calls chain, and build copies every held value into a new options object.
 */
package unnamed;

public class AnalyticsOptions {
	/**
	 * Package-private fields; build is the only shown code that writes them.
	 */
	boolean enabled;
	boolean logging;
	boolean persistent;
	String label;
	Fetcher.VisibilityScope visibility;
	
	public static class Builder {
		private boolean enabled;
		private boolean logging;
		private boolean persistent;
		private Fetcher.VisibilityScope visibility = Fetcher.VisibilityScope.INTERNAL_ONLY;
		private String label;
		
		/**
		 * Defaults are enabled and persistent on, logging off, internal-only visibility and an
		 * empty label.
		 */
		public Builder() {
			this.enabled = true;
			this.logging = false;
			this.persistent = true;
			this.visibility = Fetcher.VisibilityScope.INTERNAL_ONLY;
			this.label = "";
		}
		
		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}
		
		public Builder setLogging(boolean logging) {
			this.logging = logging;
			return this;
		}
		
		public Builder setPersistent(boolean persistent) {
			this.persistent = persistent;
			return this;
		}
		
		public Builder setVisibility(Fetcher.VisibilityScope visibility) {
			this.visibility = visibility;
			return this;
		}
		
		public AnalyticsOptions build() {
			AnalyticsOptions options = new AnalyticsOptions();
			options.enabled = this.enabled;
			options.logging = this.logging;
			options.persistent = this.persistent;
			options.label = this.label;
			options.visibility = this.visibility;
			return options;
		}
	}
}
