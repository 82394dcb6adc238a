package unnamed;

import android.content.Context;

import com.helpshift.support.Faq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Storage-backed store of issues and their events; most writers are synchronized on this object.
 */
class ConversationDAO implements IssueStore, KeyValueStore2
{
    private final String logTag = "Helpshift_CnDAO";
    private final ConversationStorage storage;
    
    ConversationDAO( final Context context )
    {
        storage = ConversationStorage.getInstance( context );
    }
    
    @Override
    public void clearIssues()
    {
        storage.clearIssues();
    }
    
    @Override
    public synchronized Issue findIssueByKey( final String key )
    {
        return storage.findIssueByKey( key );
    }
    
    @Override
    public Issue findIssueById( final Long issueID )
    {
        return storage.findIssueById( issueID );
    }
    
    @Override
    public synchronized void deleteEventsFor( final long issueID )
    {
        // Zero is treated as no issue, so nothing is deleted.
        if ( issueID != 0 )
        {
            storage.deleteEventsFor( issueID );
        }
    }
    
    @Override
    public synchronized StorageResult<List<Issue>> watchIssues( final long lastUserActivityTime )
    {
        return storage.watchIssues( lastUserActivityTime );
    }
    
    @Override
    public synchronized void updateIssue( final Issue issue )
    {
        // A UUID is assigned before insertion so each stored issue has a creator value.
        if ( issue.creator == null )
        {
            issue.creator = UUID.randomUUID().toString();
        }
        final long localId = storage.insertIssue( issue );
        // -1 means the insert failed; the issue then keeps its previous id.
        if ( localId != -1 )
        {
            issue.setRemoteId( localId );
        }
    }
    
    @Override
    public synchronized Map<Long, Integer> countEventsById( final List<Long> ids )
    {
        return storage.countEvents( ids, null );
    }
    
    @Override
    public synchronized Map<Long, Integer> countEventsByType( final List<Long> ids, final String[] eventTypes )
    {
        return storage.countEvents( ids, eventTypes );
    }
    
    @Override
    public synchronized StorageResult<List<Message3>> watchEvents( final long after )
    {
        return storage.watchEvents( after );
    }
    
    @Override
    public List<Message3> listEvents( final long issueID, final MessageType eventType )
    {
        return storage.listEvents( issueID, eventType );
    }
    
    @Override
    public List<Message3> loadEventsByIds( final List<Long> ids )
    {
        return storage.loadEventsByIds( ids );
    }
    
    @Override
    public Message3 findEventByKey( final String key )
    {
        final StorageResult<Message3> result = storage.findEventByKey( key );
        return result.getValue();
    }
    
    /**
     * issueId acts as the local id and serverId as the lookup key: neither set inserts, key only finds
     * by key, id set finds by id.
     */
    @Override
    public synchronized void saveEvent( final Message3 event )
    {
        final Long messageId = event.issueId;
        final String originator = event.serverId;
        
        if ( messageId == null && originator == null )
        {
            final long eventId = storage.insertEvent( event );
            if ( eventId != -1 )
            {
                event.issueId = eventId;
            }
        }
        else if ( messageId == null && originator != null )
        {
            // No local ID but a key is set, so try to find the existing message by that key
            final StorageResult<Message3> lookupResult = storage.findEventByKey( originator );
            final Message3 existingEvent = lookupResult.getValue();
            
            if ( existingEvent == null )
            {
                // Insert if it doesn't exist already
                final long eventId = storage.insertEvent( event );
                if ( eventId != -1 )
                {
                    event.issueId = eventId;
                }
            }
            else
            {
                // Update that one instead with the local ID
                event.issueId = existingEvent.issueId;
                storage.updateEvent( event );
            }
        }
        else
        {
            // A local ID exists, so this message should have been in the local database
            final StorageResult<Message3> localResult = storage.findEventById( messageId );
            final Message3 existingEvent = localResult.getValue();
            if ( existingEvent == null )
            {
                // We do not have this message locally, so insert it
                final long eventId = storage.insertEvent( event );
                if ( eventId != -1 )
                {
                    event.issueId = eventId;
                }
            }
            else
            {
                // We already have this message locally, so update it
                storage.updateEvent( event );
            }
        }
    }
    
