/*
 * Builds the string maps and values that go into API requests. Three builders turn a session
 * manager, a user record or a profile record into auth parameters under the keys "did", "uid",
 * "email" and "user_auth_token". copyNonNullEntries cleans request headers before they are
 * encoded. defaultFeatureFlags supplies a fixed flag map. formatTimestamp yields the client clock
 * in seconds, shifted by a stored correction.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AuthParams2
{
    /**
     * A null manager gives a null identity, so the result is an empty map rather than an
     * exception.
     */
    public static HashMap<String, String> buildAuthParamsFromUser( final SessionManager2 user )
    {
        UserRecord identity = null;
        
        if ( user != null )
        {
            identity = user.getCurrentUser();
        }
        
        return buildAuthParamsFromIdentity( identity );
    }
    
    public static HashMap<String, String> buildAuthParamsFromIdentity( final UserRecord identity )
    {
        HashMap<String, String> auth = new HashMap<String, String>();
        // A null identity yields an empty map; callers get a fresh mutable map either way.
        if ( identity != null )
        {
            // A field is added only when StringHelper.isEmpty returns false for it, so absent
            // fields leave their key out entirely.
            if ( !StringHelper.isEmpty( identity.getAppId() ) )
            {
                auth.put( "did", identity.getAppId() );
            }
            if ( !StringHelper.isEmpty( identity.getIdentifier() ) )
            {
                auth.put( "uid", identity.getIdentifier() );
            }
            if ( !StringHelper.isEmpty( identity.getAlias() ) )
            {
                auth.put( "email", identity.getAlias() );
            }
            if ( !StringHelper.isEmpty( identity.getAuthToken() ) )
            {
                auth.put( "user_auth_token", identity.getAuthToken() );
            }
        }
        return auth;
    }
    
    /**
     * Same four keys as the identity builder, read from the record's public fields: appId to
     * "did", name to "uid", alias to "email", and email to "user_auth_token".
     */
    public static HashMap<String, String> buildAuthParamsFromSession( final ProfileClearRecord session )
    {
        final HashMap<String, String> auth = new HashMap<String, String>();
        if ( session != null )
        {
            if ( !StringHelper.isEmpty( session.appId ) )
            {
                auth.put( "did", session.appId );
            }
            if ( !StringHelper.isEmpty( session.name ) )
            {
                auth.put( "uid", session.name );
            }
            if ( !StringHelper.isEmpty( session.alias ) )
            {
                auth.put( "email", session.alias );
            }
            if ( !StringHelper.isEmpty( session.email ) )
            {
                auth.put( "user_auth_token", session.email);
            }
        }
        return auth;
    }
    
    /**
     * Returns a new map holding only the entries whose key and value are both non-null, so the
     * source is never modified; the source itself must not be null.
     */
    public static Map<String, String> copyNonNullEntries( final Map<String, String> source )
    {
        final Map<String, String> copy = new HashMap<String, String>();
        for ( final String key : source.keySet() )
        {
            if ( key != null )
            {
                final String value = source.get( key );
                if ( value != null )
                {
                    copy.put( key, value );
                }
            }
        }
        return copy;
    }
    
    /**
     * Builds a new map on each call, so a caller may change its copy without affecting later
     * calls; every flag starts as true.
     */
    public static Map<String, Object> defaultFeatureFlags()
    {
        final Map<String, Object> features = new HashMap<String, Object>();
        
        features.put( "ia", true );
        features.put( "rs", true );
        features.put( "clc", true );
        features.put( "atai_v2", true );
        features.put( "fp", true );
        features.put( "cb", true );
        
        return features;
    }
    
    /**
     * Local time in seconds plus the stored correction, always with three decimals; for example,
     * 1000000000123 ms with a correction of 2.5 gives "1000000002.623".
     */
    public static String formatTimestamp( final PreferenceStore preference )
    {
       // Locale.US fixes '.' as the decimal separator whatever the device locale is.
       final DecimalFormat format = new DecimalFormat( "0.000", new DecimalFormatSymbols( Locale.US ) );
       final float timeCorrection = preference.getFloatPref();
       final double correctedTimestamp = ( double )System.currentTimeMillis() / 1000.0 + timeCorrection;
       return format.format( correctedTimestamp );
    }
}
