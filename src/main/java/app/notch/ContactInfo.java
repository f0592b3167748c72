package app.notch;

/**
 * Each field is bound to its JSON key through JsonName.
 */
public final class ContactInfo {
    @JsonName("contactId")
    public Long contactId;
    @JsonName("name")
    public String name;
    @JsonName("phoneNumber")
    public String phoneNumber;
    @JsonName("photoUri")
    public String photoUri;
    @JsonName("isEditContact")
    public boolean isEditContact;

    public ContactInfo(Long contactId, String name, String phoneNumber, String photoUri) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
        // New contacts always start as not being edited.
        this.isEditContact = false;
    }
}
