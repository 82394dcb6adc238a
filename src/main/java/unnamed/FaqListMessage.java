/*
 * Admin message carrying FAQ suggestions (id, title and URL each), a message id, a publish id and
 * a read flag. markFaqRead records the publish id on the first call that finds it empty, saves the
 * message, and sends a read receipt if the message is still unread. sendReadReceipt posts to
 * /faqs_suggestion_read/ through an interceptor chain and marks the message read on success or on
 * a non-retriable error. Each change to the publish id or the read flag is saved through the issue
 * store. Copies go through copyFaq, which copies the item list with MessageListUtils.copyList,
 * while copyFrom takes only the other message's list.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class FaqListMessage extends AdminTextMessage {
    public List<FaqItem> items;
    public final String messageId2;
    public String publishId;
    public boolean isRead2;

    public static final class FaqItem implements Copyable {
        public final String itemId;
        public final String itemTitle;
        public final String itemUrl;

        public FaqItem(String str, String str2, String str3) {
            this.itemId = str;
            this.itemTitle = str2;
            this.itemUrl = str3;
        }

        private FaqItem(FaqItem faqItem) {
            this.itemId = faqItem.itemId;
            this.itemTitle = faqItem.itemTitle;
            this.itemUrl = faqItem.itemUrl;
        }

        @Override
        public Object copy() {
            return copyItem();
        }

        public FaqItem copyItem() {
            return new FaqItem(this);
        }
    }

    /**
     * The short constructors start unread with an empty publish id; the nine-argument overload
     * then overwrites both from z and str6.
     */
    public FaqListMessage(String str, String str2, String str3, long j, String str4, List<FaqItem> list, String str5) {
        super(str, str2, str3, j, str4, MessageType.FAQ_LIST);
        this.isRead2 = false;
        this.publishId = "";
        this.items = list;
        this.messageId2 = str5;
    }

    public FaqListMessage(String str, String str2, String str3, long j, String str4, List<FaqItem> list, String str5, boolean z, String str6) {
        super(str, str2, str3, j, str4, MessageType.FAQ_LIST);
        this.isRead2 = false;
        this.publishId = "";
        this.items = list;
        this.isRead2 = z;
        this.publishId = str6;
        this.messageId2 = str5;
    }

    FaqListMessage(String str, String str2, String str3, long j, String str4, List<FaqItem> list, String str5, MessageType messageType) {
        super(str, str2, str3, j, str4, messageType);
        this.isRead2 = false;
        this.publishId = "";
        this.items = list;
        this.messageId2 = str5;
    }

    protected FaqListMessage(FaqListMessage faqListMessage) {
        super(faqListMessage);
        // The defaults are set first and then replaced by the source's read flag and publish id,
        // so the copy keeps its read state.
        this.isRead2 = false;
        this.publishId = "";
        this.items = MessageListUtils.copyList(faqListMessage.items);
        this.isRead2 = faqListMessage.isRead2;
        this.publishId = faqListMessage.publishId;
        this.messageId2 = faqListMessage.messageId2;
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        if (message instanceof FaqListMessage) {
            // Only the item list is merged; the read flag, publish id and message id stay
            // unchanged.
            this.items = ((FaqListMessage) message).items;
        }
    }

    /**
     * The body runs only while publishId is empty. For example, a first call with str2 "p1" stores
     * and saves it, then sends the receipt if the message is unread; a later call does nothing. If
     * str2 is empty, the id stays empty and sendReadReceipt does nothing.
     */
    public void markFaqRead(TextProvider textProvider, UserRecord userRecord, String str, String str2) {
        if (StringUtils.isEmpty(this.publishId)) {
            if (StringUtils.isEmpty(this.publishId)) {
                this.publishId = str2;
                this.session.getIssueStore().saveEvent(this);
            }
            // The publish id must be stored first, because sendReadReceipt does nothing while it
            // is empty.
            if (isUnread()) {
                sendReadReceipt(textProvider, userRecord);
            }
        }
    }

    public void sendReadReceipt(TextProvider textProvider, UserRecord userRecord) {
        if (!StringUtils.isEmpty(this.publishId)) {
            Map buildAuthParamsFromIdentity = AuthParams2.buildAuthParamsFromIdentity(userRecord);
            // A selectable provider sends its title as preissue_id; any other provider sends its
            // subtitle as issue_id.
            if (textProvider.isSelectable()) {
                buildAuthParamsFromIdentity.put("preissue_id", textProvider.getTitle());
            } else {
                buildAuthParamsFromIdentity.put("issue_id", textProvider.getSubtitle());
            }
            buildAuthParamsFromIdentity.put("message_id", this.serverId);
            buildAuthParamsFromIdentity.put("faq_publish_id", this.publishId);
            // Layers from the inside out: the POST, caching keyed by this endpoint and serverId,
            // timestamp retry, non-retriable handling, and status-code handling outermost.
            Interceptor interceptor = new StatusCodeInterceptor(new NonRetriableInterceptor(new TimestampRetryHandler(new CacheInterceptor(new PostRequest("/faqs_suggestion_read/", this.appContext, this.session), this.session, createCallback(), "/faqs_suggestion_read/", this.serverId), this.session)));
            try {
                interceptor.execute(new RequestSession(buildAuthParamsFromIdentity));
                markAsRead();
            } catch (ApiException e) {
                // A NON_RETRIABLE error still marks the message read, so it is not left unread;
                // any other ApiException leaves the flag unchanged and is rethrown.
                if (e.errorType != ApiErrorCode.NON_RETRIABLE) {
                    throw e;
                }
                markAsRead();
            }
        }
    }

    public boolean isUnread() {
        return !this.isRead2;
    }

    /**
     * Each read mark is saved to the issue store at once, so the flag survives a reload.
     */
    private void markAsRead() {
        this.isRead2 = true;
        this.session.getIssueStore().saveEvent(this);
    }

    @Override
    public Object copyObject() {
        return copyFaq();
    }

    @Override
    public AdminTextMessage copy2() {
        return copyFaq();
    }

    public FaqListMessage copyFaq() {
        return new FaqListMessage(this);
    }

    @Override
    public Message3 copy() {
        return copyFaq();
    }
}