    /**
     * Empty input counts as success; any failed lookup aborts before anything is written.
     */
    @Override
    public synchronized boolean appendEvents( final List<Message3> items )
    {
        if ( items.size() == 0 )
        {
            return true;
        }
        
        // Find and classify event to be updated/inserted
        final List<Message3> toBeUpdated = new ArrayList<Message3>();
        final List<Message3> toBeInserted = new ArrayList<Message3>();
        for ( final Message3 event : items )
        {
            final Long messageLocalId = event.issueId;
            final String originator = event.serverId;
            
            if ( messageLocalId == null && originator == null )
            {
                // This is a brand new message that needs to be inserted
                toBeInserted.add( event );
            }
            else if ( messageLocalId == null && originator != null )
            {
                // No local ID but a key is set, so look the message up by that key
                final StorageResult<Message3> lookupResult = storage.findEventByKey( originator );
                if ( !lookupResult.isSuccess() )
                {
                    // On error, abort right away
                    return false;
                }
                
                final Message3 existingEvent = lookupResult.getValue();
                if ( existingEvent == null )
                {
                    // No message with that key exists, so insert it
                    toBeInserted.add( event );
                }
                else
                {
                    // Matching by key gives the event the stored id so the update hits the right
                    // row.
                    event.issueId = existingEvent.issueId;
                    toBeUpdated.add( event );
                }
            }
            else
            {
                // Attempt to look up the message by the local ID
                final StorageResult<Message3> lookupResult = storage.findEventById( messageLocalId );
                if ( !lookupResult.isSuccess() )
                {
                    return false;
                }
                final Message3 existingEvent = lookupResult.getValue();
                if ( existingEvent == null )
                {
                    // A local ID has been set but the message isn't in the local database
                    toBeInserted.add( event );
                }
                else
                {
                    // The message is in the local database so it should be updated
                    toBeUpdated.add( event );
                }
            }
        }
        
        // Insert brand new messages
        final StorageResult<List<Long>> storageResult = storage.insertEvents( toBeInserted );
        if ( !storageResult.isSuccess() )
        {
            return false;
        }
        final List<Long> eventsLocalId = storageResult.getValue();
        
        // Ids are assumed to come back in the same order as toBeInserted; -1 entries leave the
        // event's id unchanged.
        for ( int i = 0; i < toBeInserted.size(); ++i )
        {
            final long eventId = eventsLocalId.get( i );
            if ( eventId != -1 )
            {
                toBeInserted.get( i ).issueId = eventId;
            }
        }
        
        // Update existing messages
        return storage.updateEvents( toBeUpdated );
    }
    
    @Override
    public void touchIssue( final Issue issue )
    {
        final String oldLocalId = issue.clientKey;
        final String remoteId = issue.serverKey;
        // Issues with neither key are ignored, and their events are not written.
        if ( oldLocalId != null || remoteId != null )
        {
            // Update the issue in the database
            storage.updateIssue( issue );
            // Append the events
            appendEvents( issue.events );
        }
    }
    
    @Override
    public void saveIssue( final Issue issue )
    {
        final String oldLocalId = issue.clientKey;
        final String remoteId = issue.serverKey;
        // Nothing is written unless the issue has a client or server key.
        if ( oldLocalId != null || remoteId != null )
        {
            // Assign a UUID if missing
            if ( issue.creator == null )
            {
                issue.creator = UUID.randomUUID().toString();
            }
            
            // Try to insert first (will return an ID)
            final long localId = storage.insertIssue( issue );
            if ( localId != -1 )
            {
                issue.setRemoteId( localId );
            }
            // Append the events
            appendEvents( issue.events );
        }
    }
    
    @Override
    public void setIssueTime(final Long localID, final long timeMillis)
    {
        if ( localID == null )
        {
            Logger.warn( this.logTag, "Trying to update last user activity time but localId is null" );
            return;
        }
        storage.setIssueTime( localID, timeMillis );
    }
    
    @Override
    public void removeIssue( final Issue issue )
    {
        // Performs an update of the issue; nothing is deleted here.
        storage.updateIssue( issue );
    }
    
    /**
     * Empty input counts as success; a failed batch insert returns false before any events are
     * written.
     */
    @Override
    public boolean insertIssues( final List<Issue> issues )
    {
        if ( issues.size() == 0 )
        {
            return true;
        }
        
        for ( final Issue issue : issues )
        {
            // Save the UUID for issue if the issue is getting inserted
            if ( issue.creator == null )
            {
                issue.creator = UUID.randomUUID().toString();
            }
        }
        
        final StorageResult<List<Long>> insertResult = storage.insertIssues( issues );
        if ( !insertResult.isSuccess() )
        {
            return false;
        }
        // Update the local IDs of the inserted issues
        final List<Long> localIssueIds = insertResult.getValue();
        
        final Set<Issue> skipIssueUpdate = new HashSet<Issue>();
        // Skip the events of issues that could not be inserted
        for ( int i = 0; i < issues.size(); i++ )
        {
            // Result ids are matched to issues by position, so the result list must match the
            // input order.
            final long localId = localIssueIds.get( i );
            final Issue issue = issues.get( i );
            
            if ( localId == -1 )
            {
                // Events of issues that failed to insert are left out so they are not stored
                // without a parent.
                skipIssueUpdate.add( issue );
            }
            else
            {
                issue.setRemoteId( localId );
            }
        }
        
        final List<Message3> newEvents = new ArrayList<Message3>();
        for ( final Issue issue : issues )
        {
            if ( !skipIssueUpdate.contains( issue ) )
            {
                newEvents.addAll( issue.events );
            }
        }
        
        // Actually do the event updates and return whether they succeeded
        return appendEvents( newEvents );
    }
    
