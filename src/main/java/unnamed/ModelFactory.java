/*
 * Builds each kind of model from a single string argument; createProfile also takes a boolean.
 * AppServices.createModelFactory returns a new DefaultModelFactory on every call, so callers share
 * no factory state through it.
 */
package unnamed;

public interface ModelFactory {
    ChatModel createChat(String name);
    FaqModel createFaq(String s);
    UserInfoModel createUserInfo(String name);
    SectionModel createSection(String data);
    IssueModel createIssue(String s);
    TicketModel createTicket(String name);
    MessageModel createMessage(String name);
    ReplyModel createReply(String name);
    AttachmentModel createAttachment(String name);
    FlowModel createFlow(String s);
    AccountModel createAccount(String s);
    ProfileModel createProfile(String s, boolean data);
    TagModel createTag(String s);
    NoticeModel createNotice(final String s);
    EventModel createEvent(String s);
    SurveyModel createSurvey(String s);
    VoteModel createVote(String s);
    PolicyModel createPolicy(String data);
    LinkModel createLink(String s);
    SubscriptionModel createSubscription(String data);
}
