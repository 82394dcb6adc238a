/*
 * Uploads a file as a multipart POST. The file path comes from the "filePath" entry of the session
 * headers and is encoded through the ServiceProvider. The remaining non-null headers become the
 * form parameters, and keep-alive and multipart content-type headers are added to the base
 * headers.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FileUploadRequest extends BaseGetRequest
{
    ServiceProvider fileEncoder;
    
    public FileUploadRequest( final String baseUrl, final CoreManager coreManager, final ServiceProvider fileEncoder )
    {
        super( baseUrl, coreManager, fileEncoder );
        this.fileEncoder = fileEncoder;
    }
    
    @Override
    HttpRequest2 buildRequest( final RequestSession apiContext )
    {
        // A missing "filePath" entry passes null to the File constructor, which throws
        // NullPointerException.
        final File file = new File( apiContext.headers.get( "filePath" ) );
        final String encodedFile = fileEncoder.encode( file.getPath() );
        // The "filePath" entry is non-null here, so it is sent along with the other parameters.
        Map<String, String> requestParams = AuthParams2.copyNonNullEntries( apiContext.headers );
        return new MultipartRequest( HttpMethod.POST, getUrl(), buildParams( HttpMethod.POST, requestParams ), encodedFile, getHeaders( apiContext.getSessionId(), apiContext ), 30000 );
    }
    
    @Override
    List<NameValuePair> getHeaders( final String appId, final RequestSession apiContext )
    {
        final List<NameValuePair> headers = super.getHeaders( appId, apiContext );
        headers.add( new NameValuePair( "Connection", "Keep-Alive" ) );
        headers.add( new NameValuePair( "Content-Type", "multipart/form-data;boundary=*****" ) );
        return headers;
    }
}
