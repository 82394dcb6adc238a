/*
 * Shared Integer constants: small state codes from 0 to 5, the value 102, HTTP-style status codes,
 * and a set of selected client-error codes. Interceptors compare response status codes against
 * these values.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface HttpCodes
{
    /**
     * The state values 0 to 5 do not overlap any status code declared below.
     */
    Integer SUCCESS = 0;
    Integer ERROR = 1;
    Integer PENDING = 2;
    Integer SYNCED = 3;
    Integer DELETED = 4;
    Integer UPDATED = 5;
    
    Integer ACCEPTED = 102;
    
    Integer CREATED = 200;
    Integer NOT_MODIFIED = 304;
    Integer BAD_REQUEST = 400;
    Integer UNAUTHORIZED = 401;
    Integer PAYMENT_REQUIRED = 402;
    Integer FORBIDDEN = 403;
    Integer NOT_FOUND = 404;
    Integer METHOD_NOT_ALLOWED = 405;
    Integer NOT_ACCEPTABLE = 406;
    Integer REQUEST_TIMEOUT = 408;
    Integer CONFLICT = 409;
    Integer GONE = 410;
    Integer LENGTH_REQUIRED = 411;
    Integer PRECONDITION_FAILED = 412;
    Integer PAYLOAD_TOO_LARGE = 413;
    Integer URI_TOO_LONG = 414;
    Integer UNSUPPORTED_MEDIA_TYPE = 415;
    Integer RANGE_NOT_SATISFIABLE = 416;
    Integer EXPECTATION_FAILED = 417;
    Integer UNPROCESSABLE_ENTITY = 422;
    Integer LOCKED = 423;
    Integer FAILED_DEPENDENCY = 424;
    Integer UPGRADE_REQUIRED = 426;
    Integer PRECONDITION_REQUIRED = 428;
    Integer HEADER_FIELDS_TOO_LARGE = 431;
    Integer UNAVAILABLE_FOR_NO_REASON = 441;
    Integer UNAVAILABLE_BY_POLICY = 443;
    Integer UNAVAILABLE_FOR_LEGAL_REASONS = 451;
    
    Integer INTERNAL_SERVER_ERROR = 500;
    
    /**
     * Holds 21 of the 4xx codes declared above; 401, 408, 422, 441, 443 and 500 are left out.
     * Lookups use Integer equality, so contains(404) finds NOT_FOUND.
     */
    Set<Integer> REPORTABLE_CODES = new HashSet<Integer>( Arrays.asList( new Integer[]{
        BAD_REQUEST, PAYMENT_REQUIRED, FORBIDDEN, NOT_FOUND, METHOD_NOT_ALLOWED, NOT_ACCEPTABLE,
        CONFLICT, GONE, LENGTH_REQUIRED, PRECONDITION_FAILED, PAYLOAD_TOO_LARGE, URI_TOO_LONG,
        UNSUPPORTED_MEDIA_TYPE, RANGE_NOT_SATISFIABLE, EXPECTATION_FAILED, LOCKED,
        FAILED_DEPENDENCY, UPGRADE_REQUIRED, PRECONDITION_REQUIRED,
        HEADER_FIELDS_TOO_LARGE, UNAVAILABLE_FOR_LEGAL_REASONS
        } ) );
}
