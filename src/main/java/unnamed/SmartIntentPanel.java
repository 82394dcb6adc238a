/*
 * Drives a bottom-sheet picker of smart intents: showIntents inflates the sheet, wires every view
 * and listener and hands the view to the SmartIntentListener, after which showState switches
 * between four Form kinds (the initial Action list, an expanded list, search results and an empty
 * result). Bottom sheet callbacks swap the collapsed and expanded headers as the sheet slides and
 * dim the background, while typing, button taps, item choices and sheet state changes flow back
 * out through the listener. currentState is the shared gate: showIntents must run first, and once
 * onDismissed clears it the send, input and error methods do nothing or return null.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.helpshift.support.conversations.smartintent.SmartIntentBottomSheetBehavior;
import com.helpshift.support.conversations.smartintent.SmartIntentsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmartIntentPanel implements ItemView, SmartIntentsListAdapter.cG {
    private View backgroundDimView;
    private View collapsedHeaderContainer;
    private TextView collapsedHeaderText;
    private View collapsedShadow;
    private Context context;
    private View expandedHeaderContainer;
    private TextView expandedHeaderText;
    private View expandedShadow;
    /**
     * Set by the caller; the Action and ListState screens pass its negation to the behavior's cG,
     * while search and empty-result screens always pass false.
     */
    private boolean expandable;
    private ImageView headerExpandButton;
    private EditText editText;
    private TextView errorTextView;
    private TextView emptySearchResultView;
    private RecyclerView recyclerView;
    /**
     * Last Form shown; null before showIntents finishes and after onDismissed, which makes
     * hasState false and turns the input, send and error methods into no-ops.
     */
    private Form currentState;
    private SmartIntentsListAdapter adapter;
    /**
     * Used for the first display and after each item choice in cG; backClickListener sets
     * layoutFromLeftAnimation instead.
     */
    private LayoutAnimationController listEnterAnimation;
    private LayoutAnimationController layoutFromLeftAnimation;
    private ImageButton sendButton;
    private View scrollableViewContainer;
    /**
     * Loaded only in showIntents, so onDismissed checks it for null in case dismissal comes first.
     */
    private Animation slideDownAnimation;
    private SmartIntentListener listener;
    private ImageView collapseButton;
    private ImageView crossButton;
    /**
     * Back action for the collapse button while in search mode: it sets the from-left layout
     * animation before asking the owner to close, so whatever the recycler lays out next plays
     * that animation rather than listEnterAnimation.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SmartIntentPanel.this.recyclerView.setLayoutAnimation(SmartIntentPanel.this.layoutFromLeftAnimation);
            SmartIntentPanel.this.listener.onCloseRequested();
        }
    };
    /**
     * Collapse action; showSearchState swaps it off the collapse button for backClickListener, and
     * showExpandedList puts it back.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SmartIntentPanel.this.collapsePicker();
        }
    };

    /**
     * Only stores collaborators; no view exists until showIntents, which every other method except
     * the hasState-guarded ones and onDismissed depends on.
     */
    public SmartIntentPanel(Context context, SmartIntentListener listener, boolean expandable) {
        this.context = context;
        this.listener = listener;
        this.expandable = expandable;
    }

    @Override
    public void showIntents(Action action) {
        // Inflated with no parent and not attached here; it reaches the owner only through
        // listener.onSheetReady below.
        View view = LayoutInflater.from(this.context).inflate(R.layout.hs__smart_intents_container, null, false);
        this.scrollableViewContainer = view.findViewById(R.id.hs__si_scrollable_view_container);
        this.backgroundDimView = view.findViewById(R.id.hs__si_background_dim_view);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this.context, R.anim.hs__slide_up);
        // onDismissed plays slideDownAnimation on this same container when dismissal is animated.
        this.scrollableViewContainer.startAnimation(slideUpAnimation);
        this.collapsedHeaderContainer = view.findViewById(R.id.hs__si_header_collapsed_view_container);
        this.collapsedShadow = view.findViewById(R.id.hs__si_collapsed_shadow);
        this.collapsedHeaderText = (TextView) view.findViewById(R.id.hs__si_header_collapsed_text);
        this.headerExpandButton = (ImageView) view.findViewById(R.id.hs__si_header_expand_button);
        this.expandedHeaderContainer = view.findViewById(R.id.hs__si_header_expanded_view_container);
        this.expandedShadow = view.findViewById(R.id.hs__si_header_expanded_shadow);
        this.expandedHeaderText = (TextView) view.findViewById(R.id.hs__si_header_expanded_text);
        this.collapseButton = (ImageView) view.findViewById(R.id.hs__si_header_collapse_button);
        this.crossButton = (ImageView) view.findViewById(R.id.hs__si_header_cross_button);
        this.emptySearchResultView = (TextView) view.findViewById(R.id.hs__si_empty_search_result_view);
        this.slideDownAnimation = AnimationUtils.loadAnimation(this.context, R.anim.hs__slide_down);
        this.listEnterAnimation = AnimationUtils.loadLayoutAnimation(this.context, R.anim.hs__smart_intent_layout_from_right);
        this.layoutFromLeftAnimation = AnimationUtils.loadLayoutAnimation(this.context, R.anim.hs__smart_intent_layout_from_left);
        // Start in the collapsed arrangement: collapsed header VISIBLE (0), expanded header GONE
        // (8).
        this.collapsedHeaderContainer.setVisibility(0);
        this.expandedHeaderContainer.setVisibility(8);
        this.editText = (EditText) view.findViewById(R.id.hs__si_edit_text_view);
        this.errorTextView = (TextView) view.findViewById(R.id.hs__si_error_reply_text_view);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.hs__si_intents_recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // The adapter gets its own copy of the intents; each state method later hands it a fresh
        // copy too, so the adapter never holds a Form's list itself.
        List<IntentEvent> events = new ArrayList<>(action.intents);
        this.adapter = new SmartIntentsListAdapter(events, this);
        // Set before the adapter so the first population of the list plays listEnterAnimation.
        this.recyclerView.setLayoutAnimation(this.listEnterAnimation);
        this.recyclerView.setAdapter(this.adapter);
        this.sendButton = (ImageButton) view.findViewById(R.id.hs__si_send_button_view);
        // Mirror the send icon horizontally for right-to-left layouts.
        if (ViewVisibilityUtils.isRtl(this.expandedHeaderContainer)) {
            this.sendButton.setRotationY(180.0f);
        }
        int inputSendIcon = ViewAlphaUtils.getResourceIdFromAttr(this.context, R.attr.hs__messageSendIcon);
        // mutate() gives this button its own drawable state, so the alpha and tint changes in
        // enable/disableSendButton do not carry over to other users of the same resource.
        this.sendButton.setImageDrawable(this.context.getResources().getDrawable(inputSendIcon).mutate());
        // The button starts disabled until updateSendState enables it.
        disableSendButton();
        // Both shadows share one color and differ only in gradient direction: bottom-to-top for
        // the collapsed shadow, top-to-bottom for the expanded one.
        int shadowColor = ContextCompat.getColor(this.context, R.color.hs__color_40000000);
        DrawableTinter.setGradientShadow(this.collapsedShadow, shadowColor, 0, GradientDrawable.Orientation.BOTTOM_TOP);
        DrawableTinter.setGradientShadow(this.expandedShadow, shadowColor, 0, GradientDrawable.Orientation.TOP_BOTTOM);
        // For example, 3 intents give 112 + 3 * 64 = 304dp, limited to half the screen height.
        int peekHeight = peekHeightFor(action.intents.size());
        // Requires the inflated layout to give the scrollable container a
        // SmartIntentBottomSheetBehavior; otherwise BottomSheetBehavior.from throws or the cast
        // fails.
        SmartIntentBottomSheetBehavior behavior = getBehavior();
        behavior.setPeekHeight(peekHeight);
        // From here on, sheet movement drives onSheetStateChanged and onSheetSlide.
        behavior.setBottomSheetCallback(createSheetCallback());
        // The owner receives the view with the same peek height the behavior was given.
        this.listener.onSheetReady(view, peekHeight);
        showIntentsList(action);
        addEditListeners();
        // Assigned only after the list is shown and listeners are wired, so hasState stays false
        // throughout this setup.
        this.currentState = action;
    }

    private void addEditListeners() {
        // Forwards every non-null text change as a search update, including changes made by
        // setInputText through setText.
        this.editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null) {
                    SmartIntentPanel.this.listener.onSearchTextChanged(charSequence);
                }
            }
        });
        this.editText.setClickable(true);
        this.editText.setFocusable(true);
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                SmartIntentPanel.this.updateFocus(hasFocus);
            }
        });
        // A tap on a field that already has focus fires no focus change, so the click listener
        // also expands the sheet for that case.
        this.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartIntentPanel.this.updateFocus(true);
            }
        });
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 4 is the send IME action and 3 the search action, matching the IME options
                // updateSendState sets; search re-sends the current text as a search update and
                // closes the keyboard.
                if (actionId == 4) {
                    SmartIntentPanel.this.listener.onSendRequested();
                } else if (actionId == 3) {
                    SmartIntentPanel.this.listener.onSearchTextChanged(SmartIntentPanel.this.editText.getText());
                    SmartIntentPanel.this.hideKeyboard();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        this.headerExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartIntentPanel.this.expandPicker();
            }
        });
        // The collapse button starts with the collapse action; showSearchState later swaps it for
        // backClickListener.
        this.collapseButton.setOnClickListener(this.headerClickListener);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartIntentPanel.this.listener.onSendRequested();
            }
        });
        // The cross button is visible only in the empty-result screen, where it replaces the
        // collapse button.
        this.crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartIntentPanel.this.listener.onCloseRequested();
            }
        });
        // Tapping anywhere on the collapsed header expands the sheet, same as the expand button.
        this.collapsedHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartIntentPanel.this.expandPicker();
            }
        });
    }

    /**
     * Gaining focus expands the sheet (state 3); losing it only hides the keyboard and leaves the
     * sheet where it is.
     */
    private void updateFocus(boolean hasFocus) {
        if (hasFocus) {
            getBehavior().setState(3);
        } else {
            hideKeyboard();
        }
    }

    /**
     * The header is switched together with the sheet state, so it already matches before slide
     * callbacks arrive; 3 is the expanded state and 4 the collapsed one in collapsePicker.
     */
    private void expandPicker() {
        showExpandedHeader();
        getBehavior().setState(3);
    }

    private void collapsePicker() {
        showCollapsedHeader();
        getBehavior().setState(4);
    }

    /**
     * Resets the panel to the initial collapsed list for an Action: both headers take the action's
     * title, the collapsed one is shown, the list shows a copy of the intents, and the sheet is
     * collapsed if it is not already.
     */
    private void showIntentsList(Action action) {
        hideKeyboard();
        this.expandedHeaderContainer.setVisibility(8);
        this.collapsedHeaderContainer.setVisibility(0);
        this.collapsedHeaderText.setText(action.title);
        // Brings back the collapsed shadow, which onSheetSlide makes INVISIBLE once the offset
        // passes 0.1.
        ViewAnimator.animateShow(this.collapsedShadow, 0);
        this.expandedHeaderText.setText(action.title);
        this.recyclerView.setVisibility(0);
        List<IntentEvent> events = new ArrayList<>(action.intents);
        this.adapter.cG(events);
        this.editText.setHint(action.hint);
        SmartIntentBottomSheetBehavior behaviour = getBehavior();
        if (behaviour.getState() != 4) {
            behaviour.setState(4);
        }
        DrawableTinter.tintWithAttrColor(this.context, this.headerExpandButton.getDrawable(), 16842806);
        if (this.expandable) {
            behaviour.cG(false);
        } else {
            behaviour.cG(true);
        }
        // Accessibility description for the collapsed header, formatted with the action title.
        String expandInfoText = this.context.getResources().getString(R.string.hs__picker_options_expand_header_voice_over, action.title);
        this.collapsedHeaderContainer.setContentDescription(expandInfoText);
    }

    /**
     * Animates only when the headers are not already collapsed (collapsed visible, expanded
     * hidden); onSheetSlide calls this on every slide step at or below 0.3, so without the check
     * the animations would restart each step.
     */
    private void showCollapsedHeader() {
        if (!ViewVisibilityUtils.isVisible(this.collapsedHeaderContainer) || !ViewVisibilityUtils.isHidden(this.expandedHeaderContainer)) {
            ViewAnimator.animateShow(this.collapsedHeaderContainer, 0);
            ViewAnimator.animateHide(this.expandedHeaderContainer, 0);
        }
    }

    /**
     * Shows a ListState fully expanded: expanded header with the collapse button at rotation 0 and
     * its collapse action restored after any search swap, cross button and empty-result text
     * hidden, list refreshed from a copy of the items, and the sheet expanded if needed.
     */
    private void showExpandedList(ListState listState) {
        this.collapsedHeaderContainer.setVisibility(8);
        this.expandedHeaderContainer.setVisibility(0);
        this.collapseButton.setVisibility(0);
        this.collapseButton.setOnClickListener(this.headerClickListener);
        ViewAnimator.animateRotation(this.collapseButton, 100, 0.0f);
        this.crossButton.setVisibility(8);
        this.emptySearchResultView.setVisibility(8);
        this.expandedHeaderText.setText(listState.title);
        DrawableTinter.tintWithAttrColor(this.context, this.collapseButton.getDrawable(), 16842806);
        this.recyclerView.setVisibility(0);
        List<IntentEvent> events = new ArrayList<>(listState.items);
        this.adapter.cG(events);
        this.editText.setHint(listState.hint);
        SmartIntentBottomSheetBehavior behavior = getBehavior();
        if (behavior.getState() != 3) {
            behavior.setState(3);
        }
        if (this.expandable) {
            behavior.cG(false);
        } else {
            behavior.cG(true);
        }
        String expandInfoText = this.context.getString(R.string.hs__picker_options_list_collapse_btn_voice_over);
        this.collapseButton.setContentDescription(expandInfoText);
    }

    /**
     * Same guard as showCollapsedHeader in the opposite direction; the collapse button turns back
     * to 0 degrees, its orientation for collapsing.
     */
    private void showExpandedHeader() {
        if (!ViewVisibilityUtils.isHidden(this.collapsedHeaderContainer) || !ViewVisibilityUtils.isVisible(this.expandedHeaderContainer)) {
            ViewAnimator.animateHide(this.collapsedHeaderContainer, 0);
            ViewAnimator.animateShow(this.expandedHeaderContainer, 0);
            ViewAnimator.animateRotation(this.collapseButton, 100, 0.0f);
        }
    }

    /**
     * Expanded layout for search results: the collapse button becomes a back button by taking
     * backClickListener and turning 90 degrees, or -90 in right-to-left layouts.
     */
    private void showSearchState(SearchState searchState) {
        this.collapsedHeaderContainer.setVisibility(8);
        this.expandedHeaderContainer.setVisibility(0);
        this.collapseButton.setVisibility(0);
        this.crossButton.setVisibility(8);
        this.emptySearchResultView.setVisibility(8);
        this.expandedHeaderText.setText(searchState.title);
        this.collapseButton.setOnClickListener(this.backClickListener);
        ViewAnimator.animateRotation(this.collapseButton, 100, ViewVisibilityUtils.isRtl(this.expandedHeaderContainer) ? -90.0f : 90.0f);
        DrawableTinter.tintWithAttrColor(this.context, this.collapseButton.getDrawable(), 16842806);
        this.recyclerView.setVisibility(0);
        List<IntentEvent> events = new ArrayList<>(searchState.items);
        this.adapter.cG(events);
        this.editText.setHint(searchState.hint);
        SmartIntentBottomSheetBehavior behavior = getBehavior();
        if (behavior.getState() != 3) {
            behavior.setState(3);
        }
        behavior.cG(false);
        String expandInfoText = this.context.getString(R.string.hs__picker_search_edit_back_btn_voice_over);
        this.collapseButton.setContentDescription(expandInfoText);
    }

    /**
     * Slide-time counterpart of showSearchState's header setup, used by onSheetSlide while the
     * current state is a SearchState so the button keeps its back rotation instead of returning to
     * 0.
     */
    private void showSearchHeader() {
        if (!ViewVisibilityUtils.isHidden(this.collapsedHeaderContainer) || !ViewVisibilityUtils.isVisible(this.expandedHeaderContainer)) {
            ViewAnimator.animateHide(this.collapsedHeaderContainer, 0);
            ViewAnimator.animateShow(this.expandedHeaderContainer, 0);
            ViewAnimator.animateRotation(this.collapseButton, 100, ViewVisibilityUtils.isRtl(this.expandedHeaderContainer) ? -90.0f : 90.0f);
        }
    }

    /**
     * Expanded layout where the cross button replaces the collapse button and sends a close
     * request.
     */
    private void showEmptySearchResult(EmptyResultState emptySearchResultState) {
        this.collapsedHeaderContainer.setVisibility(8);
        this.expandedHeaderContainer.setVisibility(0);
        this.collapseButton.setVisibility(8);
        this.crossButton.setVisibility(0);
        this.expandedHeaderText.setText(emptySearchResultState.title);
        DrawableTinter.tintWithAttrColor(this.context, this.crossButton.getDrawable(), 16842806);
        List<IntentEvent> intentEvents = emptySearchResultState.items;
        // With no items the hint becomes the message text and the list turns INVISIBLE (4),
        // keeping its space where GONE would remove it; otherwise the message is removed and the
        // list shows a copy of the items.
        if (CollectionUtils.isEmpty(intentEvents)) {
            this.emptySearchResultView.setVisibility(0);
            this.emptySearchResultView.setText(emptySearchResultState.hint);
            this.recyclerView.setVisibility(4);
        } else {
            this.emptySearchResultView.setVisibility(8);
            this.recyclerView.setVisibility(0);
            List<IntentEvent> events = new ArrayList<>(intentEvents);
            this.adapter.cG(events);
        }
        SmartIntentBottomSheetBehavior behavior = getBehavior();
        if (behavior.getState() != 3) {
            behavior.setState(3);
        }
        behavior.cG(false);
    }

    /**
     * Routes the behavior's callback to the two private handlers below.
     */
    private BottomSheetBehavior.BottomSheetCallback createSheetCallback() {
        return new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                SmartIntentPanel.this.onSheetStateChanged(newState);
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                SmartIntentPanel.this.onSheetSlide(slideOffset);
            }
        };
    }

    /**
     * Only expanded (3) and collapsed (4) are reported; dragging, settling and every other state
     * are ignored.
     */
    private void onSheetStateChanged(int newState) {
        switch (newState) {
            case 3:
                this.listener.onSheetExpanded();
                return;
            case 4:
                this.listener.onSheetCollapsed();
                return;
            default:
                return;
        }
    }

    /**
     * Runs on each slide step with the behavior's offset: above 0.1 the collapsed shadow becomes
     * INVISIBLE, above 0.3 the search or expanded header replaces the collapsed one, and at
     * exactly 0.3 or below the collapsed header returns. The dim view blends from transparent (0)
     * to opaque black by the offset, so 0.5 gives roughly half-opaque black and 0 leaves it fully
     * transparent.
     */
    private void onSheetSlide(float slideOffset) {
        if (slideOffset > 0.1d) {
            this.collapsedShadow.setVisibility(4);
        }
        if (slideOffset > 0.3d) {
            if (isSearchState()) {
                showSearchHeader();
            } else {
                showExpandedHeader();
            }
        } else {
            showCollapsedHeader();
        }
        int backgroundColor = ColorUtils.blendARGB(0, ViewCompat.MEASURED_STATE_MASK, slideOffset);
        this.backgroundDimView.setBackgroundColor(backgroundColor);
    }

    // Header of 112dp plus 64dp per entry, capped at half the screen height.
    private int peekHeightFor(int entrySize) {
        int peekHeight = Math.min((int) DensityUtils.dpToPx(this.context, (float) (112 + (64 * entrySize))), DisplayUtil.getScreenHeight(this.context) / 2);
        return peekHeight;
    }

    @Override
    public void onDismissed(boolean animate) {
        this.currentState = null;
        if (animate && this.scrollableViewContainer != null && this.slideDownAnimation != null) {
            this.scrollableViewContainer.startAnimation(this.slideDownAnimation);
        }
        this.listener.onPickerHidden();
    }

    @Override
    public void showState(Form state) {
        this.currentState = state;
        if (state instanceof ListState) {
            showExpandedList((ListState) state);
        } else if (state instanceof Action) {
            showIntentsList((Action) state);
        } else if (state instanceof SearchState) {
            showSearchState((SearchState) state);
        } else if (state instanceof EmptyResultState) {
            showEmptySearchResult((EmptyResultState) state);
        }
    }

    @Override
    public void updateSendState(boolean showSend, boolean isEnabled) {
        if (hasState()) {
            if (showSend) {
                this.sendButton.setVisibility(0);
                this.editText.setImeOptions(4);
            } else {
                this.sendButton.setVisibility(8);
                this.editText.setImeOptions(3);
            }
            if (isEnabled) {
                enableSendButton();
            } else {
                disableSendButton();
            }
        }
    }

    @Override
    public String getInputText() {
        if (!hasState()) {
            return null;
        }
        String inputText = this.editText.getText().toString();
        return inputText;
    }

    @Override
    public void setInputText(String text) {
        if (hasState() && !StringUtils.isEqual(text, this.editText.getText().toString())) {
            this.editText.setText(text);
            this.editText.setSelection(this.editText.getText().length());
        }
    }

    @Override
    public void hideError() {
        if (hasState()) {
            this.errorTextView.setVisibility(8);
        }
    }

    @Override
    public void showError() {
        // In landscape (orientation 2) the error appears in a cancelable dialog whose positive
        // button just cancels it; otherwise it shows in the inline error view, which hideError
        // hides again.
        if (hasState()) {
            boolean isLandscape = this.scrollableViewContainer.getResources().getConfiguration().orientation == 2;
            Resources resources = this.context.getResources();
            String errorMessage = resources.getString(R.string.hs__conversation_detail_error);
            if (isLandscape) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
                alertDialogBuilder.setTitle(resources.getString(R.string.hs__landscape_input_validation_dialog_title));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setMessage(errorMessage);
                alertDialogBuilder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                this.errorTextView.setText(errorMessage);
                this.errorTextView.setVisibility(0);
            }
        }
    }

    /**
     * Fetched from the scrollable container on every call, so it needs showIntents to have
     * inflated that container first.
     */
    public SmartIntentBottomSheetBehavior getBehavior() {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(this.scrollableViewContainer);
        return (SmartIntentBottomSheetBehavior) behavior;
    }

    /**
     * Full alpha (255) with the enabled tint; disableSendButton instead reads the alpha from the
     * theme's disabled-alpha attribute.
     */
    private void enableSendButton() {
        this.sendButton.setEnabled(true);
        ViewAlphaUtils.setImageAlpha(this.sendButton, 255);
        ViewAlphaUtils.applyEnabledTint(this.context, this.sendButton.getDrawable(), true);
    }

    private void disableSendButton() {
        this.sendButton.setEnabled(false);
        int disabledSendButtonAlpha = ViewAlphaUtils.getIntFromAttr(this.context, R.attr.hs__reply_button_disabled_alpha);
        ViewAlphaUtils.setImageAlpha(this.sendButton, disabledSendButtonAlpha);
        ViewAlphaUtils.applyEnabledTint(this.context, this.sendButton.getDrawable(), false);
    }

    @Override
    public void cG(IntentEvent intentEvent) {
        if (intentEvent instanceof ArticleEvent) {
            this.listener.onArticleSelected((ArticleEvent) intentEvent);
        } else if (intentEvent instanceof SectionEvent) {
            this.listener.onSectionSelected((SectionEvent) intentEvent);
        } else if (intentEvent instanceof ContactEvent) {
            this.listener.onContactSelected((ContactEvent) intentEvent);
        }
        this.recyclerView.setLayoutAnimation(this.listEnterAnimation);
    }

    /**
     * Does nothing before showIntents has found the edit text.
     */
    private void hideKeyboard() {
        if (this.editText != null) {
            KeyboardUtils.hideKeyboard(this.context, this.editText);
        }
    }

    private boolean hasState() {
        return this.currentState != null;
    }

    private boolean isSearchState() {
        return this.currentState instanceof SearchState;
    }

    @Override
    public boolean isBackAllowed() {
        return !(this.currentState instanceof Action);
    }
}
