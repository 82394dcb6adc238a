/*
 * Reads from the shared registry: the current name is the latest issue's clientKey, or null when
 * there is none, and suggestions are the sync manager's pending events serialized into one string.
 */
package unnamed;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class ProfileDataSource implements DataProvider
{
  @Override
  public String getCurrentName()
  {
    Issue user = Registry.getSession().getLatestIssue();
    return user == null ? null : user.clientKey;
  }

  @Override
  public String getSuggestions()
  {
    AnalyticsReporter analyticsApi =
        Registry.getSession().getSyncManager();

    List<AnalyticsEvent> userData = analyticsApi.getPendingEvents();
    DataSerializer numberLogic = Registry.getServices().getDataSerializer();

    return numberLogic.serializeItems(userData);
  }
}
