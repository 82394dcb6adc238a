/*
 * Implements the key-value store API over a CachingKeyValueStore that wraps a reopenable database
 * store, together with a fixed set of configuration key names. Every typed put goes through
 * storeValue, where a null value deletes the key instead of being written. Typed gets read the raw
 * object and cast it, returning the caller's default when nothing is stored. putAll and clear go
 * straight to the underlying storage.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedKeyValueStore implements KeyValueStore {

    private KeyValueStore3 storage;

    public SharedKeyValueStore(Context context) {
        RetryKeyValueStore retryStore = new RetryKeyValueStore(context);

        // The reserved key set is fixed when the store is built and is not changed afterwards.
        storage = new CachingKeyValueStore(retryStore, reservedKeys());

    }

    @NonNull
    private Set<String> reservedKeys() {
        // A new set is built on each call, and the constructor calls it exactly once.
        return new HashSet<>(Arrays.asList(
                "sdkLanguage",
                "disableInAppConversation",
                "debugLogLimit",
                "showAgentName",
                "enableTypingIndicatorAgent",
                "enableTypingIndicator",
                "fullPrivacy",
                "showConversationInfoScreen",
                "runtimeVersion",
                "sdkType",
                "disableAppLaunchEvent",
                "pluginVersion",
                "profileFormEnable",
                "requireNameAndEmail",
                "requireEmail",
                "hideNameAndEmail",
                "gotoConversationAfterContactUs",
                "showSearchOnNewConversation",
                "supportNotificationChannelId",
                "notificationIconId",
                "notificationLargeIconId",
                "app_reviewed",
                "defaultFallbackLanguageEnable",
                "conversationGreetingMessage",
                "conversationalIssueFiling",
                "showConversationResolutionQuestion",
                "showConversationResolutionQuestionAgent",
                "allowUserAttachments",
                "server_time_delta",
                "disableHelpshiftBrandingAgent",
                "disableHelpshiftBranding",
                "periodicReviewEnabled",
                "periodicReviewInterval",
                "periodicReviewType",
                "customerSatisfactionSurvey",
                "showConversationHistoryAgent",
                "enableDefaultConversationalFiling"
        ));
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        storeValue(key, value);
    }

    @Override
    public void putFloat(String key, Float value) {
        storeValue(key, value);
    }

    @Override
    public void putLong(String key, Long value) {
        storeValue(key, value);
    }

    @Override
    public void putString(String key, String value) {
        storeValue(key, value);
    }

    @Override
    public Boolean getBooleanOr(String key, Boolean defaultValue) {
        // The cast assumes the stored object is a Boolean. If another type was saved under the
        // same key, this throws ClassCastException.
        Object value = storage.get(key);
        return value != null ? (Boolean) value : defaultValue;
    }

    @Override
    public Integer getIntOr(String key, Integer defaultValue) {
        // There is no putInt, so an Integer can only arrive here through putObject or putAll; any
        // other stored type makes the cast fail.
        Object value = storage.get(key);
        return value != null ? (Integer) value : defaultValue;
    }

    @Override
    public Float getFloatOr(String key, Float defaultValue) {
        Object value = storage.get(key);
        return value != null ? (Float) value : defaultValue;
    }

    @Override
    public Long getLongOr(String key, Long defaultValue) {
        Object value = storage.get(key);
        return value != null ? (Long) value : defaultValue;
    }

    @Override
    public String getString(String key) {
        Object value = storage.get(key);
        // Unlike getStringOr, this returns null for an absent key rather than a default.
        return value == null ? null : (String) value;
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        Object value = storage.get(key);
        return value != null ? (String) value : defaultValue;
    }

    @Override
    public void putObject(String key, Serializable value) {
        storeValue(key, value);
    }

    @Override
    public Object getObject(String key) {
        return storage.get(key);
    }

    @Override
    public void clear() {
        storage.clear();
    }

    @Override
    public void putAll(Map<String, Serializable> configToSave) {
        // The map goes straight to storage, bypassing storeValue, so null entries are not turned
        // into removals here.
        this.storage.putAll(configToSave);
    }


    // A null value removes the key instead of storing it
    private void storeValue(String key, Serializable value) {
        // For example, putString("sdkLanguage", null) removes the key, so a later
        // getStringOr("sdkLanguage", "en") returns "en".
        if (value == null) {
            storage.remove(key);
        } else {
            storage.put2(key, value);
        }

    }

}
