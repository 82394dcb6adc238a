/*
 * PushStore implementation that AppServices.getPushStore creates lazily, once per AppServices
 * instance. Every method returns the PushDataSource result unchanged, without extra checks or
 * caching.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Delegates every call to {@link PushDataSource}.
 */
public class StoreAdapter implements PushStore {

    private final PushDataSource delegate;

    /**
     * Package-private, so only code in this package, such as AppServices, can create one.
     */
    StoreAdapter(Context context) {
        // The data source is looked up once here, and every later call goes to that same instance.
        this.delegate = PushDataSource.getInstance(context);
    }

    @Override
    public boolean updateItem(UserRecord update, ReplyModel item) {
        return delegate.updateItem(update, item);
    }

    @Override
    public boolean updateItemTime(UserRecord update, long ts) {
        return delegate.updateItemTime(update, ts);
    }

    @Override
    public boolean updateEntry(long id, ChatModel data) {
        return delegate.updateEntry(id, data);
    }

    @Override
    public boolean removeItem(UserRecord record) {
        return delegate.removeItem(record);
    }

    @Override
    public boolean removeEntry(long id) {
        return delegate.removeEntry(id);
    }

    @Override
    public ReplyModel findItem(UserRecord record) {
        // Unlike the other methods, this one forwards only the record's user id, so a null record
        // throws NullPointerException here, before the delegate is reached.
        return delegate.findItem(record.getUserId());
    }

    @Override
    public ChatModel findEntry(long id) {
        return delegate.findEntry(id);
    }

    @Override
    public List<Double> listValues(long from, String id) {
        return delegate.listValues(from, id);
    }

    @Override
    public boolean hasRelation(long a, long b) {
        return delegate.hasRelation(a, b);
    }
}
