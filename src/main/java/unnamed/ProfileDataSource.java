package unnamed;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class ProfileDataSource implements DataProvider
{
  @Override
  public String getCurrentName()
  {
    Issue user = Registry.getSession().getIssue();
    // Returns null when the session has no current issue.
    return user == null ? null : user.clientKey;
  }

  @Override
  public String getSuggestions()
  {
    AnalyticsDataProvider analyticsApi =
        Registry.getSession().getAnalyticsProvider();

    // Assumes the session always supplies an analytics provider; a null one would throw here.
    List<AnalyticsEvent> userData = analyticsApi.getEvents();
    NumberLogic numberLogic = Registry.getServices().getNumberLogic();

    return numberLogic.summarize(userData);
  }
}
