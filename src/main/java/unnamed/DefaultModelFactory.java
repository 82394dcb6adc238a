/*
 * Builds each model the SDK asks for by passing the given string straight to that model's
 * constructor, creating a new instance on every call with no caching or checking done here.
 */
package unnamed;

/**
 * Makes each model from the server's text.
 */
public class DefaultModelFactory implements ModelFactory {
    /**
     * Every create method follows this pattern: one string in, one new model out, with null handed
     * to the constructor as given.
     */
    @Override
    public ChatModel createChat(String name) {
        return new ChatModel(name);
    }

    @Override
    public FaqModel createFaq(String s) {
        return new FaqModel(s);
    }

    @Override
    public UserInfoModel createUserInfo(String name) {
        return new UserInfoModel(name);
    }

    @Override
    public SectionModel createSection(String data) {
        return new SectionModel(data);
    }

    @Override
    public IssueModel createIssue(String s) {
        return new IssueModel(s);
    }

    @Override
    public TicketModel createTicket(String name) {
        return new TicketModel(name);
    }

    @Override
    public MessageModel createMessage(String name) {
        return new MessageModel(name);
    }

    @Override
    public ReplyModel createReply(String name) {
        return new ReplyModel(name);
    }

    @Override
    public AttachmentModel createAttachment(String name) {
        return new AttachmentModel(name);
    }

    @Override
    public FlowModel createFlow(String s) {
        return new FlowModel(s);
    }

    @Override
    public AccountModel createAccount(String s) {
        return new AccountModel(s);
    }

    /**
     * The boolean argument is not used, so the profile is built from the string alone.
     */
    @Override
    public ProfileModel createProfile(String s, boolean data) {
        return new ProfileModel(s);
    }

    @Override
    public TagModel createTag(String s) {
        return new TagModel(s);
    }

    @Override
    public NoticeModel createNotice(String s) {
        return new NoticeModel(s);
    }

    @Override
    public EventModel createEvent(String s) {
        return new EventModel(s);
    }

    @Override
    public SurveyModel createSurvey(String s) {
        return new SurveyModel(s);
    }

    @Override
    public VoteModel createVote(String s) {
        return new VoteModel(s);
    }

    @Override
    public PolicyModel createPolicy(String data) {
        return new PolicyModel(data);
    }

    @Override
    public LinkModel createLink(String s) {
        return new LinkModel(s);
    }

    @Override
    public SubscriptionModel createSubscription(String data) {
        return new SubscriptionModel(data);
    }
}
