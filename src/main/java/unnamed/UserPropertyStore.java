/*
 * User properties kept in Database. Reads of empty keys return null, pushes of a user update need
 * a non-null id, and bulk saves first drop incomplete entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class UserPropertyStore implements UserPropertyApi {


    private Database database;

    public UserPropertyStore (Database database){
        this.database = database;
    }

    @Override
    public String getString(String key) {
        if(StringUtils.isEmpty(key)){
            return null;
        }
        return database.getValue(key);
    }

    @Override
    public void saveAll(List<NameValuePair> props) {
        if(CollectionUtils.isEmpty(props)){
            return;
        }
        // Only entries with both a non-empty name and value are kept. For example, [("a","1"),
        // ("b",""), null] leaves just ("a","1"). If every entry is dropped, an empty list is still
        // passed to the database.
        List<NameValuePair> valid = new ArrayList<>();
        for(NameValuePair p: props){
            if(p != null && !StringUtils.isEmpty(p.name) && !StringUtils.isEmpty(p.value)){
                valid.add(p);
            }
        }
        database.setProperties(valid);
    }

    @Override
    public void updateUser(Long userId, boolean pushEnabled) {
        if(userId == null){
            return;
        }
        database.updateUser(userId, pushEnabled);
    }
}
