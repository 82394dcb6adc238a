/*
 * Shows the current user's support conversations as a message timeline with a reply bar, or the
 * contact form while the entry holds no issues. show() stores the shared services and core in
 * static fields before starting the screen, and onCreate reads the user and entry from core, wires
 * the views, then lets showConversations choose between form and timeline. A valid form saves a
 * new issue, reloads the entry, rebuilds the history list and sends the description as the first
 * reply through sendReply, which stores the message and sends it on a background task. List and
 * timeline callbacks may arrive off the UI thread, so adapter refreshes are posted to it, and
 * MessagesAdapter draws whatever timeline.getItems() holds.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.helpshift.support.Faq;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The support conversation screen: the timeline of the user's conversations with a reply bar, or
 * the contact form while there is none; the smart-intent picker opens over it as a bottom sheet.
 * Opened with show(context, services, core, meta); meta, when given, goes with the first message of
 * the conversation the screen starts.
 */
public class ConversationActivity extends Activity implements BookView, ListHost, TimelineListener,
        SmartIntentListener, ContactFormListener, ActionHandler, FlowHost {
    /**
     * Static so the instance that show() starts can read what show() was given; every instance
     * shares these two until a later show() or a restart in onCreate overwrites them.
     */
    private static ServiceProvider services;
    private static CoreManager core;

    /**
     * Read once in onCreate from core's network monitor; startConversation and sendReply both act
     * on this user.
     */
    private UserRecord user;
    private ConversationEntry entry;
    /**
     * Stays null until showConversations finds at least one issue, and sendReply does nothing
     * while it is null.
     */
    private HistoryList list;
    private ConversationTimeline timeline;
    private ContactFormViewImpl contactForm;
    private SmartIntentPanel intentPanel;
    /**
     * The last action given to showIntents; onSearchTextChanged filters its intents, so it must be
     * set before search text arrives.
     */
    private Action intents;
    /**
     * Kept from onSheetReady so onPickerHidden can remove the same view from the root layout.
     */
    private View intentSheet;
    /**
     * Built with the instance, before onCreate creates the timeline; it only reads timeline when
     * the RecyclerView asks for rows.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new MessagesAdapter();

    /**
     * The statics are assigned before startActivity, so the new screen's onCreate finds them set;
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it. A null meta is
     * stored as a null extra, and sendReply then attaches null.
     */
    public static void show(Context context, ServiceProvider services, CoreManager core, String meta) {
        ConversationActivity.services = services;
        ConversationActivity.core = core;
        context.startActivity(new Intent(context, ConversationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("meta", meta));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (core == null) {
            // Recreated after the process was killed, without show(): the support SDK starts again.
            SessionManager session = HelpshiftHelper.start(this);
            // The restarted session supplies both shared objects that show() would otherwise have
            // set.
            services = session.config;
            core = session.getContainer();
        }
        setContentView(R.layout.hs__conversation_screen);
        user = core.getNetworkMonitor().getCurrentUser();
        // Read before showConversations, which decides the layout from this entry's issues.
        entry = core.getRealtimeManager().currentEntry();
        timeline = new ConversationTimeline(services, core);
        intentPanel = new SmartIntentPanel(this, this, true);
        // The screen passes itself as both listeners, so form events return to
        // onDescriptionChanged, onAttachmentSelected and the other form callbacks below.
        contactForm = new ContactFormViewImpl(this,
                (TextInputLayout) findViewById(R.id.hs__description_layout), (TextInputEditText) findViewById(R.id.hs__description),
                (TextInputLayout) findViewById(R.id.hs__username_layout), (TextInputEditText) findViewById(R.id.hs__username),
                (TextInputLayout) findViewById(R.id.hs__email_layout), (TextInputEditText) findViewById(R.id.hs__email),
                (ProgressBar) findViewById(R.id.hs__progress), (ImageView) findViewById(R.id.hs__screenshot_image),
                (TextView) findViewById(R.id.hs__screenshot_title), (TextView) findViewById(R.id.hs__screenshot_date),
                (CardView) findViewById(R.id.hs__screenshot_card), (ImageButton) findViewById(R.id.hs__screenshot_remove),
                findViewById(R.id.hs__attachment_container), this, this);
        RecyclerView messages = (RecyclerView) findViewById(R.id.hs__messages);
        messages.setLayoutManager(new LinearLayoutManager(this));
        messages.setAdapter(adapter);
        findViewById(R.id.hs__start_conversation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConversation();
            }
        });
        findViewById(R.id.hs__reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared even when sendReply ignores the text, such as blank input
                // or no history list yet.
                EditText input = (EditText) findViewById(R.id.hs__reply_input);
                sendReply(input.getText().toString());
                input.setText("");
            }
        });
        // Runs last because it reads entry and may build the list, which needs every field set
        // above.
        showConversations();
    }

    private void showConversations() {
        // With no issues the form shows and the timeline and reply bar hide; the early return
        // leaves list unbuilt, or as a previous call built it.
        boolean empty = entry.getIssues().isEmpty();
        findViewById(R.id.hs__contact_form).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.hs__messages).setVisibility(empty ? View.GONE : View.VISIBLE);
        findViewById(R.id.hs__reply_bar).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        // A new HistoryList is built on each call that finds issues; host, load, current mark,
        // view and listener are set before refresh, which reads the list.
        list = new HistoryList(services, core, user,
                new CachedSyncTask(services, user, new SyncManager(services, core, user, entry.getWriter()), 100), entry.getWriter());
        list.setHost(this);
        list.loadIssues();
        list.markCurrent();
        list.setBookView(this);
        list.registerListener(this);
        refresh();
    }

    private static String text(TextView view) {
        // Trimming means input of only spaces counts as empty in the checks of startConversation.
        return view.getText().toString().trim();
    }

    /**
     * Checks the contact form; a valid form gives its name and e-mail to the current user, syncs the
     * profile and starts a conversation whose first message is the description.
     */
    void startConversation() {
        String description = text((TextView) findViewById(R.id.hs__description));
        String name = text((TextView) findViewById(R.id.hs__username));
        String email = text((TextView) findViewById(R.id.hs__email));
        ValidatedInput.ValidationError descriptionError = null;
        ValidatedInput.ValidationError nameError = null;
        ValidatedInput.ValidationError emailError = null;
        // Only the first failing description rule is reported; with a minimum of 10, "Help me" (7
        // characters) passes the first two and gets LESS_THAN_MINIMUM_LENGTH.
        if (description.isEmpty()) {
            descriptionError = ValidatedInput.ValidationError.EMPTY;
        } else if (ValidatedInput.specialCharsPattern.matcher(description).matches()) {
            descriptionError = ValidatedInput.ValidationError.ONLY_SPECIAL_CHARACTERS;
        } else if (description.length() < services.getMinIssueChars()) {
            descriptionError = ValidatedInput.ValidationError.LESS_THAN_MINIMUM_LENGTH;
        }
        // Name and e-mail are optional, so each is checked only when filled in.
        if (!name.isEmpty() && ValidatedInput.specialCharsPattern.matcher(name).matches()) {
            nameError = ValidatedInput.ValidationError.ONLY_SPECIAL_CHARACTERS;
        }
        if (!email.isEmpty() && !InputValidator.isEmail(email)) {
            emailError = ValidatedInput.ValidationError.INVALID_EMAIL;
        }
        // All three results are passed on every attempt, null ones included, before the early
        // return.
        contactForm.showDescriptionError(descriptionError);
        contactForm.showUsernameError(nameError);
        contactForm.showEmailError(emailError, false);
        if (descriptionError != null || nameError != null || emailError != null) {
            return;
        }
        final SessionManager2 users = core.getNetworkMonitor();
        // Only filled-in fields overwrite the user's name or alias, and the profile sync runs on a
        // parallel task off the UI thread.
        if (!name.isEmpty()) {
            users.setName(user, name);
        }
        if (!email.isEmpty()) {
            users.setAlias(user, email);
        }
        core.executeParallel(new Task() {
            @Override
            public void run() {
                users.syncName(user);
            }
        });
        // The time is formatted once and parsed back, so the issue's text and parsed timestamps
        // come from the same instant.
        String now = DateFormatter.DEFAULT.format(new Date());
        Issue issue = new Issue(description, ConversationStatus.UNKNOWN, now, DateFormatter.parse(now), null, null, null, true,
                "issue", null);
        // A random UUID gives the locally saved issue a client key of its own before it is stored.
        issue.clientKey = UUID.randomUUID().toString();
        issue.lastModified = user.getUserId();
        services.getIssueStore().saveIssue(issue);
        contactForm.onRefresh();
        // Reload and layout switch come before sendReply, which returns at once while list is
        // still null.
        entry.load();
        showConversations();
        sendReply(description);
    }

    /**
     * Adds a user message to the current conversation and sends it in the background; a
     * conversation's first message carries the screen's meta.
     */
    void sendReply(String text) {
        if (list == null || text.trim().isEmpty()) {
            return;
        }
        // The message goes to the list's current issue and is linked to it by the issue's remote
        // id.
        final Issue issue = list.getCurrent();
        String now = DateFormatter.DEFAULT.format(new Date());
        final TextMessage message = new TextMessage(text, now, DateFormatter.parse(now), user.getName());
        message.parentId = issue.remoteId;
        // An issue with no events yet is getting its first message, and only that one carries the
        // meta extra.
        if (issue.events.isEmpty()) {
            message.meta = getIntent().getStringExtra("meta");
        }
        // The message is saved, observed by its issue and added to the issue's events on this
        // thread, before the background send starts.
        message.attach(core, services);
        services.getIssueStore().saveEvent(message);
        message.addObserver(issue);
        issue.events.add(message);
        core.executeParallel(new Task() {
            @Override
            public void run() {
                try {
                    // An ApiException's errorType is handed to the contact form on the UI thread,
                    // since the form works on views.
                    message.send(user, issue);
                } catch (final ApiException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactForm.onMessageReceived(e.errorType);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the smart-intent picker over the conversation.
     */
    public void showIntents(Action action) {
        // Kept so later search text can be matched against this action's intents.
        intents = action;
        intentPanel.showIntents(action);
    }

    // region ListHost

    @Override
    public void openItem(MessageListBase list, String issueId) {
        // The opened issue's id becomes the screen title.
        setTitle(issueId);
    }

    @Override
    public void refresh() {
        // Every issue's events are joined in list order into one flat list handed to the timeline
        // with the list's entries and its load-needed flag.
        List<Message3> messages = new ArrayList<>();
        for (Issue issue : list.getIssues()) {
            messages.addAll(issue.events);
        }
        timeline.setItems(list.toEntries(), messages, list.isLoadNeeded(), this);
        // A full redraw, so it must run on the UI thread; background callers reach it through
        // showResults.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isReady() {
        // Reports not ready once the screen is finishing.
        return !isFinishing();
    }

    // endregion

    // region BookView

    @Override
    public void showError(String code, String message) {
        // The code is ignored; only the message text is shown.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isLoading() {
        return findViewById(R.id.hs__progress).getVisibility() == View.VISIBLE;
    }

    @Override
    public void clearResults() {
        showProgress();
    }

    @Override
    public void showEmpty() {
        // Only the form is made visible; the message list and reply bar keep their state.
        findViewById(R.id.hs__contact_form).setVisibility(View.VISIBLE);
    }

    /**
     * A closed conversation takes no more replies.
     */
    @Override
    public void setSortOrder(final ConversationStatus status) {
        // Posted to the UI thread so it may be called from a background thread; the reply bar
        // hides for any status that isOpenStatus rejects.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.hs__reply_bar).setVisibility(TicketUtils.isOpenStatus(status) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showDetails(String path, String title) {
        try {
            // Opens the file through a file URI; when no app handles ACTION_VIEW, the title is
            // toasted instead.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(path))));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showResults(List<Issue> results, boolean refreshing) {
        // The passed results and flag are not read; the timeline is rebuilt from list on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                refresh();
            }
        });
    }

    @Override
    public void setBusy(boolean busy) {
        contactForm.setProgressVisible(busy);
    }

    @Override
    public void hideProgress() {
        contactForm.hideProgress();
    }

    @Override
    public void showProgress() {
        contactForm.showProgress();
    }

    @Override
    public void refreshList() {
        // Like the other change callbacks below, this falls back to a full redraw through
        // onUpdated.
        onUpdated();
    }

    @Override
    public void focusSearch() {
        findViewById(R.id.hs__reply_input).requestFocus();
    }

    @Override
    public void onReplaced(Message3 item) {
        onUpdated();
    }

    @Override
    public void onAdded(Message3 item) {
        // Single items and batches go to the timeline as they come rather than through a full
        // refresh.
        timeline.addItem(item);
    }

    @Override
    public void onAddedAll(Collection<? extends Message3> items) {
        timeline.appendItems(items);
    }

    // endregion

    // region TimelineListener

    @Override
    public void onReset() {
        onUpdated();
    }

    @Override
    public void onRangeRemoved(int start, int count) {
        onUpdated();
    }

    @Override
    public void onHasNewer() {
    }

    @Override
    public void onRangeInserted(int position, int count) {
        // Position and count are not used; onUpdated redraws every row.
        onUpdated();
    }

    @Override
    public void onUpdated() {
        // Posted because list and timeline callbacks may come from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNoNewer() {
    }

    // endregion

    // region SmartIntentListener

    @Override
    public void onSheetReady(View view, int peekHeight) {
        // The sheet is laid over the conversation inside the root FrameLayout.
        intentSheet = view;
        ((FrameLayout) findViewById(R.id.hs__conversation_root)).addView(view);
    }

    @Override
    public void onCloseRequested() {
        intentPanel.onDismissed(true);
    }

    @Override
    public void onPickerHidden() {
        ((FrameLayout) findViewById(R.id.hs__conversation_root)).removeView(intentSheet);
    }

    /**
     * Shows the intents whose label holds the text, or all of them for empty text.
     */
    @Override
    public void onSearchTextChanged(CharSequence charSequence) {
        // Matching is case-insensitive and by substring: the query "pay" matches the label
        // "Payment failed". Empty text restores the action's full intent list.
        String query = charSequence.toString().trim().toLowerCase();
        if (query.isEmpty()) {
            intentPanel.showState(intents);
            return;
        }
        List<IntentEvent> found = new ArrayList<>();
        for (IntentEvent event : intents.intents) {
            if (event.label.toLowerCase().contains(query)) {
                found.add(event);
            }
        }
        // No match shows the empty-result state with the empty list; otherwise the matches are
        // shown as a search state.
        intentPanel.showState(found.isEmpty() ? new EmptyResultState(intents.title, intents.hint, found)
                : new SearchState(intents.title, intents.hint, found));
        intentPanel.updateSendState(true, true);
    }

    @Override
    public void onArticleSelected(ArticleEvent articleEvent) {
        // Picking an article or a section only copies its label into the input; nothing is sent
        // yet.
        intentPanel.setInputText(articleEvent.label);
    }

    @Override
    public void onSectionSelected(SectionEvent sectionEvent) {
        intentPanel.setInputText(sectionEvent.label);
    }

    @Override
    public void onContactSelected(ContactEvent contactEvent) {
        // Choosing contact closes the sheet and moves focus to the reply field.
        intentPanel.onDismissed(true);
        focusSearch();
    }

    @Override
    public void onSendRequested() {
        String text = intentPanel.getInputText();
        // Blank input keeps the sheet open with an error; otherwise the sheet closes before the
        // text goes through sendReply.
        if (text == null || text.trim().isEmpty()) {
            intentPanel.showError();
            return;
        }
        intentPanel.onDismissed(true);
        sendReply(text);
    }

    @Override
    public void onSheetCollapsed() {
    }

    @Override
    public void onSheetExpanded() {
    }

    // endregion

    // region FlowHost

    @Override
    public void showBundleFlow(Bundle config, boolean addToBackStack) {
        // Starts another conversation screen with the bundle as its extras; the back-stack flag is
        // not used, and the new screen finds the static services and core already set.
        startActivity(new Intent(this, ConversationActivity.class).putExtras(config));
    }

    @Override
    public void showFlowList(int titleResId, List<FlowItem> items, boolean addToBackStack) {
        showFlowListWithTitle(getString(titleResId), items, addToBackStack);
    }

    /**
     * The entries in a dialog; picking one opens it.
     */
    @Override
    public void showFlowListWithTitle(String title, final List<FlowItem> items, boolean addToBackStack) {
        // Titles keep the order of items, so the index the dialog reports picks the matching entry
        // to open.
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(this).setTitle(title).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.get(which).open();
            }
        }).show();
    }

    @Override
    public void showBundleFlowWithCustomContactUs(Bundle config, boolean addToBackStack, List customContactUsFlows) {
        // The custom contact-us flows are ignored and the bundle opens like any other.
        showBundleFlow(config, addToBackStack);
    }

    // endregion

    // region ContactFormListener, ActionHandler

    @Override
    public void onFaqsSelected(ArrayList<Faq> items) {
    }

    @Override
    public void onDescriptionChanged() {
        // Any edit of the description clears its error from the last attempt.
        contactForm.clearDescriptionError();
    }

    @Override
    public void onAttachmentSelected(Notice notice) {
        contactForm.showAttachment(notice);
    }

    @Override
    public void onScreenshotRemoved() {
        contactForm.hideScreenshotPreview();
    }

    @Override
    public void onScreenshotAdded() {
    }

    @Override
    public void handleAction(ConversationAction conversationAction, boolean enabled) {
        // Only START_NEW_CONVERSATION is handled: it enables or disables the form's start button.
        if (conversationAction == ConversationAction.START_NEW_CONVERSATION) {
            findViewById(R.id.hs__start_conversation).setEnabled(enabled);
        }
    }

    // endregion

    /**
     * One row a timeline item: the text with its time, an attachment's name and size (a tap
     * downloads or opens it), a divider's date. Incoming rows sit left on grey, the user's right
     * on blue.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is one plain TextView, full width and as tall as its text, with a single
            // view type.
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(24, 16, 24, 16);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes the timeline's current items, the same list getItemCount
            // measures.
            final Message3 message = timeline.getItems().get(position);
            TextView view = (TextView) holder.itemView;
            // Rows are recycled, so a listener from an attachment row is cleared first; only
            // attachment rows set one again.
            view.setOnClickListener(null);
            view.setGravity(message.isIncoming ? Gravity.START : Gravity.END);
            // System messages get no background; others are grey when incoming and blue when the
            // user's.
            view.setBackgroundColor(message instanceof SystemMessage ? Color.TRANSPARENT
                    : message.isIncoming ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.rgb(0xD6, 0xE9, 0xFF));
            if (message instanceof DateDividerMessage) {
                view.setText(((DateDividerMessage) message).formatDate());
            } else if (message instanceof AttachmentMessage) {
                final AttachmentMessage attachment = (AttachmentMessage) message;
                // An admin attachment shows its own size label; any other attachment formats its
                // file size.
                view.setText(attachment.fileName + " (" + (attachment instanceof AdminAttachment
                        ? ((AdminAttachment) attachment).getSizeLabel() : attachment.formatFileSize()) + ")");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap hands the attachment to the history list's bind.
                        list.bind(attachment);
                    }
                });
            } else if (message instanceof SystemMessage) {
                view.setText(message.body);
            } else {
                // Plain messages show the body with the formatted subtitle on a second line.
                view.setText(message.body + "\n" + message.formatSubtitle());
            }
        }

        @Override
        public int getItemCount() {
            // Before the timeline has items the list shows no rows.
            return timeline.getItems() == null ? 0 : timeline.getItems().size();
        }
    }
}
