/*
 * Two attachment error kinds, passed wherever a FilterOption is expected.
 */
package unnamed;

public enum AttachmentError implements FilterOption
{
    NO_APPS_FOR_OPENING_ATTACHMENT,
    FILE_NOT_FOUND
}