    /**
     * Updates the provided issues and inserts and updates their messages.
     *
     * @param issues  list of issues containing issue to be updated
     * @param itemMap map containing the message updates that need to be made for a particular issue
     */
    @Override
    public void saveIssues( final List<Issue> issues, final Map<Long, ResultBuckets> itemMap )
    {
        if ( issues.size() == 0 )
        {
            return;
        }
        
        storage.updateIssues( issues );
        
        final List<Message3> newEventList = new ArrayList<Message3>();
        final List<Message3> updateEventList = new ArrayList<Message3>();
        for ( final Issue issue : issues )
        {
            // Looked up by remoteId; issues with no entry have no events written.
            if ( itemMap.containsKey( issue.remoteId ) )
            {
                final ResultBuckets item = itemMap.get( issue.remoteId );
                newEventList.addAll( item.archivedItems );
                updateEventList.addAll( item.activeItems );
            }
        }
        
        // A failed insert stops here, so no event ids are assigned and no events are updated.
        final StorageResult<List<Long>> insertEventResult = storage.insertEvents( newEventList );
        if ( !insertEventResult.isSuccess() )
        {
            return;
        }
        for ( int i = 0; i < newEventList.size(); i++ )
        {
            final long localId = insertEventResult.getValue().get( i );
            if ( localId != -1 )
            {
                newEventList.get( i ).issueId = localId;
            }
        }
        storage.updateEvents( updateEventList );
    }
    
    @Override
    public boolean applyChanges( final Map<Issue, ConversationMessages> updateChanges, final List<Issue> inserts )
    {
        // An empty insert list returns true without writing; a failed issue update returns false.
        if ( inserts.size() == 0 )
        {
            return true;
        }
        
        boolean result = false;
        if ( storage.updateIssues( inserts ) )
        {
            List<Message3> newEvents = new ArrayList<Message3>();
            List<Message3> updateEvents = new ArrayList<Message3>();
            for ( Issue issue : inserts )
            {
                if ( updateChanges.containsKey( issue ) )
                {
                    ConversationMessages item = updateChanges.get( issue );
                    // A null entry for a present key is skipped rather than failing.
                    if ( item != null )
                    {
                        newEvents.addAll( item.messages );
                        updateEvents.addAll( item.updates );
                    }
                }
            }
            
            final StorageResult<List<Long>> insertEventResult = storage.insertEvents( newEvents );
            if ( insertEventResult.isSuccess() )
            {
                for ( int i = 0; i < newEvents.size(); i++ )
                {
                    final long localId = insertEventResult.getValue().get( i );
                    if ( localId != -1 )
                    {
                        newEvents.get( i ).issueId = localId;
                    }
                }
                result = storage.updateEvents( updateEvents );
            }
        }
        return result;
    }
    
    @Override
    public void deleteIssue( final long issueId )
    {
        // Ids of zero or less are ignored.
        if ( issueId > 0 )
        {
            storage.deleteIssue( issueId );
        }
    }
    
    @Override
    public String getKeyFor( final long issueId )
    {
        return storage.getKeyFor( issueId );
    }
    
    @Override
    public Long getLatestEventId( final long issueId )
    {
        return storage.getLatestEventId( issueId );
    }
    
    @Override
    public boolean hasIssue( final long issueId )
    {
        return storage.hasIssue( issueId );
    }
    
    @Override
    public Object getValue( final String name, final String separator )
    {
        return storage.getValue( name, separator );
    }
    
    @Override
    public void handleValue( final Object result )
    {
        // The result must be a Faq; any other type throws ClassCastException.
        final Faq faq = ( Faq )result;
        storage.handleValue( faq );
    }
    
    @Override
    public void putValue( final String key, final String value )
    {
        storage.putValue( key, value );
    }
}
